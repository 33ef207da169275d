/*
 * Bridges the Java video-stream API to a native engine reached through one handle, and keeps
 * per-stream bookkeeping on the Java side. Local and remote views are wrapped in proxy renders
 * that are created on demand and passed to the native start and subscribe calls. Each created
 * stream records its device, parsed camera id, profile, start and mute state, and a capture filter
 * that setOption configures. While any local stream is started, camera-availability and
 * activity-lifecycle callbacks let streams interrupted in the background restart on resume, on
 * camera release, or after failover succeeds. Native events are forwarded to the app callback.
 */
package com.welvavia.rtc.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import com.welvavia.coco.impl.CocoNativeCapturerObserver;
import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.Constants.FailoverState;
import com.welvavia.rtc.api.Constants.PanoOptionType;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.QuadIndex;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.api.IVideoRender;
import com.welvavia.rtc.api.RtcSnapshotVideoOption;
import com.welvavia.rtc.api.RtcVideoStreamManager;
import com.welvavia.rtc.api.model.BuiltinTransformParams;
import com.welvavia.rtc.api.model.QuadTransformParams;
import com.welvavia.rtc.api.model.VideoBrightnessParams;
import com.welvavia.rtc.video.CocoCaptureFrameObserver;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import video.pano.EglBase;
import video.pano.rtc.base.thread.ThreadUtils;
import video.pano.rtc.impl.GlobalRef;
import video.pano.rtc.impl.PLogger;

/**
 * Built by package code around a native handle, and also registered with the native side as the
 * callback target in setCallback.
 */
public class RtcVideoStreamMgrImpl implements RtcVideoStreamManager, RtcVideoStreamMgrCallback {

    private static final String TAG = "[pano]";

    /**
     * Native pointer passed as the first argument to every native call; it does not change after
     * construction.
     */
    private final long mNativeHandle;

    /**
     * App callback that the forwarding methods at the end deliver to; while it is null, native
     * events are dropped.
     */
    private RtcVideoStreamManager.Callback mCallback;

    /**
     * Held as Object and cast to CameraManager.AvailabilityCallback only inside SDK-checked
     * blocks; it is non-null while the camera and lifecycle callbacks are registered.
     */
    private Object mCameraCallback;
    private Application.ActivityLifecycleCallbacks mAppLifecycleCallback;

    /**
     * Local proxy renders keyed by stream id. An entry can exist before its stream is created or
     * started, because setLocalVideoRender creates it on demand.
     */
    private final SparseArray<ProxyVideoRender> mLocalVideoRenders = new SparseArray<>();
    /**
     * Remote proxy renders keyed by the string uid-streamId, for example "42-1" for user 42,
     * stream 1.
     */
    private final HashMap<String, ProxyVideoRender> mRemoteVideoRenders = new HashMap<>();

    /**
     * EGL context given to each capture filter built in createVideoStream; changing it later does
     * not affect filters that already exist.
     */
    private EglBase.Context mEglSharedContext;

    /**
     * Records for streams made by createVideoStream, keyed by stream id. SparseArray iterates in
     * ascending key order, which decides which stream getActiveStream finds first.
     */
    private final SparseArray<StreamInfo> mStreamList = new SparseArray<>();

    /**
     * Set when an activity pauses and cleared when one resumes. While it is true, a camera release
     * stops that camera's stream for a later restart instead of restarting it.
     */
    private boolean mIsAppInBackground = false;

    /**
     * Availability for numeric camera ids 0 to 9, where true means available; ids outside that
     * range count as available.
     */
    private final boolean[] mCameraStates = {true, true, true, true, true, true, true, true, true, true};
    /**
     * True between a Reconnecting and a Success failover notice; every recovery path checks it and
     * does nothing while it is set.
     */
    private boolean mFailoverFlag = false;

    RtcVideoStreamMgrImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public QResult setCallback(RtcVideoStreamManager.Callback callback) {
        mCallback = callback;
        int ret = setCallback(mNativeHandle, this);
        return QResult.valueOf(ret);
    }

    @Override
    public int createVideoStream(String deviceName) {
        int streamId = createVideoStream(mNativeHandle, deviceName);
        if(streamId >= 0) {
            StreamInfo streamInfo = new StreamInfo();
            streamInfo.streamId = streamId;
            streamInfo.deviceId = deviceName;
            streamInfo.cameraId = getCameraId(deviceName);
            streamInfo.internalFilter = new CocoCaptureFrameObserver(mEglSharedContext);
            addStream(streamId, streamInfo);
            if(streamInfo.internalFilter != null) {
                CocoNativeCapturerObserver.setFilter(streamInfo.internalFilter, deviceName);
            }
        }
        return streamId;
    }

    @Override
    public QResult destroyVideoStream(int streamId) {
        StreamInfo streamInfo = getStream(streamId);
        if(streamInfo != null) {
            CocoNativeCapturerObserver.setFilter(null, streamInfo.deviceId);
        }
        int ret = destroyVideoStream(mNativeHandle, streamId);
        removeStream(streamId);
        // A stream destroyed while started drops its render and, if it was the last started one,
        // the camera and lifecycle callbacks, as stopVideo does.
        removeLocalProxyRender(streamId);
        onLocalVideoStreamStopped(streamId);
        if(streamInfo != null && streamInfo.internalFilter != null) {
            streamInfo.internalFilter.release();
            streamInfo.internalFilter = null;
        }
        return QResult.valueOf(ret);
    }

    @Override
    public QResult setCaptureDevice(int streamId, String deviceName) {
        int ret = setCaptureDevice(mNativeHandle, streamId, deviceName);
        QResult result = QResult.valueOf(ret);
        StreamInfo streamInfo = getStream(streamId);
        if(streamInfo != null && result == QResult.OK) {
            streamInfo.deviceId = deviceName;
            streamInfo.cameraId = getCameraId(deviceName);
            CocoNativeCapturerObserver.setFilter(streamInfo.internalFilter, deviceName);
        }
        return result;
    }

    @Override
    public String getCaptureDevice(int streamId) {
        return getCaptureDevice(mNativeHandle, streamId);
    }

    @Override
    public QResult setLocalVideoRender(int streamId, IVideoRender videoRender) {
        PLogger.i(TAG, "VideoStreamMgr.setLocalVideoRender, streamId=" + streamId + ", render=" + videoRender);
        targetLocalProxyRender(streamId, videoRender);
        return QResult.OK;
    }

    @Override
    public QResult setRemoteVideoRender(long uid, int streamId, IVideoRender videoRender) {
        PLogger.i(TAG, "VideoStreamMgr.setRemoteVideoRender, userId=" + uid + ", streamId=" + streamId + ", render=" + videoRender);
        targetRemoteProxyRender(uid, streamId, videoRender);
        return QResult.OK;
    }

    @Override
    public QResult startVideo(int streamId, VideoProfileType videoProfile) {
        ProxyVideoRender proxyRender = getLocalProxyRender(streamId);
        int ret = startVideo(mNativeHandle, streamId, proxyRender, videoProfile.getValue());
        QResult result = QResult.valueOf(ret);
        if(result == QResult.OK) {
            onLocalVideoStreamStarted(streamId, videoProfile);
        }
        StreamInfo streamInfo = getStream(streamId);
        if(streamInfo != null) {
            CocoNativeCapturerObserver.setFilter(streamInfo.internalFilter, streamInfo.deviceId);
        }
        return result;
    }

    @Override
    public QResult stopVideo(int streamId) {
        int ret = stopVideo(mNativeHandle, streamId);
        removeLocalProxyRender(streamId);
        onLocalVideoStreamStopped(streamId);
        return QResult.valueOf(ret);
    }

    @Override
    public QResult muteVideo(int streamId) {
        int ret = muteVideo(mNativeHandle, streamId);
        QResult result = QResult.valueOf(ret);
        if(result == QResult.OK) {
            onLocalVideoStreamMuteState(streamId, true);
        }
        return result;
    }

    @Override
    public QResult unmuteVideo(int streamId) {
        int ret = unmuteVideo(mNativeHandle, streamId);
        QResult result = QResult.valueOf(ret);
        onLocalVideoStreamMuteState(streamId, false);
        return result;
    }

    @Override
    public QResult subscribeVideo(long userId, int streamId, VideoProfileType videoProfile) {
        if(!ThreadUtils.runningOnUiThread()) {
            PLogger.w(TAG, "RtcVideoStreamMgr.subscribeVideo, not on main thread, userId=" + userId);
        }
        ProxyVideoRender proxyRender = getRemoteProxyRender(userId, streamId);
        int ret = subscribeVideo(mNativeHandle, userId, streamId, proxyRender, videoProfile.getValue());
        return QResult.valueOf(ret);
    }

    @Override
    public QResult unsubscribeVideo(long userId, int streamId) {
        int ret = unsubscribeVideo(mNativeHandle, userId, streamId);
        removeRemoteProxyRender(userId, streamId);
        return QResult.valueOf(ret);
    }

    @Override
    public QResult snapshotVideo(long userId, int streamId, String filePath, RtcSnapshotVideoOption snapshotVideoOption) {
        int ret = snapshotVideo(mNativeHandle, userId, streamId, filePath, snapshotVideoOption.format.getValue(), snapshotVideoOption.mirror);
        return QResult.valueOf(ret);
    }

    @Override
    public QResult setEglSharedContext(EglBase.Context shared_context) {
        mEglSharedContext = shared_context;
        return QResult.OK;
    }

    @Override
    public QResult setOption(int streamId, PanoOptionType optionType, Object option) {
        StreamInfo streamInfo = getStream(streamId);
        if(streamInfo == null) {
            return QResult.NotExist;
        }
        if(optionType == PanoOptionType.PanoOptionBuiltinTransform) {
            // Refused once a quad transform has been applied to this stream.
            if(streamInfo.useQuadTrans) {
                PLogger.nw(TAG, "VideoQuadTransform is used already.");
                return QResult.InvalidArgs;
            }
            if(option instanceof BuiltinTransformParams) {
                // With no filter, a valid transform option returns OK and changes nothing.
                if(streamInfo.internalFilter != null) {
                    BuiltinTransformParams params = (BuiltinTransformParams) option;
                    boolean bEnable = params.enable;
                    // The filter switch is touched only when the enable state changes. On failure
                    // the stream flags keep their old values and the error is returned.
                    if(bEnable != streamInfo.doBuiltinTransform) {
                        // The internal filter stays enabled while face beauty or brightness is on,
                        // even when the transform is turned off.
                        boolean enableFilter = bEnable || streamInfo.doFaceBeauty || streamInfo.doExtBrightness;
                        QResult ret = streamInfo.internalFilter.enableInternalFilter(enableFilter);
                        if(ret == QResult.OK) {
                            streamInfo.internalFilter.setDoBuiltinTransform(bEnable);
                            streamInfo.doBuiltinTransform = bEnable;
                        }
                        else {
                            return ret;
                        }
                    }
                    // Parameters are pushed only while the transform is on, so a disable call
                    // ignores the values it carries.
                    if(streamInfo.doBuiltinTransform) {
                        boolean bReset = params.bReset;
                        float xScale = params.xScaling;
                        float yScale = params.yScaling;
                        float xRot = params.xRotation;
                        float yRot = params.yRotation;
                        float zRot = params.zRotation;
                        float xOff = params.xProjection;
                        float yOff = params.yProjection;
                        streamInfo.internalFilter.setBuiltinTransformParameters(bReset, xScale, yScale, xRot, yRot, zRot, xOff, yOff);
                    }
                    // Set even when the call disables the transform, so a later quad transform is
                    // still refused.
                    streamInfo.useBuiltinTrans = true;
                }
            }
            else {
                return QResult.InvalidArgs;
            }
        }
        else if(optionType == PanoOptionType.VideoBrightnessAdjuster) {
            // Unlike the transforms, a missing filter is reported here as InvalidArgs.
            if(option instanceof VideoBrightnessParams && streamInfo.internalFilter != null) {
                VideoBrightnessParams params = (VideoBrightnessParams) option;
                boolean bEnable = params.enable;
                if(bEnable != streamInfo.doExtBrightness) {
                    // The internal filter stays enabled while face beauty or the transform is on,
                    // even when brightness is turned off.
                    QResult ret = streamInfo.internalFilter.enableInternalFilter(bEnable || streamInfo.doFaceBeauty || streamInfo.doBuiltinTransform);
                    if(ret == QResult.OK) {
                        streamInfo.internalFilter.setDoExtBrightness(bEnable);
                        streamInfo.doExtBrightness = bEnable;
                    }
                    else {
                        return ret;
                    }
                }
                // Brightness and smoothness are applied only while brightness is on; the values in
                // a disable call are ignored.
                if(streamInfo.doExtBrightness) {
                    streamInfo.internalFilter.setBrightness(params.brightness);
                    streamInfo.internalFilter.setSmoothness(params.smoothness);
                }
            }
            else {
                return QResult.InvalidArgs;
            }
        }
        else if(optionType == PanoOptionType.VideoQuadTransform) {
            // Refused once the built-in transform has been applied to this stream.
            if(streamInfo.useBuiltinTrans) {
                PLogger.nw(TAG, "PanoOptionBuiltinTransform is used already.");
                return QResult.InvalidArgs;
            }
            if(option instanceof QuadTransformParams) {
                if(streamInfo.internalFilter != null) {
                    QuadTransformParams params = (QuadTransformParams) option;
                    boolean bEnable = params.enable;
                    // Compares against doBuiltinTransform, the same flag the built-in transform
                    // uses, so both options share one on/off state in the filter.
                    if(bEnable != streamInfo.doBuiltinTransform) {
                        boolean enableFilter = bEnable || streamInfo.doFaceBeauty || streamInfo.doExtBrightness;
                        QResult ret = streamInfo.internalFilter.enableInternalFilter(enableFilter);
                        if(ret == QResult.OK) {
                            streamInfo.internalFilter.setDoBuiltinTransform(bEnable);
                            streamInfo.doBuiltinTransform = bEnable;
                        }
                        else {
                            return ret;
                        }
                    }
                    if(streamInfo.doBuiltinTransform) {
                        boolean bReset = params.bReset;
                        boolean bMirror = params.bMirror;
                        // Only the corner named by index gets the deltas; the other three stay 0.
                        // For example, index TopRight with deltas 0.1 and -0.2 sends xTopRight 0.1
                        // and yTopRight -0.2, with zeros elsewhere. An index matching none of the
                        // four sends all zeros.
                        float xTopLeft = 0;
                        float yTopLeft = 0;
                        float xTopRight = 0;
                        float yTopRight = 0;
                        float xBottomLeft = 0;
                        float yBottomLeft = 0;
                        float xBottomRight = 0;
                        float yBottomRight = 0;
                        if(params.index.getValue() == QuadIndex.TopLeft.getValue()) {
                            xTopLeft = params.xDeltaAxis;
                            yTopLeft = params.yDeltaAxis;
                        }
                        else if(params.index.getValue() == QuadIndex.TopRight.getValue()) {
                            xTopRight = params.xDeltaAxis;
                            yTopRight = params.yDeltaAxis;
                        }
                        else if(params.index.getValue() == QuadIndex.BottomLeft.getValue()) {
                            xBottomLeft = params.xDeltaAxis;
                            yBottomLeft = params.yDeltaAxis;
                        }
                        else if(params.index.getValue() == QuadIndex.BottomRight.getValue()) {
                            xBottomRight = params.xDeltaAxis;
                            yBottomRight = params.yDeltaAxis;
                        }
                        streamInfo.internalFilter.setBuiltinTransformParameters(bReset, bMirror, xTopLeft, yTopLeft, xTopRight, yTopRight, xBottomLeft, yBottomLeft, xBottomRight, yBottomRight);
                    }
                    // Set even on a disable call, which keeps the built-in transform refused
                    // afterwards.
                    streamInfo.useQuadTrans = true;
                }
            }
            else {
                return QResult.InvalidArgs;
            }
        }
        else {
            return QResult.NotImplemented;
        }
        return QResult.OK;
    }

    ProxyVideoRender createProxyRender() {
        // Each proxy gets a snapshot callback that converts the NV21 frame on a new thread. The
        // buffer's backing array is compressed to a JPEG at quality 100 over the full width and
        // height, then decoded to a Bitmap. If rotation is nonzero, the bitmap is redrawn rotated
        // by that many degrees. Any exception is logged and ends the thread, including the one
        // array() throws for a buffer with no backing array.
        ProxyVideoRender proxyRender =  new ProxyVideoRender();
        proxyRender.setSnapShotCallback((nv21Data, width, height, rotation) -> {
            new Thread(() -> {
                try {
                    YuvImage yuvImage = new YuvImage(nv21Data.array(), ImageFormat.NV21, width, height, null);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(nv21Data.array().length);
                    // A failed compression is logged and ends the thread with no bitmap.
                    if (!yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, byteArrayOutputStream)) {
                        PLogger.e(TAG, "yuvImage.compressToJpeg failed !");
                        return;
                    }
                    byte[] jpegBytes = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
                    if(rotation != 0) {
                        Matrix m = new Matrix();//构建矩阵
                        m.setRotate(rotation);
                        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
                    }
                } catch (Exception e) {
                    PLogger.e(TAG, "create snapshot bitmap failed: " + e.getMessage());
                }
            }).start();
        });
        return proxyRender;
    }
    ProxyVideoRender getLocalProxyRender(int streamId) {
        // Creates and stores a proxy on first use, so it never returns null. Callers such as
        // startVideo and takeLocalSnapshot can therefore add an entry for a stream that has no
        // record.
        ProxyVideoRender proxyRender = mLocalVideoRenders.get(streamId);
        if(proxyRender == null) {
            proxyRender = createProxyRender();
            mLocalVideoRenders.put(streamId, proxyRender);
        }
        return proxyRender;
    }

    //remove local proxy render from proxy render list
    void removeLocalProxyRender(int streamId) {
        ProxyVideoRender proxyRender = mLocalVideoRenders.get(streamId);
        if(proxyRender != null) {
            //send call reset render
            proxyRender.setTarget(null);
            proxyRender.setSnapShotCallback(null);
            mLocalVideoRenders.remove(streamId);
        }
    }

    void removeAllLocalProxyRenders() {
        // Applies the same cleanup as removeLocalProxyRender to every entry, then clears the array
        // in one step. Each entry is dereferenced, so none may be null.
        for (int i = 0; i < mLocalVideoRenders.size(); i++) {
            ProxyVideoRender proxyRender = mLocalVideoRenders.valueAt(i);
            proxyRender.setTarget(null);
            proxyRender.setSnapShotCallback(null);
        }
        mLocalVideoRenders.clear();
    }

    private void targetLocalProxyRender(int streamId, IVideoRender videoRender) {
        // Local streams are identified to the native scaling and mirror setters with user id 0. A
        // null view only clears the target and leaves scaling and mirror unchanged.
        ProxyVideoRender proxyRender = getLocalProxyRender(streamId);
        proxyRender.setTarget(videoRender);
        if(videoRender != null) {
            proxyRender.setScalingType(videoRender.getScalingType(), mNativeHandle, 0, streamId);
            proxyRender.setMirror(videoRender.getMirror(), mNativeHandle, 0, streamId);
        }
    }

    ProxyVideoRender getRemoteProxyRender(long uid, int streamId) {
        // For example, uid 1001 with stream 2 gives the key "1001-2". The proxy is created on
        // first use, like the local lookup.
        String key = uid + "-" + streamId;
        ProxyVideoRender proxyRender = mRemoteVideoRenders.get(key);
        if(proxyRender == null) {
            proxyRender = createProxyRender();
            mRemoteVideoRenders.put(key, proxyRender);
        }
        return proxyRender;
    }

    //remove remote proxy render from proxy render list
    void removeRemoteProxyRender(long uid, int streamId) {
        String key = uid + "-" + streamId;
        ProxyVideoRender proxyRender = mRemoteVideoRenders.get(key);
        if(proxyRender != null) {
            //send call reset render
            proxyRender.setTarget(null);
            proxyRender.setSnapShotCallback(null);
            mRemoteVideoRenders.remove(key);
        }
    }

    void removeAllRemoteProxyRenders() {
        // Detaches target and snapshot callback from every entry before clearing the map in one
        // step.
        Iterator<Map.Entry<String, ProxyVideoRender>> iterator = mRemoteVideoRenders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ProxyVideoRender> entry = iterator.next();
            ProxyVideoRender proxyRender = entry.getValue();
            proxyRender.setTarget(null);
            proxyRender.setSnapShotCallback(null);
        }
        mRemoteVideoRenders.clear();
    }

    private void targetRemoteProxyRender(long uid, int streamId, IVideoRender videoRender) {
        // Same as the local version, but the real user id is passed to the scaling and mirror
        // setters.
        ProxyVideoRender proxyRender = getRemoteProxyRender(uid, streamId);
        proxyRender.setTarget(videoRender);
        if(videoRender != null) {
            proxyRender.setScalingType(videoRender.getScalingType(), mNativeHandle, uid, streamId);
            proxyRender.setMirror(videoRender.getMirror(), mNativeHandle, uid, streamId);
        }
    }

    public QResult takeLocalSnapshot(int streamId) {
        // Only sets the isSnapShot flag on the stream's proxy, which the lookup creates if absent,
        // and returns OK.
        ProxyVideoRender localVideoRender = getLocalProxyRender(streamId);
        if (localVideoRender != null) {
            PLogger.i(TAG, "takeLocalSnapshot: " + streamId);
            localVideoRender.isSnapShot = true;
            return QResult.OK;
        } else {
            PLogger.w(TAG, "takeLocalSnapshot: " + streamId + " failed, not startPreview or startVideo");
            return QResult.NotFound;
        }
    }

    public QResult takeRemoteSnapshot(long uid, int streamId) {
        // Same as takeLocalSnapshot, for the proxy under the uid-streamId key.
        ProxyVideoRender remoteVideoRender = getRemoteProxyRender(uid, streamId);
        if (remoteVideoRender != null) {
            PLogger.i(TAG, "takeRemoteSnapshot: " + uid + "-" + streamId);
            remoteVideoRender.isSnapShot = true;
            return QResult.OK;
        } else {
            PLogger.w(TAG, "takeRemoteSnapshot: " + uid + "-" + streamId + " failed");
            return QResult.NotFound;
        }
    }

    private void registerCameraCallback() {
        // Does nothing below Lollipop. Otherwise it resets every camera to available and drops any
        // earlier registration. It then registers an availability callback with a null handler, so
        // it runs on the current thread's looper, plus activity lifecycle callbacks on the
        // application. unregisterCameraCallback removes both together.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Arrays.fill(mCameraStates, true);
            if(mCameraCallback != null) {
                unregisterCameraCallback();
            }
            CameraManager cameraManger = (CameraManager) GlobalRef.applicationContext.getSystemService(GlobalRef.applicationContext.CAMERA_SERVICE);
            mCameraCallback = new CameraManager.AvailabilityCallback() {
                @Override
                public void onCameraAvailable(String cameraId){
                    // Marks the camera available, then looks up the first started stream on it. In
                    // the background that stream is stopped natively and flagged for restart. In
                    // the foreground a stream already flagged is restarted at once.
                    super.onCameraAvailable(cameraId);
                    PLogger.i(TAG, "----- camera off id=" + cameraId + " -----");
                    // parseInt throws NumberFormatException for a non-numeric id. Ids outside 0 to
                    // 9 skip the state update but still reach the stream lookup.
                    int index = Integer.parseInt(cameraId);
                    if(index >= 0 && index < mCameraStates.length) {
                        mCameraStates[index] = true;
                    }
                    StreamInfo streamInfo = getActiveStream(cameraId);
                    if(streamInfo != null) {
                        PLogger.i(TAG, "----- video stream: " + streamInfo.streamId + ", started=" + streamInfo.started + ", restart=" + streamInfo.restartFlag + ", background=" + mIsAppInBackground + " -----");
                        if(mIsAppInBackground) {
                            PLogger.i(TAG, "----- stop video stream: " + streamInfo.streamId + " -----");
                            streamInfo.restartFlag = true;
                            // Calls the native stop directly rather than stopVideo, so the record
                            // stays started and keeps its render and callbacks, and recovery can
                            // restart it.
                            stopVideo(mNativeHandle, streamInfo.streamId);
                        }
                        else if(streamInfo.started && streamInfo.restartFlag){
                            recoverLocalVideoStream(streamInfo);
                        }
                    }
                }
                @Override
                public void onCameraUnavailable(String cameraId){
                    // Only marks the camera unavailable; recoverLocalVideoState then skips
                    // restarting streams that use it.
                    super.onCameraUnavailable(cameraId);
                    PLogger.i(TAG, "----- camera on id=" + cameraId + " -----");
                    int index = Integer.parseInt(cameraId);
                    if(index >= 0 && index < mCameraStates.length) {
                        mCameraStates[index] = false;
                    }
                }
            };
            cameraManger.registerAvailabilityCallback((CameraManager.AvailabilityCallback) mCameraCallback, null);
            mAppLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The background flag is cleared before recovery because
                    // recoverLocalVideoState does nothing while it is set.
                    PLogger.i(TAG, "----- onActivityResumed ----- " + activity.toString());
                    mIsAppInBackground = false;
                    recoverLocalVideoState();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Pausing only sets the flag; a stream is stopped later, when its camera
                    // becomes available while the app is in the background.
                    PLogger.i(TAG, "----- onActivityPaused ----- " + activity.toString());
                    mIsAppInBackground = true;
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
            ((Application) GlobalRef.applicationContext.getApplicationContext()).registerActivityLifecycleCallbacks(mAppLifecycleCallback);
        }
    }

    private void unregisterCameraCallback() {
        // Does nothing below Lollipop or when no camera callback is held. The lifecycle callback
        // is unregistered only here, together with the camera callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mCameraCallback != null) {
            CameraManager cameraManger = (CameraManager) GlobalRef.applicationContext.getSystemService(GlobalRef.applicationContext.CAMERA_SERVICE);
            cameraManger.unregisterAvailabilityCallback((CameraManager.AvailabilityCallback) mCameraCallback);
            mCameraCallback = null;
            if(mAppLifecycleCallback != null) {
                ((Application) GlobalRef.applicationContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(mAppLifecycleCallback);
                mAppLifecycleCallback = null;
            }
        }
    }

    private boolean isCameraAvailable(String cameraId) {
        // Ids 0 to 9 read the stored state; others report available. For example, "1" reads
        // mCameraStates[1] and "12" returns true. A non-numeric id throws NumberFormatException.
        int index = Integer.parseInt(cameraId);
        if(index >= 0 && index < mCameraStates.length) {
            return mCameraStates[index];
        }
        return true;
    }

    private boolean isCameraCallbackRegistered() {
        return (mCameraCallback != null);
    }

    private boolean hasVideoStreamStarted() {
        // True if any recorded stream is started; stop bookkeeping uses it to decide when the
        // callbacks can be unregistered.
        for (int i = 0; i < mStreamList.size(); i++) {
            StreamInfo streamInfo = mStreamList.valueAt(i);
            if(streamInfo.started) {
                return true;
            }
        }
        return false;
    }

    void recoverLocalVideoState() {
        // Restarts each started, flagged stream whose camera is available, but only in the
        // foreground with no failover pending. A stream whose camera is still taken keeps its flag
        // until the next camera release or resume.
        PLogger.ni(TAG, "VideoStreamMgr.recoverLocalVideoState, b=" + mIsAppInBackground + ", f=" + mFailoverFlag);
        if(!mIsAppInBackground && !mFailoverFlag) {
            for (int i = 0; i < mStreamList.size(); i++) {
                StreamInfo streamInfo = mStreamList.valueAt(i);
                if(streamInfo.started && streamInfo.restartFlag) {
                    if(isCameraAvailable(streamInfo.cameraId)){
                        recoverLocalVideoStream(streamInfo);
                    }
                    else {
                        PLogger.nw(TAG, "RtcVideoStreamMgr.recoverLocalVideoState, camera is still in use, id=" + streamInfo.cameraId);
                    }
                }
            }
        }
    }

    private void recoverLocalVideoStream(StreamInfo streamInfo) {
        // Restarts natively with the saved profile and the stream's proxy, which is created if
        // absent. On OK the restart flag is cleared and a muted stream is muted again. On failure
        // the flag stays set, so a later trigger tries again.
        PLogger.ni(TAG, "VideoStreamMgr.recoverLocalVideoStream, s=" + streamInfo.started + ", r=" + streamInfo.restartFlag + ", f=" + mFailoverFlag);
        if(streamInfo.started && streamInfo.restartFlag && !mFailoverFlag) {
            PLogger.ni(TAG, "RtcVideoStreamMgr.recoverLocalVideoStream, restart video, streamId=" + streamInfo.streamId + ", mute=" + streamInfo.muted);
            ProxyVideoRender proxyRender = getLocalProxyRender(streamInfo.streamId);
            int ret = startVideo(mNativeHandle, streamInfo.streamId, proxyRender, streamInfo.profile.getValue());
            QResult result = QResult.valueOf(ret);
            if(result == QResult.OK) {
                PLogger.ni(TAG, "RtcVideoStreamMgr.recoverLocalVideoStream, video restarted");
                streamInfo.restartFlag = false;
                if(streamInfo.muted) {
                    muteVideo(mNativeHandle, streamInfo.streamId);
                }
            }
            else {
                PLogger.ni(TAG, "RtcVideoStreamMgr.recoverLocalVideoState, restart video failed, ret=" + result);
            }
        }
    }

    @SuppressLint("NewApi")
    private void updateStreamCameraId(String deviceId) {
        // Looks up the parsed camera id in the CameraManager id list; a CameraAccessException is
        // printed and ends the lookup.
        String cameraId = getCameraId(deviceId);
        String realCameraId = cameraId;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager cameraManger = (CameraManager) GlobalRef.applicationContext.getSystemService(GlobalRef.applicationContext.CAMERA_SERVICE);
            if(cameraManger != null) {
                try {
                    String[] realCameraIdList = cameraManger.getCameraIdList();
                    for(String realId : realCameraIdList) {
                        if(cameraId.equals(realId)) {
                            realCameraId = realId;
                            break;
                        }
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static String getCameraId(String deviceId) {
        // Cuts at the first comma if it lies past index 0, keeps everything from the first space
        // if it lies past index 0, then trims. For example, "Camera 1, Facing front" becomes
        // "Camera 1", then " 1", then "1". A name with neither character is only trimmed. deviceId
        // must be non-null.
        String ret = deviceId;
        int commaIndex = deviceId.indexOf(',');
        if(commaIndex > 0) {
            ret = deviceId.substring(0, commaIndex);
        }
        int spaceIndex = ret.indexOf(' ');
        if(spaceIndex > 0) {
            ret = ret.substring(spaceIndex);
        }
        ret = ret.trim();
        return ret;
    }

    static boolean verifyCameraId(String cameraId) {
        // Returns true when the id is in the CameraManager list and false when it is not. It also
        // returns true below Lollipop, when there is no manager, or when the list query throws.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager cameraManger = (CameraManager) GlobalRef.applicationContext.getSystemService(GlobalRef.applicationContext.CAMERA_SERVICE);
            if(cameraManger != null) {
                try {
                    String[] cameraIdList = cameraManger.getCameraIdList();
                    for(String id : cameraIdList) {
                        if(id.equals(cameraId)) {
                            return true;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    void addStream(int streamId, StreamInfo streamInfo) {
        mStreamList.put(streamId, streamInfo);
    }

    StreamInfo getStream(int streamId) {
        return mStreamList.get(streamId);
    }

    void removeStream(int streamId) {
        mStreamList.remove(streamId);
    }

    StreamInfo getActiveStream(String cameraId) {
        // Returns the first started stream, in ascending stream-id order, whose parsed camera id
        // equals cameraId, or null if there is none.
        StreamInfo result = null;
        for (int i = 0; i < mStreamList.size(); i++) {
            StreamInfo streamInfo = mStreamList.valueAt(i);
            if(streamInfo.started && streamInfo.cameraId.equals(cameraId)) {
                result = streamInfo;
                break;
            }
        }
        return result;
    }

    void onLocalVideoStreamStarted(int streamId, VideoProfileType videoProfile) {
        // Saves the profile for later restarts and marks the record started. The callbacks are
        // registered on the first start, even when the stream id has no record.
        StreamInfo streamInfo = getStream(streamId);
        if(streamInfo != null) {
            streamInfo.profile = videoProfile;
            streamInfo.started = true;
        }
        if(!isCameraCallbackRegistered()) {
            registerCameraCallback();
        }
    }

    void onLocalVideoStreamStopped(int streamId) {
        // Clears started, muted and the restart flag so recovery ignores the stream, then
        // unregisters the callbacks once no stream is started.
        StreamInfo streamInfo = getStream(streamId);
        if(streamInfo != null) {
            streamInfo.started = false;
            streamInfo.muted = false;
            streamInfo.restartFlag = false;
        }
        if(!hasVideoStreamStarted()) {
            unregisterCameraCallback();
        }
    }

    void onLocalVideoStreamMuteState(int streamId, boolean muteState) {
        // Unknown stream ids are ignored.
        StreamInfo streamInfo = getStream(streamId);
        if(streamInfo != null) {
            streamInfo.muted = muteState;
        }
    }

    /**
     * Resets state on leave. The render for stream 0 is kept only when that stream is unknown or
     * not started, so a preview render set before joining survives. All remote renders, stream
     * records, the failover flag and camera states are cleared, and the camera and lifecycle
     * callbacks are unregistered. The capture filters of streams other than 0 (whose filter is the
     * engine's own) are detached and released. Renders are dropped without clearing their targets.
     */
    void clearForLeave() {
        ProxyVideoRender localRender = null;
        // The stream-0 render is picked out before the array is cleared so it can be put back
        // afterwards.
        StreamInfo localStream = getStream(Constants.kDefaultVideoStreamId);
        if(localStream == null || !localStream.started) {
            localRender = mLocalVideoRenders.get(Constants.kDefaultVideoStreamId);
        }
        mLocalVideoRenders.clear();
        if(localRender != null) {
            mLocalVideoRenders.put(Constants.kDefaultVideoStreamId, localRender);
        }
        mRemoteVideoRenders.clear();
        for (int i = 0; i < mStreamList.size(); i++) {
            StreamInfo streamInfo = mStreamList.valueAt(i);
            if(streamInfo.streamId != Constants.kDefaultVideoStreamId && streamInfo.internalFilter != null) {
                CocoNativeCapturerObserver.setFilter(null, streamInfo.deviceId);
                streamInfo.internalFilter.release();
            }
        }
        mStreamList.clear();
        unregisterCameraCallback();
        mFailoverFlag = false;
        Arrays.fill(mCameraStates, true);
    }

    public void notifyChannelFailover(FailoverState state) {
        // Reconnecting blocks recovery. Success lifts the block and at once restarts streams that
        // were flagged while it was set. Any other state changes nothing.
        PLogger.i(TAG, "VideoStreamMgr.notifyChannelFailover, state=" + state);
        if(state == FailoverState.Reconnecting) {
            mFailoverFlag = true;
        }
        else if(state == FailoverState.Success) {
            mFailoverFlag = false;
            recoverLocalVideoState();
        }
    }

    @Override
    public void onUserVideoStart(long userId, int streamId, int videoProfile) {
        if(mCallback != null) {
            mCallback.onUserVideoStart(userId, streamId, RtcEngineImpl.ToVideoProfileType(videoProfile));
        }
    }

    @Override
    public void onUserVideoStop(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onUserVideoStop(userId, streamId);
        }
    }

    @Override
    public void onUserVideoSubscribe(long userId, int streamId, int errorCode) {
        if(mCallback != null) {
            mCallback.onUserVideoSubscribe(userId, streamId, RtcEngineImpl.ToMediaSubscribeResult(errorCode));
        }
    }

    @Override
    public void onUserVideoMute(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onUserVideoMute(userId, streamId);
        }
    }

    @Override
    public void onUserVideoUnmute(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onUserVideoUnmute(userId, streamId);
        }
    }

    @Override
    public void onFirstVideoDataReceived(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onFirstVideoDataReceived(userId, streamId);
        }
    }

    @Override
    public void onFirstVideoFrameRendered(long userId, int streamId) {
        if(mCallback != null) {
            mCallback.onFirstVideoFrameRendered(userId, streamId);
        }
    }

    @Override
    public void onVideoSnapshotCompleted(long userId, int streamId, boolean succeeded, String filePath) {
        if(mCallback != null) {
            mCallback.onVideoSnapshotCompleted(userId, streamId, succeeded, filePath);
        }
    }

    @Override
    public void onVideoCaptureStateChanged(int streamId, String deviceName, int state) {
        if(mCallback != null) {
            mCallback.onVideoCaptureStateChanged(streamId, deviceName, RtcEngineImpl.ToVideoCaptureState(state));
        }
    }

    @Override
    public void onVideoStartResult(int errorCode, int streamId) {
        if(mCallback != null) {
            mCallback.onVideoStartResult(streamId, QResult.valueOf(errorCode));
        }
    }

    /**
     * Each native method takes mNativeHandle first. Their int results are status codes mapped with
     * QResult.valueOf, except createVideoStream, which returns the new stream id or a negative
     * value on failure.
     */
    private native int setCallback(long nativeHandle, RtcVideoStreamMgrCallback callback);
    private native int createVideoStream(long nativeHandle, String deviceId);
    private native int destroyVideoStream(long nativeHandle, int streamId);
    private native int setCaptureDevice(long nativeHandle, int streamId, String deviceId);
    private native String getCaptureDevice(long nativeHandle, int streamId);
    private native int startVideo(long nativeHandle, int streamId, ProxyVideoRender renderer, int videoProfile);
    private native int stopVideo(long nativeHandle, int streamId);
    private native int muteVideo(long nativeHandle, int streamId);
    private native int unmuteVideo(long nativeHandle, int streamId);
    private native int subscribeVideo(long nativeHandle, long userId, int streamId, ProxyVideoRender renderer, int videoProfile);
    private native int unsubscribeVideo(long nativeHandle, long userId, int streamId);
    private native int snapshotVideo(long nativeHandle, long userId, int streamId, String filePath, int snapshotFormatType, boolean mirror);

    /**
     * Java-side record of one created stream, read by recovery, setOption and cleanup.
     */
    static class StreamInfo {
        int streamId = 0;
        String deviceId = "";
        String cameraId = "";
        VideoProfileType profile;
        boolean started = false;
        boolean muted = false;
        /**
         * Set when the camera is released in the background and the stream is stopped natively;
         * cleared by a successful restart or by stop bookkeeping.
         */
        boolean restartFlag = false;
        /**
         * Capture filter registered under deviceId; released and set to null when the stream is
         * destroyed.
         */
        CocoCaptureFrameObserver internalFilter = null;
        /**
         * Read by setOption when deciding whether the filter stays enabled after another effect is
         * turned off.
         */
        boolean doFaceBeauty = false;
        boolean doBuiltinTransform = false;
        boolean doExtBrightness = false;

        /**
         * Set by the first built-in or quad transform call on a stream with a filter and not
         * cleared in this class, so each option blocks the other for the record's lifetime.
         */
        boolean useBuiltinTrans = false;
        boolean useQuadTrans = false;
    }

}
