/*
 * Adapts the annotation interface for a single video stream to native calls keyed by a native
 * handle plus a user id and stream id pair. Most setters pass their argument to a native method
 * and map the int status through QResult.valueOf. Visibility and pass-through are handled in Java
 * on the attached RtcWbView. startAnnotation hooks the view's lifecycle, starts the drawer and
 * opens the native surface now or on readiness, and stopAnnotation reverses those steps. Native
 * code reports role changes and snapshot results back through the two callback methods, which
 * forward them to the client listener.
 */
package com.welvavia.rtc.impl;

import android.view.Surface;
import android.view.View;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.RtcWbView;

import video.pano.rtc.impl.GlobalRef;

public class PanoVideoAnnotationImpl implements PanoAnnotation, PanoAnnoCallbackImpl {
    /**
     * Client listener; native events are dropped while it is null.
     */
    private PanoAnnotation.Callback mAnnoCallback;
    private RtcWbView.Callback mViewCallback;
    private RtcWbView mWbView;
    /**
     * Mutable because destroy() sets it to 0; later reads through getNativeHandle() see that
     * change.
     */
    private long mNativeHandle;
    private final long mUserId;
    /**
     * Together with mUserId, identifies which annotation every native call acts on.
     */
    private final int mStreamId;
    private final RtcWbDrawer mWbDrawer;
    private boolean mEnableDrawer;

    PanoVideoAnnotationImpl(long nativeHandle, long userId, int streamId) {
        mNativeHandle = nativeHandle;
        mUserId = userId;
        mStreamId = streamId;
        // The drawer id combines user and stream, e.g. user 42, stream 1 gives
        // "pano-annotation-video-42-1", so two streams of one user get separate drawers.
        String id = "pano-annotation-video-" + userId + "-" + streamId;
        mWbDrawer = new RtcWbDrawer(mNativeHandle, id, new RtcWbDrawer.Callback() {
            @Override
            public void onActionBegin() {

            }

            @Override
            public void onActionEnd() {

            }
        });
        // Only true is ever assigned in this class, so start and stop both drive the drawer.
        mEnableDrawer = true;
    }

    @Override
    public Constants.QResult setCallback(PanoAnnotation.Callback callback) {
        mAnnoCallback = callback;
        // Registers this object as the receiver of native role and snapshot events; the native
        // status is discarded and OK is returned.
        AnnoSetCallback(mNativeHandle, mUserId, mStreamId, this);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setRoleType(Constants.WBRoleType roleType) {
        int ret = AnnoSetRoleType(mNativeHandle, mUserId, mStreamId, roleType.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setVisible(boolean visible) {
        // Affects only the Java view, with no native call. With no view attached it is a no-op
        // that still returns OK. INVISIBLE keeps layout space, whereas GONE would not.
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
            // Pass-through is on exactly when the tool is None and is turned off for every other
            // tool, before the native tool changes.
            mWbView.setPassThrough(toolType == Constants.WBToolType.None);
        }
        int ret = AnnoSetToolType(mNativeHandle, mUserId, mStreamId, toolType.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setAspectSize(int width, int height) {
        // These three options are not implemented here and return NotSupported without reaching
        // native code.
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
        int ret = AnnoSetLineWidth(mNativeHandle, mUserId, mStreamId, width);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setColor(int color) {
        // Input is ARGB. Each channel is masked, shifted down and divided by 255, e.g. 0xFF00FF80
        // gives r=0, g=1, b≈0.502, a=1.
        float r = ((color & 0x00FF0000) >> 16) / 255f;
        float g = ((color & 0x0000FF00) >> 8) / 255f;
        float b = (color & 0x000000FF) / 255f;
        // The unsigned shift keeps alpha within 0..255. With a signed shift, alpha bytes of 0x80
        // or more would come out negative.
        float a = (color >>> 24) / 255f;
        return setColor(r, g, b, a);
    }

    @Override
    public Constants.QResult setColor(float r, float g, float b, float a) {
        int ret = AnnoSetColor(mNativeHandle, mUserId, mStreamId, r, g, b, a);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setFontStyle(Constants.WBFontStyle style) {
        int ret = AnnoSetFontStyle(mNativeHandle, mUserId, mStreamId, style.getValue());
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult setFontSize(int fontSize) {
        int ret = AnnoSetFontSize(mNativeHandle, mUserId, mStreamId, fontSize);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult clearContents() {
        int ret = AnnoClearContents(mNativeHandle, mUserId, mStreamId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult clearUserContents(long userId) {
        // The first two ids select this annotation; the argument names the user whose strokes are
        // cleared.
        int ret = AnnoClearUserContents(mNativeHandle, mUserId, mStreamId, userId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult undo() {
        int ret = AnnoUndo(mNativeHandle, mUserId, mStreamId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult redo() {
        int ret = AnnoRedo(mNativeHandle, mUserId, mStreamId);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.QResult snapshot(String filePath) {
        // The status covers the request only. A separate code and path come back through
        // onSnapshotComplete when native code invokes it.
        int ret = AnnoSnapshot(mNativeHandle, mUserId, mStreamId, filePath);
        return Constants.QResult.valueOf(ret);
    }

    @Override
    public Constants.WBToolType getToolType() {
        int ret = AnnoGetToolType(mNativeHandle, mUserId, mStreamId);
        return Constants.WBToolType.valueOf(ret);
    }

    @Override
    public Constants.QResult startAnnotation(RtcWbView wbView) {
        // Binds the native surface to the view's lifecycle: ready opens it, size change updates
        // it, destroy closes it. getNativeHandle() is read when each event fires, so a destroy()
        // in between is seen. The statuses of these calls are not passed on.
        mViewCallback = new RtcWbView.Callback() {
            @Override
            public void onViewReady(int width, int height) {
                AnnoOpen(getNativeHandle(), mUserId, mStreamId, wbView.getHolder().getSurface());
            }

            @Override
            public void onViewSizeChanged(int width, int height) {
                AnnoUpdateViewSize(getNativeHandle(), mUserId, mStreamId, width, height);
            }

            @Override
            public void onViewDestroyed() {
                AnnoClose(getNativeHandle(), mUserId, mStreamId);
            }
        };

        // Added before the readiness check, so a view that becomes ready later still opens the
        // annotation via onViewReady.
        wbView.addCallback(mViewCallback);
        mWbView = wbView;
        mWbView.setTransparent(true);

        // only startAnnotation should start new drawing
        if (mEnableDrawer) {
            mWbDrawer.start(GlobalRef.applicationContext, wbView);
        }

        // An already ready view opens immediately and its status is returned. Otherwise OK is
        // returned and onViewReady performs the open.
        if (wbView.isViewReady()) {
            int ret = AnnoOpen(mNativeHandle, mUserId, mStreamId, wbView.getHolder().getSurface());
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
            // Removes the lifecycle callback, so later view events stop reaching native code for
            // this annotation.
            mWbView.removeCallback(mViewCallback);
            mViewCallback = null;
            mWbView = null;
        }

        // A destroyed instance has handle 0, so the native stop is skipped and OK is reported.
        if (mNativeHandle != 0) {
            int ret = AnnoStop(mNativeHandle, mUserId, mStreamId);
            return Constants.QResult.valueOf(ret);
        } else {
            return Constants.QResult.OK;
        }
    }

    /*package*/ long getNativeHandle() {
        return mNativeHandle;
    }

    /*package*/ void destroy() {
        // Clears the handle only; no native resources are released here.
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
     * Every native method below takes handle, user id and stream id to find this annotation and
     * returns an int status that callers map with QResult.valueOf.
     */
    private native int AnnoSetCallback(long nativeHandle, long userId, int streamId, PanoAnnoCallbackImpl callback);

    private native int AnnoOpen(long nativeHandle, long userId, int streamId, Surface surface);

    private native int AnnoUpdateViewSize(long nativeHandle, long userId, int streamId ,int width, int height);

    private native int AnnoClose(long nativeHandle, long userId, int streamId);

    private native int AnnoStop(long nativeHandle, long userId, int streamId);

    private native int AnnoSetVisible(long nativeHandle, long userId, int streamId, boolean visable);

    private native int AnnoSetToolType(long nativeHandle, long userId, int streamId, int toolType);

    private native int AnnoSetRoleType(long nativeHandle, long userId, int streamId, int role);

    private native int AnnoSetLineWidth(long nativeHandle, long userId, int streamId, int lineWidth);

    private native int AnnoSetColor(long nativeHandle, long userId, int streamId, float r, float g, float b, float a);

    private native int AnnoSetFontStyle(long nativeHandle, long userId, int streamId, int FontStyle);

    private native int AnnoSetFontSize(long nativeHandle, long userId, int streamId, int fontSize);

    private native int AnnoClearContents(long nativeHandle, long userId, int streamId);

    private native int AnnoClearUserContents(long nativeHandle, long userId, int streamId, long targetUserId);

    private native int AnnoUndo(long nativeHandle, long userId, int streamId);

    private native int AnnoRedo(long nativeHandle, long userId, int streamId);

    private native int AnnoSnapshot(long nativeHandle, long userId, int streamId, String filePath);

    private native int AnnoGetToolType(long nativeHandle, long userId, int streamId);

    private Constants.WBRoleType ToWBRoleType(int value) {
        // Values that match no role, including unknown native codes, map to Attendee.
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
