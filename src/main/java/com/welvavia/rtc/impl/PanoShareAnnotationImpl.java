/*
 * Adapts the annotation interface for one user's shared screen to native calls keyed by a native
 * handle and that user's id. Most setters pass their argument to a native method and map its int
 * status through QResult.valueOf. Visibility and pass-through are applied in Java to the attached
 * RtcWbView. startAnnotation attaches a view, starts the drawer and opens the native surface,
 * either at once or from the view's ready callback, and stopAnnotation reverses these steps.
 * Native code reports role changes and snapshot results through the two callback methods, which
 * hand them to the client callback.
 */
package com.welvavia.rtc.impl;

import android.view.Surface;
import android.view.View;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.RtcWbView;

import video.pano.rtc.impl.GlobalRef;

public class PanoShareAnnotationImpl implements PanoAnnotation, PanoAnnoCallbackImpl {
    /**
     * Client listener; while it is null, native events are dropped.
     */
    private PanoAnnotation.Callback mAnnoCallback;
    private RtcWbView.Callback mViewCallback;
    private RtcWbView mWbView;
    /**
     * Not final because destroy() zeroes it; stopAnnotation and the view callbacks read the
     * current value instead of an earlier copy.
     */
    private long mNativeHandle;
    private final long mUserId;
    private final RtcWbDrawer mWbDrawer;
    private boolean mEnableDrawer;

    PanoShareAnnotationImpl(long nativeHandle, long userId) {
        mNativeHandle = nativeHandle;
        mUserId = userId;
        // Each shared user gets a distinct drawer id, e.g. user 42 gives
        // "pano-annotation-share-42".
        String id = "pano-annotation-share-" + userId;
        mWbDrawer = new RtcWbDrawer(mNativeHandle, id, new RtcWbDrawer.Callback() {
            @Override
            public void onActionBegin() {

            }

            @Override
            public void onActionEnd() {

            }
        });
        // This class only ever assigns true here, so startAnnotation and stopAnnotation both drive
        // the drawer.
        mEnableDrawer = true;
    }

    @Override
    public Constants.QResult setCallback(PanoAnnotation.Callback callback) {
        mAnnoCallback = callback;
        // Registers this object with native code so that it receives onAnnoRoleChanged and
        // onSnapshotComplete; the native status is ignored and OK is returned.
        AnnoSetCallback(mNativeHandle, mUserId, this);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setRoleType(Constants.WBRoleType roleType) {
        int ret = AnnoSetRoleType(mNativeHandle, mUserId, roleType.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setVisible(boolean visible) {
        // Only the Java view is shown or hidden. With no view attached this does nothing but still
        // reports OK. INVISIBLE keeps the view's layout space, unlike GONE.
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
    public Constants.QResult setToolType(Constants.WBToolType toolType) {
        if (mWbView != null) {
            // The view enters pass-through only for the None tool and leaves it for any other
            // tool. This happens before the native tool is set.
            mWbView.setPassThrough(toolType == Constants.WBToolType.None);
        }

        int ret = AnnoSetToolType(mNativeHandle, mUserId, toolType.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setAspectSize(int ratioX, int ratioY) {
        // Aspect size, scaling mode and local rendering report NotSupported without any native
        // call.
        return Constants.QResult.NotSupported;
    }

    @Override
    public Constants.QResult setScalingMode(AnnoScalingMode mode) {
        return Constants.QResult.NotSupported;
    }

    @Override
    public Constants.QResult enableLocalRender(boolean enable) {
        return Constants.QResult.NotSupported;
    }

    @Override
    public Constants.QResult setLineWidth(int width) {
        int ret = AnnoSetLineWidth(mNativeHandle, mUserId, width);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setColor(int color) {
        // Input is packed as ARGB: 0x80FF0000 gives r=1, g=0, b=0, a≈0.502.
        float r = ((color & 0x00FF0000) >> 16) / 255f;
        float g = ((color & 0x0000FF00) >> 8) / 255f;
        float b = (color & 0x000000FF) / 255f;
        // The unsigned shift keeps alpha within 0..255. A signed shift would turn bytes of 0x80
        // and above negative, e.g. -128 instead of 128.
        float a = (color >>> 24) / 255f;
        return setColor(r, g, b, a);
    }

    @Override
    public Constants.QResult setColor(float r, float g, float b, float a) {
        int ret = AnnoSetColor(mNativeHandle, mUserId, r, g, b, a);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setFontStyle(Constants.WBFontStyle style) {
        int ret = AnnoSetFontStyle(mNativeHandle, mUserId, style.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setFontSize(int fontSize) {
        int ret = AnnoSetFontSize(mNativeHandle, mUserId, fontSize);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult clearContents() {
        int ret = AnnoClearContents(mNativeHandle, mUserId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult clearUserContents(long userId) {
        // mUserId selects this annotation, and the argument is passed as the target user whose
        // strokes are cleared.
        int ret = AnnoClearUserContents(mNativeHandle, mUserId, userId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult undo() {
        int ret = AnnoUndo(mNativeHandle, mUserId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult redo() {
        int ret = AnnoRedo(mNativeHandle, mUserId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult snapshot(String filePath) {
        // The returned status belongs to the request. A separate result code and path arrive
        // through onSnapshotComplete when native code calls it.
        int ret = AnnoSnapshot(mNativeHandle, mUserId, filePath);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.WBToolType getToolType() {
        int ret = AnnoGetToolType(mNativeHandle, mUserId);
        return Constants.WBToolType.valueOf(ret);
    }

    @Override
    public Constants.QResult startAnnotation(RtcWbView wbView) {
        // Ties the native surface to the view's lifecycle: ready opens it, resize updates its
        // size, destroy closes it. The handle is read through getNativeHandle() at event time, so
        // a destroy() in between is seen. The statuses of these calls are discarded.
        mViewCallback = new RtcWbView.Callback() {
            @Override
            public void onViewReady(int width, int height) {
                AnnoOpen(getNativeHandle(), mUserId, wbView.getHolder().getSurface());
            }

            @Override
            public void onViewSizeChanged(int width, int height) {
                AnnoUpdateViewSize(getNativeHandle(), mUserId, width, height);
            }

            @Override
            public void onViewDestroyed() {
                AnnoClose(getNativeHandle(), mUserId);
            }
        };

        // Registered before the ready check, so a view that becomes ready later still opens the
        // annotation through onViewReady.
        wbView.addCallback(mViewCallback);
        mWbView = wbView;
        mWbView.setTransparent(true);

        // only startAnnotation should start new drawing
        if (mEnableDrawer) {
            mWbDrawer.start(GlobalRef.applicationContext, wbView);
        }

        // If the surface already exists, the annotation opens now and that status is returned.
        // Otherwise OK is returned and opening waits for onViewReady.
        if (wbView.isViewReady()) {
            int ret = AnnoOpen(mNativeHandle, mUserId, wbView.getHolder().getSurface());
            return Constants.QResult.valueOf(ret);
        } else {
            return Constants.QResult.OK;
        }
    }

    @Override
    public Constants.QResult stopAnnotation() {
        if (mEnableDrawer) {
            mWbDrawer.stop();
        }

        if (mWbView != null) {
            // Detaches the lifecycle callback, so later view events no longer open or close the
            // native annotation.
            mWbView.removeCallback(mViewCallback);
            mViewCallback = null;
            mWbView = null;
        }

        // After destroy() the handle is 0, so the native stop is skipped and OK is returned.
        if (mNativeHandle != 0) {
            int ret = AnnoStop(mNativeHandle, mUserId);
            return Constants.QResult.valueOf(ret);
        } else {
            return Constants.QResult.OK;
        }
    }

    /*package*/ long getNativeHandle() {
        return mNativeHandle;
    }

    /*package*/void destroy() {
        // Only zeroes the handle; nothing native is released here.
        mNativeHandle = 0;
    }

    @Override
    public void onAnnoRoleChanged(int newRole) {
        if (mAnnoCallback != null) {
            mAnnoCallback.onAnnoRoleChanged(ToWBRoleType(newRole));
        }
    }

    @Override
    public void onSnapshotComplete(int code, String filePath) {
        if (mAnnoCallback != null) {
            Constants.QResult result = Constants.QResult.valueOf(code);
            mAnnoCallback.onSnapshotComplete(result, filePath);
        }
    }

    /**
     * Each native method locates this annotation by handle and mUserId and returns an int status
     * that callers map with QResult.valueOf.
     */
    private native int AnnoSetCallback(long nativeHandle, long userId, PanoAnnoCallbackImpl callback);

    private native int AnnoOpen(long nativeHandle, long userId, Surface surface);

    private native int AnnoUpdateViewSize(long nativeHandle, long userId, int width, int height);

    private native int AnnoClose(long nativeHandle, long userId);

    private native int AnnoStop(long nativeHandle, long userId);

    private native int AnnoSetVisible(long nativeHandle, long userId, boolean visible);

    private native int AnnoSetToolType(long nativeHandle, long userId, int toolType);

    private native int AnnoSetRoleType(long nativeHandle, long userId, int roleType);

    private native int AnnoSetLineWidth(long nativeHandle, long userId, int lineWidth);

    private native int AnnoSetColor(long nativeHandle, long userId, float r, float g, float b, float a);

    private native int AnnoSetFontStyle(long nativeHandle, long userId, int FontStyle);

    private native int AnnoSetFontSize(long nativeHandle, long userId, int fontSize);

    private native int AnnoClearContents(long nativeHandle, long userId);

    private native int AnnoClearUserContents(long nativeHandle, long userId, long targetUserId);

    private native int AnnoUndo(long nativeHandle, long userId);

    private native int AnnoRedo(long nativeHandle, long userId);

    private native int AnnoSnapshot(long nativeHandle, long userId, String filePath);

    private native int AnnoGetToolType(long nativeHandle, long userId);

    private Constants.WBRoleType ToWBRoleType(int value) {
        // A value that matches no role falls back to Attendee.
        Constants.WBRoleType role = Constants.WBRoleType.Attendee;
        for (Constants.WBRoleType r : Constants.WBRoleType.values()) {
            if (r.getValue() == value) {
                role = r;
                break;
            }
        }
        return role;
    }
}
