/*
 * Drives one externally identified annotation layer through native code, passing the native handle
 * and the annotation id with every call. startAnnotation binds an RtcWbView. It registers view
 * callbacks that open the native annotation on the view's surface, report size changes and close
 * it when the surface goes away, then makes the view transparent and starts the drawer.
 * stopAnnotation undoes that binding and stops the native annotation, while destroy, called by the
 * manager, only zeroes the handle. Native events arrive through onAnnoRoleChanged and
 * onSnapshotComplete and are converted to enum types for the app callback.
 */
package com.welvavia.rtc.impl;

import android.view.Surface;
import android.view.View;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.RtcWbView;

import video.pano.rtc.impl.GlobalRef;

public class PanoExternalAnnotationImpl implements PanoAnnotation, PanoAnnoCallbackImpl {

    /**
     * Not final because destroy sets it to 0. The view callbacks read it through getNativeHandle
     * at call time, so they see that change.
     */
    private long mNativeHandle;
    private final String mAnnotationId;
    private Callback mAnnoCallback;

    private final RtcWbDrawer mWbDrawer;
    private RtcWbView mWbView;
    /**
     * Controls whether the drawer is started and stopped; the constructor sets it to true.
     */
    private boolean mEnableDrawer;
    private RtcWbView.Callback mViewCallback;

    PanoExternalAnnotationImpl(long handle, String annotationId) {
        mNativeHandle = handle;
        mAnnotationId = annotationId;

        // The drawer works on the same handle and id; its action begin and end hooks do nothing.
        mWbDrawer = new RtcWbDrawer(mNativeHandle, mAnnotationId, new RtcWbDrawer.Callback() {
            @Override
            public void onActionBegin() {

            }

            @Override
            public void onActionEnd() {

            }
        });
        mEnableDrawer = true;
    }

    @Override
    public Constants.QResult setCallback(Callback callback) {
        // With a null callback this object is still registered with native code, and its handlers
        // then drop the events.
        mAnnoCallback = callback;
        AnnoSetCallback(mNativeHandle, mAnnotationId, this);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setRoleType(Constants.WBRoleType type) {
        return Constants.QResult.valueOf(AnnoSetRoleType(mNativeHandle, mAnnotationId, type.getValue()));
    }

    @Override
    public Constants.QResult startAnnotation(final RtcWbView view) {
        // Each call builds a new view callback and overwrites the field; stopAnnotation removes
        // only the one stored here.
        mViewCallback = new RtcWbView.Callback() {
            @Override
            public void onViewReady(int width, int height) {
                // Opens with the view's current surface once the view reports it is ready; the
                // native result is discarded.
                AnnoOpen(getNativeHandle(), mAnnotationId, view.getHolder().getSurface());
            }

            @Override
            public void onViewSizeChanged(int width, int height) {
                AnnoUpdateViewSize(getNativeHandle(), mAnnotationId, width, height);
            }

            @Override
            public void onViewDestroyed() {
                // Closes the native annotation when the view's surface goes away, while the view
                // callback stays registered.
                AnnoClose(getNativeHandle(), mAnnotationId);
            }
        };

        view.addCallback(mViewCallback);
        mWbView = view;
        mWbView.setTransparent(true);
        if (mEnableDrawer) {
            mWbDrawer.start(GlobalRef.applicationContext, view);
        }

        // If the view is already ready, the annotation opens immediately and the native result is
        // returned. Otherwise OK is returned and the open is left to onViewReady.
        if (view.isViewReady()) {
            return Constants.QResult.valueOf(AnnoOpen(mNativeHandle, mAnnotationId, view.getHolder().getSurface()));
        } else {
            return Constants.QResult.OK;
        }
    }

    @Override
    public Constants.QResult stopAnnotation() {
        if (mEnableDrawer) {
            mWbDrawer.stop();
        }
        // Removing the callback stops later view events from reaching native code, and clearing
        // both fields makes a second stop skip this block.
        if (mWbView != null) {
            mWbView.removeCallback(mViewCallback);
            mViewCallback = null;
            mWbView = null;
        }

        // After destroy the handle is 0, so the native stop is skipped and OK is returned.
        if (mNativeHandle != 0) {
            return Constants.QResult.valueOf(AnnoStop(mNativeHandle, mAnnotationId));
        }

        return Constants.QResult.OK;
    }

    long getNativeHandle() {
        return mNativeHandle;
    }

    /**
     * Only zeroes the handle; the drawer and any bound view are left as they are.
     */
    void destroy() {
        mNativeHandle = 0;
    }

    @Override
    public Constants.QResult setVisible(boolean visible) {
        // Visibility is applied only to the bound view. With no view this does nothing and still
        // returns OK, and INVISIBLE keeps the view's layout space.
        if (mWbView != null) {
            if (visible) {
                mWbView.setVisibility(View.VISIBLE);
            } else {
                mWbView.setVisibility(View.INVISIBLE);
            }
        }
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setToolType(Constants.WBToolType type) {
        if (mWbView != null) {
            // Pass-through is on only for the None tool and off for every other tool. The native
            // tool type is set even when no view is bound.
            mWbView.setPassThrough(type == Constants.WBToolType.None);
        }
        return Constants.QResult.valueOf(AnnoSetToolType(mNativeHandle, mAnnotationId, type.getValue()));
    }

    @Override
    public Constants.QResult setLineWidth(int lineWidth) {
        return Constants.QResult.valueOf(AnnoSetLineWidth(mNativeHandle, mAnnotationId, lineWidth));
    }

    @Override
    public Constants.QResult setColor(int color) {
        // Unpacks an ARGB int into floats from 0 to 1. For example, 0x80FF0000 gives red 1.0,
        // green 0, blue 0 and alpha 128/255, about 0.502. The unsigned shift keeps alpha positive
        // when the top bit is set.
        float red = ((0x00ff0000 & color) >> 16) / 255.0f;
        float green = ((0x0000ff00 & color) >> 8) / 255.0f;
        float blue = ((0x000000ff & color)) / 255.0f;
        float alpha = (color >>> 24) / 255.0f;

        return setColor(red, green, blue, alpha);
    }

    @Override
    public Constants.QResult setColor(float red, float green, float blue, float alpha) {
        return Constants.QResult.valueOf(AnnoSetColor(mNativeHandle, mAnnotationId, red, green, blue, alpha));
    }

    @Override
    public Constants.QResult setFontStyle(Constants.WBFontStyle style) {
        return Constants.QResult.valueOf(AnnoSetFontStyle(mNativeHandle, mAnnotationId, style.getValue()));
    }

    @Override
    public Constants.QResult setFontSize(int fontSize) {
        return Constants.QResult.valueOf(AnnoSetFontSize(mNativeHandle, mAnnotationId,  fontSize));
    }

    @Override
    public Constants.QResult clearContents() {
        return Constants.QResult.valueOf(AnnoClearContents(mNativeHandle, mAnnotationId));
    }

    @Override
    public Constants.QResult clearUserContents(long userId) {
        return Constants.QResult.valueOf(AnnoClearUserContents(mNativeHandle, mAnnotationId, userId));
    }

    @Override
    public Constants.QResult undo() {
        return Constants.QResult.valueOf(AnnoUndo(mNativeHandle, mAnnotationId));
    }

    @Override
    public Constants.QResult redo() {
        return Constants.QResult.valueOf(AnnoRedo(mNativeHandle, mAnnotationId));
    }

    @Override
    public Constants.QResult snapshot(String path) {
        return Constants.QResult.valueOf(AnnoSnapshot(mNativeHandle, mAnnotationId, path));
    }

    @Override
    public Constants.WBToolType getToolType() {
        return Constants.WBToolType.valueOf(AnnoGetToolType(mNativeHandle, mAnnotationId));
    }

    @Override
    public Constants.QResult setAspectSize(int width, int height) {
        return Constants.QResult.valueOf(AnnoSetAspectSize(mNativeHandle, mAnnotationId, width, height));
    }

    @Override
    public Constants.QResult setScalingMode(AnnoScalingMode mode) {
        return Constants.QResult.valueOf(AnnoSetScalingMode(mNativeHandle, mAnnotationId, mode.getValue()));
    }

    @Override
    public Constants.QResult enableLocalRender(boolean enable) {
        return Constants.QResult.valueOf(AnnoEnableLocalRender(mNativeHandle, mAnnotationId, enable));
    }

    @Override
    public void onAnnoRoleChanged(int value) {
        if (mAnnoCallback != null) {
            mAnnoCallback.onAnnoRoleChanged(ToWBRoleType(value));
        }
    }

    @Override
    public void onSnapshotComplete(int value, String file) {
        if (mAnnoCallback != null) {
            // The raw native result code is converted to a QResult before it reaches the app
            // callback.
            Constants.QResult qResult = Constants.QResult.valueOf(value);
            mAnnoCallback.onSnapshotComplete(qResult, file);
        }
    }

    private native int AnnoSetCallback(long handle, String annotationId, PanoAnnoCallbackImpl callback);
    private native int AnnoOpen(long handle, String annotationId, Surface view);
    private native int AnnoClose(long handle, String annotationId);
    private native int AnnoSetRoleType(long handle, String annotationId, int role);
    private native int AnnoClearContents(long handle, String annotationId);
    private native int AnnoClearUserContents(long handle, String annotationId, long dstUserId);
    private native int AnnoSetToolType(long handle, String annotationId, int type);
    private native int AnnoSetFontStyle(long handle, String annotationId, int style);
    private native int AnnoSetFontSize(long handle, String annotationId, int fontSize);
    private native int AnnoSetColor(long handle, String annotationId, float red, float green, float blue, float alpha);
    private native int AnnoSetLineWidth(long handle, String annotationId, int lineWidth);
    private native int AnnoSetVisible(long handle, String annotationId, boolean visible);
    private native int AnnoUpdateViewSize(long handle, String annotationId, int width, int height);
    private native int AnnoSnapshot(long handle, String annotationId, String absPath);
    private native int AnnoUndo(long handle, String annotationId);
    private native int AnnoRedo(long handle, String annotationId);
    private native int AnnoStop(long handle, String annotationId);
    private native int AnnoGetToolType(long handle, String annotationId);
    private native int AnnoSetAspectSize(long handle, String annotationId, int width, int height);
    private native int AnnoSetScalingMode(long handle, String annotationId, int mode);
    private native int AnnoEnableLocalRender(long handle, String annotationId, boolean enable);

    /**
     * Looks for the role whose value matches and falls back to Attendee when none does, so an
     * unknown native value is reported as Attendee.
     */
    private Constants.WBRoleType ToWBRoleType(int value) {
        Constants.WBRoleType role = Constants.WBRoleType.Attendee;
        for (Constants.WBRoleType type : Constants.WBRoleType.values()) {
            if (type.getValue() == value) {
                role = type;
                break;
            }
        }
        return role;
    }
}
