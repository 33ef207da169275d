/*
 * Bridges the app-facing RTC API to a native engine reached through JNI. The constructor loads
 * settings and calls doInitialize, which stores the native handle and builds each feature manager
 * on it. Most API methods pass that handle to a native method and map the returned int with
 * QResult.valueOf, while camera and screen video flow through proxy renders kept by the video
 * stream manager. Native events arrive on this object, are converted from ints to enums, and are
 * relayed to the app callback stored by initialize. Server settings JSON is merged into
 * DocshowSettings, stored, and pushed back to native when anything changed.
 */
package com.welvavia.rtc.impl;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.welvavia.coco.impl.CocoNativeCapturerObserver;
import com.welvavia.coco.impl.GlobalRef;
import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.Constants.AudioDeviceState;
import com.welvavia.rtc.api.Constants.AudioDeviceType;
import com.welvavia.rtc.api.Constants.AudioEqualizationMode;
import com.welvavia.rtc.api.Constants.AudioMixingState;
import com.welvavia.rtc.api.Constants.AudioReverbMode;
import com.welvavia.rtc.api.Constants.DeviceRating;
import com.welvavia.rtc.api.Constants.FailoverState;
import com.welvavia.rtc.api.Constants.MediaProcessorType;
import com.welvavia.rtc.api.Constants.MediaSubscribeResult;
import com.welvavia.rtc.api.Constants.PanoOptionType;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.QuadIndex;
import com.welvavia.rtc.api.Constants.TextureType;
import com.welvavia.rtc.api.Constants.UserLeaveReason;
import com.welvavia.rtc.api.Constants.VideoCaptureState;
import com.welvavia.rtc.api.Constants.VideoDeviceState;
import com.welvavia.rtc.api.Constants.VideoDeviceType;
import com.welvavia.rtc.api.Constants.VideoFrameRateType;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.api.IVideoRender;
import com.welvavia.rtc.api.IVideoRender.ScalingRatio;
import com.welvavia.rtc.api.PanoAnnotationManager;
import com.welvavia.rtc.api.RtcAudioDeviceManager;
import com.welvavia.rtc.api.RtcAudioExProcessor;
import com.welvavia.rtc.api.RtcAudioIndication;
import com.welvavia.rtc.api.RtcAudioMixingMgr;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcEngine.FeedbackInfo;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcEngineConfig;
import com.welvavia.rtc.api.RtcExternalAudioPlayer;
import com.welvavia.rtc.api.RtcExternalAudioRecorder;
import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.RtcNetworkManager;
import com.welvavia.rtc.api.RtcSnapshotVideoOption;
import com.welvavia.rtc.api.RtcVideoConfig;
import com.welvavia.rtc.api.RtcVideoDeviceManager;
import com.welvavia.rtc.api.RtcVideoStreamManager;
import com.welvavia.rtc.api.RtcVideoTextureFilter;
import com.welvavia.rtc.api.RtcVideoTextureFilterConfig;
import com.welvavia.rtc.api.RtcView;
import com.welvavia.rtc.api.RtcWhiteboard;
import com.welvavia.rtc.api.model.BuiltinTransformParams;
import com.welvavia.rtc.api.model.QuadTransformParams;
import com.welvavia.rtc.api.model.RtcAudioLevel;
import com.welvavia.rtc.api.model.RtcAudioProfile;
import com.welvavia.rtc.api.model.VideoBrightnessParams;
import com.welvavia.rtc.impl.RtcEngineConfigImpl.RTCAudioAecType;
import com.welvavia.rtc.video.CocoCaptureFrameObserver;
import com.welvavia.rtc.video.VideoHwHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import video.pano.DefaultVideoDecoderFactory;
import video.pano.DefaultVideoEncoderFactory;
import video.pano.EglBase;
import video.pano.VideoSink;
import video.pano.rtc.audio.AudioDeviceManager;
import video.pano.rtc.base.thread.ThreadUtils;
import video.pano.rtc.base.util.DeviceUuid;
import video.pano.rtc.base.util.NetworkChangeObserver;
import video.pano.rtc.base.util.NetworkChangeReceiver;
import video.pano.rtc.base.util.NetworkUtils;
import video.pano.rtc.base.util.SystemUtils;
import video.pano.rtc.impl.EglSharedContextHelper;
import video.pano.rtc.impl.GestureHandler;
import video.pano.rtc.impl.PLogger;
import video.pano.rtc.impl.screen.PanoScreenCaptureAssistantActivity;
import video.pano.rtc.impl.screen.ScreenPermissionCallback;

/**
 * Besides the public RtcEngine API, the engine is its own listener in several roles: native gets
 * it as the event callback in initialize and as the audio indication in setAudioIndication, the
 * network receiver gets it as observer, and the screen capture helper activity gets it as
 * permission callback.
 */
public class RtcEngineImpl extends RtcEngine
        implements RtcEngineCallbackImpl, AudioDeviceManager.AudioManagerEvents, NetworkChangeObserver, RtcAudioIndication, ScreenPermissionCallback {
    private static final String TAG = "[pano]";

    /**
     * Handle returned by createRtcEngine and passed to every native call and to each manager's
     * constructor; it is zero before doInitialize and after doDestroy, and a rebuild in initialize
     * replaces it.
     */
    private long mNativeHandle;
    /**
     * Set by initNativeLibs only when the panortc library loads; a failed load leaves it false, so
     * the next initNativeLibs call tries again.
     */
    private static boolean sNativeInited;
    /**
     * Holds settings received from the server: parseDocshowSettings merges into it and calls
     * store, and getRtcAndroidConfig reads its codec flags and hands the whole object to native.
     */
    private final DocshowSettings mDocshow;
    /**
     * Created in the constructor but acquired only after a successful join confirm; leaveChannel,
     * onChannelLeaveIndication and doDestroy release it, each checking isHeld first.
     */
    private final WifiManager.WifiLock mWifiLock;
    /**
     * Registered for connectivity broadcasts in each doInitialize and unregistered in doDestroy or
     * before a rebuild in initialize.
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * Registered with native once per doInitialize; setMediaStatsObserver only swaps the app
     * observer on this handler, so changing observers needs no native call. It is stopped last in
     * doDestroy.
     */
    private final RtcMediaStatsHandler mStatsHandler = new RtcMediaStatsHandler();
    /**
     * App callback stored by initialize; each relayed event checks it for null, so events that
     * arrive while it is unset are dropped.
     */
    private RtcEngineCallback mCallback;
    private RtcWhiteboardImpl mWhiteboard;
    private PanoAnnotationMgrImpl mAnnotationMgr;
    private RtcAudioMixingMgrImpl mAudioMixingMgr;
    private RtcNetworkMgrImpl mNetworkMgr;
    private ExternalAudioRecorderImpl mExAudioRecorder;
    private ExternalAudioPlayerImpl mExAudioPlayer;
    private RtcAudioDeviceMgrImpl mAudioDeviceMgr;
    private RtcVideoStreamMgrImpl mVideoStreamMgr;
    private RtcVideoDeviceMgrImpl mVideoDeviceMgr;
    private RtcMessageServiceImpl mRtcMessageService;

    /**
     * One channel config reused for every join; joinChannel overwrites its token, user name, mode,
     * service flags and audio subscription flag before each native join.
     */
    private final RtcChannelConfigImpl mChannelConfig = new RtcChannelConfigImpl();
    /**
     * True only after onChannelJoinConfirm reports OK; leaveChannel, onChannelLeaveIndication and
     * a failed confirm clear it, and joinChannel returns InvalidState while it is set.
     */
    private boolean mChannelJoined = false;
    /**
     * Absolute path of the whiteboard file cache, a mango directory under the chosen cache dir, or
     * null when that directory could not be created; setupWhiteboard skips null.
     */
    private String mCachePath = "";

    /**
     * Whiteboards by id; doInitialize puts the default one under the key default when native
     * whiteboard support exists, and switchWhiteboard adds one per new id. Every entry is closed
     * on leave and destroyed in doDestroy or before a rebuild.
     */
    private Map<String, RtcWhiteboardImpl> mWhiteboardMap;

    /**
     * The user's AEC type, scenario and hardware codec flags, saved at construction and at each
     * rebuild; initialize compares a new config with them to decide whether the native engine must
     * be recreated. Both codec flags are assigned from the same videoCodecHwAcceleration value, so
     * they are always equal.
     */
    private Constants.AudioAecType mUserAudioAecType = Constants.AudioAecType.Default;
    private int mAudioScenario = 0;
    private boolean mUserVideoHwEncoderFlag = false;
    private boolean mUserVideoHwDecoderFlag = false;

    /**
     * Server used by initialize when config.server is null or empty.
     */
    private static final String kPanoServer = "api.pano.video";
    private long mLocalUserId = 0;
    private long mRemoteScreenUserId = 0;
    /**
     * Which camera facing is in use; startVideo sets it, switchCamera flips it, and both use it to
     * find the camera id stored on the default stream.
     */
    private boolean mLocalFrontCamera = true;
    /**
     * One proxy render shared by all remote screen subscriptions: setRemoteScreenRender creates it
     * on first use and swaps its target, subscribeScreen needs it, and unsubscribeScreen drops it.
     */
    private ProxyVideoRender mRemoteScreenRender;
    /**
     * Internal filter for local capture frames, built on the shared EGL context; it carries face
     * beauty, the builtin and quad transforms, brightness and the external texture filter, and
     * setDefaultVideoCapturerFilter attaches it to the default stream.
     */
    private CocoCaptureFrameObserver mCaptureFrameObserver;
    private String mSdkVersion = "";

    /**
     * The internal filter is enabled while any of mDoFaceBeauty, mDoBuiltinTransform or
     * mDoExtBrightness is true. Each setter turns the filter on or off with the other two flags
     * ORed in, so disabling one effect keeps the filter on for the rest.
     */
    private boolean mDoFaceBeauty = false;
    private boolean mDoBuiltinTransform = false;
    private boolean mDoExtBrightness = false;
    /**
     * Record which of the two transform options has been used since the last leave; each blocks
     * the other in setOption, and both reset on leaveChannel and onChannelLeaveIndication.
     */
    private boolean mUseBuiltinTrans = false;
    private boolean mUseQuadTrans = false;
    /**
     * Scaling ratio that a double tap on a remote screen view toggles between FIT and ORIGINAL;
     * the field outlives subscriptions, so the first tap on a new subscription toggles from the
     * last choice.
     */
    private ScalingRatio mPredefinedRatio = ScalingRatio.SCALE_RATIO_FIT;
    /**
     * App listener for audio levels; native is given this engine instead, and onUserAudioLevel
     * forwards to this field.
     */
    private RtcAudioIndication mAudioIndicator;

    public RtcEngineImpl(RtcEngineConfig config) throws  Exception {
        // All later steps use the application context taken from config.context, including
        // receiver registration, the Wi-Fi lock and the native engine.
        Context appContext = config.context.getApplicationContext();

        mNativeHandle = 0;

        // The logger is set up first so every later step can log.
        PLogger.initLogger(appContext);

        // The SDK version is read from native once here and cached; getSdkVersion returns this
        // copy.
        mSdkVersion = nativeGetSdkVersion();

        SystemUtils.checkSelfPermission(appContext);
        // Both GlobalRef classes get the application context; later methods read
        // video.pano.rtc.impl.GlobalRef.applicationContext, so this must happen before any of them
        // run.
        GlobalRef.init(appContext);
        video.pano.rtc.impl.GlobalRef.init(appContext);

        // DocshowSettings must exist before getRtcAndroidConfig, which doInitialize calls below
        // and which reads its hardware codec flags.
        mDocshow = new DocshowSettings(appContext);

        // These values feed getRtcAndroidConfig, so they are set before doInitialize; initialize
        // later compares a new config against them.
        mUserAudioAecType = config.audioAecType;
        mAudioScenario = config.audioScenario;
        mUserVideoHwEncoderFlag = config.videoCodecHwAcceleration;
        mUserVideoHwDecoderFlag = config.videoCodecHwAcceleration;

        // The cache path must be known before doInitialize, because setting up the default
        // whiteboard there passes mCachePath to it.
        setupDefaultCachePath(appContext);
        
        doInitialize(appContext, getRtcAndroidConfig());

        final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // The high-performance Wi-Fi lock is only created here; it is acquired once a join is
        // confirmed.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "PanoRtcWifiLock");

        // Device details from android.os.Build go to a static native method, which takes no engine
        // handle.
        setAndroidInfo(android.os.Build.VERSION.RELEASE,
                android.os.Build.MODEL,
                android.os.Build.MANUFACTURER,
                android.os.Build.BOARD);

    }

    /**
     * Creates the native engine from the Android config and builds every manager on the new
     * handle, replacing those from an earlier call, since initialize reuses this method when
     * rebuilding. The stats handler is registered at once, the default whiteboard and annotation
     * manager are created only when native reports whiteboard support, and the capture observer
     * and stream manager receive the same shared EGL context.
     */
    private void doInitialize(final Context context, RtcAndroidConfig androidConf) {
        mNativeHandle = createRtcEngine(context, androidConf);
        setMediaStatsObserver(mNativeHandle, mStatsHandler);
        // PanoCoursePageFactory keeps its own copy of the handle; doDestroy resets it to 0.
        PanoCoursePageFactory.setNativeHandle(mNativeHandle);
        // A fresh map on each call means whiteboards from a previous engine are no longer
        // reachable by id after a rebuild.
        mWhiteboardMap = new HashMap<String, RtcWhiteboardImpl>();
        // When native has no whiteboard support the map stays empty, no whiteboard or annotation
        // manager is created, and getWhiteboardById returns null for every id.
        if (nativeWhiteboardSupported()) {
            mWhiteboard = new RtcWhiteboardImpl(mNativeHandle, "default");
            setupWhiteboard(mWhiteboard);
            mWhiteboardMap.put("default", mWhiteboard);
            mAnnotationMgr = new PanoAnnotationMgrImpl(mNativeHandle);
        }
        mAudioMixingMgr = new RtcAudioMixingMgrImpl(mNativeHandle);
        mNetworkMgr = new RtcNetworkMgrImpl(mNativeHandle);
        mExAudioRecorder = new ExternalAudioRecorderImpl(mNativeHandle);
        mExAudioPlayer = new ExternalAudioPlayerImpl(mNativeHandle);
        mAudioDeviceMgr = new RtcAudioDeviceMgrImpl(mNativeHandle);
        mVideoStreamMgr = new RtcVideoStreamMgrImpl(mNativeHandle);
        mVideoDeviceMgr = new RtcVideoDeviceMgrImpl(mNativeHandle);
        mRtcMessageService = new RtcMessageServiceImpl(mNativeHandle);

        // Connectivity changes then reach onNetworkChanged, which forwards them to the native
        // engine.
        setupNetworkChangeReceiver(context);

        // The observer is built on the EGL context that getRtcAndroidConfig also gave the codec
        // factories, so capture textures and codecs share one context.
        mCaptureFrameObserver = new CocoCaptureFrameObserver(androidConf.getEglSharedContext());

        mVideoStreamMgr.setEglSharedContext(androidConf.getEglSharedContext());
    }

    /**
     * Tears the engine down in dependency order: the capture filter is detached while the stream
     * manager still exists, the stats observer and whiteboards go before the native engine,
     * renders and the audio device manager are released after it, and the receiver, Wi-Fi lock and
     * stats handler come last. It must be the final call on the instance, since it nulls the
     * managers that most other methods dereference.
     */
    public void doDestroy() {
        setDefaultVideoCapturerFilter(null);

        setMediaStatsObserver(mNativeHandle, null);
        if (mCaptureFrameObserver != null) {
            mCaptureFrameObserver.release();
            mCaptureFrameObserver = null;
        }

        // Each whiteboard is destroyed, not just closed as on leave, and the map is then emptied
        // so getWhiteboardById returns null afterwards.
        for (Iterator<RtcWhiteboardImpl> iterator = mWhiteboardMap.values().iterator(); iterator.hasNext();) {
            iterator.next().destroy();
        }
        mWhiteboardMap.clear();

        destroyRtcEngine(mNativeHandle);
        // The handle is zeroed both in PanoCoursePageFactory and here right after the native
        // engine is destroyed, so neither keeps a stale value.
        PanoCoursePageFactory.setNativeHandle(0);
        mNativeHandle = 0;

        mVideoStreamMgr.removeAllLocalProxyRenders();
        mVideoStreamMgr.removeAllRemoteProxyRenders();
        mAudioDeviceMgr.releaseDeviceManager();

        mWhiteboard = null;
        mAudioMixingMgr = null;

        mNetworkMgr = null;
        mExAudioRecorder = null;
        mExAudioPlayer = null;
        mAudioDeviceMgr = null;
        mVideoStreamMgr = null;
        mVideoDeviceMgr = null;
        mRtcMessageService = null;

        if (mNetworkChangeReceiver != null) {
            video.pano.rtc.impl.GlobalRef.applicationContext.unregisterReceiver(mNetworkChangeReceiver);
        }

        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }

        mStatsHandler.stop();
    }

    /**
     * Registers a NetworkChangeReceiver for ConnectivityManager.CONNECTIVITY_ACTION at priority
     * 100, with this engine as its observer, and keeps it in mNetworkChangeReceiver for later
     * unregistering.
     */
    private void setupNetworkChangeReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(100);
        mNetworkChangeReceiver = new NetworkChangeReceiver(context);
        mNetworkChangeReceiver.setNetworkChangeObserver(this);
        context.registerReceiver(mNetworkChangeReceiver, intentFilter);
    }

    /**
     * Chooses the external cache dir when it exists and WRITE_EXTERNAL_STORAGE is granted,
     * otherwise the internal cache dir, then appends /mango and creates that directory if missing.
     * For an internal cache dir C the result is C/mango; only that last level is created, and when
     * mkdir fails the path becomes null.
     */
    private void setupDefaultCachePath(Context context) {
        File cacheFile = context.getExternalCacheDir();
        if (cacheFile != null) {
            if (PackageManager.PERMISSION_GRANTED != context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
                cacheFile = context.getCacheDir();
            }
        } else {
            cacheFile = context.getCacheDir();
        }
        mCachePath = cacheFile.getAbsolutePath();
        if (mCachePath != null) {
            mCachePath += "/mango";
            File mangoFile = new File(mCachePath);
            boolean exist = mangoFile.exists();
            if (!exist && !mangoFile.mkdir()) {
                PLogger.nw(TAG, "RtcEngine.setupDefaultCachePath mkdir failed");
                mCachePath = null;
            }
        } else {
            PLogger.nw(TAG, "RtcEngine.setupDefaultCachePath get path failed");
        }
    }

    /**
     * Gives the whiteboard the cache path, or logs a warning and leaves it unset when the cache
     * directory could not be created.
     */
    private void setupWhiteboard(RtcWhiteboardImpl whiteboard) {
        if (mCachePath != null) {
            whiteboard.setFileCachePath(mCachePath);
        } else {
            PLogger.nw(TAG, "RtcEngine.setupWhiteboard cache path is null");
        }
    }

    /**
     * The JSON string goes to native unchanged; nothing parses it on this side.
     */
    @Override
    public QResult setParameters(final String json) {
        final int code = setParameters(mNativeHandle, json);
        return QResult.valueOf(code);
    }

    /**
     * Local and remote camera renders are kept by the stream manager under the default stream id.
     */
    @Override
    public QResult setLocalVideoRender(IVideoRender render) {
        return mVideoStreamMgr.setLocalVideoRender(Constants.kDefaultVideoStreamId, render);
    }

    @Override
    public QResult setRemoteVideoRender(long userId, IVideoRender render) {
        return mVideoStreamMgr.setRemoteVideoRender(userId, Constants.kDefaultVideoStreamId, render);
    }

    /**
     * Screen share uses one shared proxy render instead of per-user renders: the first call
     * creates it, and later calls detach the touch listener from an old RtcView target so gestures
     * stop reaching it before the proxy points at the new render. Both render and proxy are forced
     * to SCALE_ASPECT_ADJUST; a null render clears the target but keeps the proxy. This must run
     * before subscribeScreen, which returns InvalidState while no proxy exists.
     */
    @Override
    public QResult setRemoteScreenRender(long userId, IVideoRender render) {
        PLogger.i(TAG, "RtcEngine.setRemoteScreenRender, userId=" + userId + ", render=" + render);
        if (mRemoteScreenRender == null) {
            mRemoteScreenRender = mVideoStreamMgr.createProxyRender();
        } else {
            VideoSink oldTarget = mRemoteScreenRender.getTarget();
            if (oldTarget instanceof RtcView) {
                ((RtcView) oldTarget).setRtcTouchListener(null);
            }
        }
        if (render != null) {
            render.setScalingType(IVideoRender.ScalingType.SCALE_ASPECT_ADJUST);
        }
        mRemoteScreenRender.setTarget(render);
        mRemoteScreenRender.setScalingType(IVideoRender.ScalingType.SCALE_ASPECT_ADJUST);
        mRemoteScreenUserId = userId;
        return QResult.OK;
    }

    /**
     * Rebuilds the native engine only when the audio scenario, the AEC type or the hardware codec
     * flag differs from the values saved at construction or the last rebuild; otherwise the
     * existing engine is reused. For example, an engine built with scenario 0 is recreated when
     * initialize gets scenario 1 with the same AEC and codec settings. It then reports the network
     * type, stores the app callback and runs the native init with this engine as callback.
     */
    public QResult initialize(RtcEngineConfig config) {
        boolean recreate = false;
        if (config.audioScenario != mAudioScenario) {
            recreate = true;
        } else if (config.audioAecType != mUserAudioAecType) {
            recreate = true;
        } else if (config.videoCodecHwAcceleration != mUserVideoHwEncoderFlag ||
                config.videoCodecHwAcceleration != mUserVideoHwDecoderFlag) {
            recreate = true;
        }
        if (recreate) {
            // The old capture filter, whiteboards and network receiver go as in doDestroy, then
            // the native engine is destroyed. doInitialize builds a new handle and new managers,
            // and the old manager objects are replaced.
            setDefaultVideoCapturerFilter(null);
            mCaptureFrameObserver.release();
            for (Iterator<RtcWhiteboardImpl> iterator = mWhiteboardMap.values().iterator(); iterator.hasNext();) {
                iterator.next().destroy();
            }
            video.pano.rtc.impl.GlobalRef.applicationContext.unregisterReceiver(mNetworkChangeReceiver);
            destroyRtcEngine(mNativeHandle);
            mUserAudioAecType = config.audioAecType;
            mAudioScenario = config.audioScenario;
            mUserVideoHwEncoderFlag = config.videoCodecHwAcceleration;
            mUserVideoHwDecoderFlag = config.videoCodecHwAcceleration;
            Context context = config.context.getApplicationContext();
            doInitialize(context, getRtcAndroidConfig());
        }
        // The current connectivity type is pushed to native before init; joinChannel repeats this
        // before each join.
        int networkType = NetworkUtils.getConnectivityStatus(video.pano.rtc.impl.GlobalRef.applicationContext).getValue();
        updateNetworkType(networkType);

        String server = config.server;
        // Use default pano server if server is null or empty.
        if (server == null || server.isEmpty()) {
            server = kPanoServer;
        }
        // The native init config takes the user's codec flags as given; server overrides of those
        // flags act only through the Android config built by getRtcAndroidConfig.
        RtcEngineConfigImpl rtcConfig = new RtcEngineConfigImpl();
        rtcConfig.setAppId(config.appId);
        rtcConfig.setServerURI(server);
        rtcConfig.setVideoHWEncode(mUserVideoHwEncoderFlag);
        rtcConfig.setVideoHWDecode(mUserVideoHwDecoderFlag);
        // The public AEC enum is converted to the impl enum, with Default and any unlisted value
        // mapping to kAudioAecDefault.
        rtcConfig.setAudioAecType(toRTCAudioAecType(mUserAudioAecType).getValue());
        rtcConfig.setAudioScenario(config.audioScenario);

        // The callback is stored before the native init so any event from then on has a target.
        mCallback = config.callback;

        final int code = initRtcEngine(mNativeHandle, rtcConfig, this);
        return QResult.valueOf(code);
    }

    /**
     * Checks in order that token and channel id are non-empty, that the user name has no path
     * separators, and that no join is confirmed yet; each failure returns without touching native.
     * The caller's config must be non-null, since its user name is read during these checks. On
     * success the values are copied into mChannelConfig, the network type is refreshed and
     * doJoinChannel performs the native join.
     */
    @Override
    public QResult joinChannel(String token, String channelId, long userId, RtcChannelConfig config) {
        PLogger.initLogger(video.pano.rtc.impl.GlobalRef.applicationContext);

        if (token != null && !token.isEmpty() && channelId != null && !channelId.isEmpty()) {
            channelId = channelId.trim();
        } else {
            PLogger.e(TAG, "RtcEngine.joinChannel, token/channelId is empty");
            return QResult.InvalidArgs;
        }

        // Reject user names containing path separators
        if ((null != config.userName) &&
                (config.userName.contains("/") || config.userName.contains("\\"))) {
            PLogger.e(TAG, "RtcEngine.joinChannel, invalid userName: " + config.userName);
            return QResult.InvalidArgs;
        }

        // The flag is only set once native confirms the join, so this rejects a second join only
        // after the first has been confirmed.
        if (mChannelJoined) {
            PLogger.e(TAG, "RtcEngine.joinChannel, InvalidState, channelId: " + channelId);
            return QResult.InvalidState;
        }

        PLogger.i(TAG, "joinChannel, manu=" + android.os.Build.MANUFACTURER +
                ", model=" + android.os.Build.MODEL +
                ", product=" + android.os.Build.PRODUCT +
                ", board=" + android.os.Build.BOARD +
                ", sdkver=" + android.os.Build.VERSION.SDK_INT +
                ", relver=" + android.os.Build.VERSION.RELEASE);

        mLocalUserId = userId;
        mChannelConfig.setToken(token);
        mChannelConfig.setUserName(config.userName);
        mChannelConfig.setMode_1v1(config.mode_1v1);
        mChannelConfig.setServiceFlags(config.serviceFlags);
        mChannelConfig.setSubscribeAudioAll(config.subscribeAudioAll);

        int networkType = NetworkUtils.getConnectivityStatus(video.pano.rtc.impl.GlobalRef.applicationContext).getValue();
        updateNetworkType(networkType);

        return doJoinChannel(channelId, userId);
    }

    /**
     * Whiteboards are closed, not destroyed, so the same instances stay in the map for the next
     * session. The transform exclusivity flags reset so either transform option can be chosen
     * again, while the effect flags themselves are kept. Manager fields are null-checked, and the
     * join flag and Wi-Fi lock are cleared whatever native returns.
     */
    @Override
    public QResult leaveChannel() {
        for (Iterator<RtcWhiteboardImpl> iterator = mWhiteboardMap.values().iterator(); iterator.hasNext();) {
            iterator.next().close();
        }
        final int code = leaveChannel(mNativeHandle);
        mUseBuiltinTrans = false;
        mUseQuadTrans = false;

        if (mVideoStreamMgr != null) {
            mVideoStreamMgr.clearForLeave();
        }
        if (mAudioDeviceMgr != null) {
            mAudioDeviceMgr.stop();
        }

        mChannelJoined = false;
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }

        return QResult.valueOf(code);
    }

    @Override
    public QResult startAudio() {
        final int code = startAudio(mNativeHandle);
        return QResult.valueOf(code);
    }

    @Override
    public QResult stopAudio() {
        final int code = stopAudio(mNativeHandle);
        return QResult.valueOf(code);
    }

    /**
     * Needs a local proxy render for the default stream; without one it returns InvalidState
     * before any native call, and a call off the UI thread only logs a warning. The facing flag is
     * stored before the native call, so it changes even when the start fails. On OK the camera id
     * and profile are recorded on the default stream.
     */
    @Override
    public QResult startVideo(VideoProfileType profile, boolean front) {
        mLocalFrontCamera = front;

        ProxyVideoRender render = mVideoStreamMgr.getLocalProxyRender(Constants.kDefaultVideoStreamId);
        if (render != null) {
            if (!ThreadUtils.runningOnUiThread()) {
                PLogger.w(TAG, "RtcEngine.startVideo, not on main thread");
            }
            final int code = startVideo(mNativeHandle, render, profile.getValue(), front);
            if (code == QResult.OK.getValue()) {
                RtcVideoStreamMgrImpl.StreamInfo streamInfo = mVideoStreamMgr.getStream(Constants.kDefaultVideoStreamId);
                if (streamInfo != null) {
                    streamInfo.cameraId = getCameraId(front);
                    mVideoStreamMgr.onLocalVideoStreamStarted(streamInfo.streamId, profile);
                }
                // The capture filter is attached only after a successful start; doJoinChannel
                // attaches it too, and switchCamera attaches it again.
                setDefaultVideoCapturerFilter(mCaptureFrameObserver);
            }
            return QResult.valueOf(code);
        }
        return  QResult.InvalidState;
    }

    /**
     * Screen capture starts asynchronously: this engine is put in a static field as permission
     * callback and a helper activity is launched, so OK only means the activity started. The
     * native capture starts in onScreenPermissionRequest, and a denial reaches the app as
     * AuthFailed through onScreenStartResult. FLAG_ACTIVITY_NEW_TASK is required because the
     * activity is started from the application context rather than from an activity.
     */
    @Override
    public QResult startScreen() {
        PanoScreenCaptureAssistantActivity.mScreenPermissionCallback = this;
        Intent intent = new Intent(video.pano.rtc.impl.GlobalRef.applicationContext,
                PanoScreenCaptureAssistantActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            video.pano.rtc.impl.GlobalRef.applicationContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            return QResult.Fatal;
        }
        return QResult.OK;
    }

    @Override
    public QResult stopScreen() {
        final int code = stopScreen(mNativeHandle);
        return QResult.valueOf(code);
    }

    /**
     * Applies the source mirror setting to the local proxy render, which must already exist, then
     * delegates to the profile-based startVideo with config.profileType.
     */
    @Override
    public QResult startVideo(boolean front, RtcVideoConfig config) {

        ProxyVideoRender render = mVideoStreamMgr.getLocalProxyRender(Constants.kDefaultVideoStreamId);
        render.setDeviceMirror(config.sourceMirror);

        return startVideo(config.profileType, front);
    }

    /**
     * The native result is returned, but the local proxy render is removed and the stream marked
     * stopped whatever native reports.
     */
    @Override
    public QResult stopVideo() {
        final int code = stopVideo(mNativeHandle);
        final QResult result = QResult.valueOf(code);

        mVideoStreamMgr.removeLocalProxyRender(Constants.kDefaultVideoStreamId);
        mVideoStreamMgr.onLocalVideoStreamStopped(Constants.kDefaultVideoStreamId);

        return result;
    }

    /**
     * Same render requirement and thread warning as startVideo, but no stream state is updated and
     * no capture filter is attached.
     */
    @Override
    public QResult startPreview(VideoProfileType profile, boolean front) {
        ProxyVideoRender render = mVideoStreamMgr.getLocalProxyRender(Constants.kDefaultVideoStreamId);
        if (render != null) {
            if (!ThreadUtils.runningOnUiThread()) {
                PLogger.w(TAG, "RtcEngine.startPreview, not on main thread");
            }
            final int code = startPreview(mNativeHandle, render, profile.getValue(), front);
            return QResult.valueOf(code);
        }
        return QResult.InvalidState;
    }

    /**
     * The facing flag flips before the native call, so it changes even when the switch fails. The
     * default stream's camera id is then refreshed and the capture filter attached again for the
     * stream's capture device.
     */
    @Override
    public QResult switchCamera() {
        mLocalFrontCamera = !mLocalFrontCamera;
        final int code = switchCamera(mNativeHandle);
        QResult result = QResult.valueOf(code);
        PLogger.i(TAG, "RtcEngine.switchCamera, front=" + mLocalFrontCamera + ", ret=" + result);

        RtcVideoStreamMgrImpl.StreamInfo streamInfo = mVideoStreamMgr.getStream(Constants.kDefaultVideoStreamId);
        if (streamInfo != null) {
            streamInfo.cameraId = getCameraId(mLocalFrontCamera);
        }

        setDefaultVideoCapturerFilter(mCaptureFrameObserver);
        return result;
    }

    @Override
    public QResult stopPreview() {
        final int code = stopPreview(mNativeHandle);
        QResult result = QResult.valueOf(code);

        // Remove proxy render if no video started
        RtcVideoStreamMgrImpl.StreamInfo streamInfo = mVideoStreamMgr.getStream(Constants.kDefaultVideoStreamId);
        // When camera video was also started the render is kept, since the running video stream
        // still uses it.
        if (streamInfo != null && !streamInfo.started) {
            mVideoStreamMgr.removeLocalProxyRender(Constants.kDefaultVideoStreamId);
        }
        return result;
    }

    @Override
    public QResult subscribeAudio(long userId) {
        final int code = subscribeAudio(mNativeHandle, userId);
        return QResult.valueOf(code);
    }

    @Override
    public QResult unsubscribeAudio(long userId) {
        final int code = unsubscribeAudio(mNativeHandle, userId);
        return QResult.valueOf(code);
    }

    /**
     * The remote proxy render for the user's default stream is looked up from the stream manager
     * and handed to native with the profile; a call off the UI thread only logs a warning.
     */
    @Override
    public QResult subscribeVideo(long userId, VideoProfileType profile) {
        if (!ThreadUtils.runningOnUiThread()) {
            PLogger.w(TAG, "RtcEngine.subscribeVideo, not on main thread, userId=" + userId);
        }
        ProxyVideoRender render = mVideoStreamMgr.getRemoteProxyRender(userId, Constants.kDefaultVideoStreamId);
        final int code = subscribeVideo(mNativeHandle, userId, render, profile.getValue());
        return QResult.valueOf(code);
    }

    /**
     * The remote proxy render is removed whatever native returns.
     */
    @Override
    public QResult unsubscribeVideo(long userId) {
        final int code = unsubscribeVideo(mNativeHandle, userId);
        QResult result = QResult.valueOf(code);

        mVideoStreamMgr.removeRemoteProxyRender(userId, Constants.kDefaultVideoStreamId);

        return result;
    }

    @Override
    public QResult muteAudio() {
        final int code = muteAudio(mNativeHandle);
        return QResult.valueOf(code);
    }

    @Override
    public QResult unmuteAudio() {
        final int code = unmuteAudio(mNativeHandle);
        return QResult.valueOf(code);
    }

    /**
     * The stream manager records the mute only when native returns OK.
     */
    @Override
    public QResult muteVideo() {
        final int code = muteVideo(mNativeHandle);
        QResult result = QResult.valueOf(code);
        if (result == QResult.OK) {
            mVideoStreamMgr.onLocalVideoStreamMuteState(Constants.kDefaultVideoStreamId, true);
        }
        return result;
    }

    @Override
    public QResult unmuteVideo() {
        final int code = unmuteVideo(mNativeHandle);
        QResult result = QResult.valueOf(code);

        mVideoStreamMgr.onLocalVideoStreamMuteState(Constants.kDefaultVideoStreamId, false);

        return result;
    }

    /**
     * Needs the proxy from setRemoteScreenRender, else InvalidState. After a successful native
     * subscribe, a target that is an RtcView gets touch gestures through a new GestureHandler;
     * other targets get none.
     */
    @Override
    public QResult subscribeScreen(long userId) {
        if (mRemoteScreenRender == null) {
            PLogger.w(TAG, "RtcEngine.subscribeScreen, render is not set, userId=" + userId);
            return QResult.InvalidState;
        }
        if (!ThreadUtils.runningOnUiThread()) {
            PLogger.w(TAG, "RtcEngine.subscribeScreen, not on main thread, userId=" + userId);
        }
        final int code = subscribeScreen(mNativeHandle, userId, mRemoteScreenRender);
        QResult result = QResult.valueOf(code);
        if (code == QResult.OK.getValue()) {
            VideoSink render = mRemoteScreenRender.getTarget();
            if (render instanceof RtcView) {
                RtcView view = (RtcView) render;

                // Double tap toggles fit/original size, drag moves and pinch zooms the view
                GestureHandler.Callback callback = new GestureHandler.Callback() {
                    @Override
                    public void onDoubleClicked(float x,float y) {
                        // Each double tap flips between FIT and ORIGINAL and redraws; starting
                        // from FIT, the first tap shows ORIGINAL and the second FIT again.
                        if (mPredefinedRatio == ScalingRatio.SCALE_RATIO_FIT) {
                            mPredefinedRatio = ScalingRatio.SCALE_RATIO_ORIGINAL;
                        } else {
                            mPredefinedRatio = ScalingRatio.SCALE_RATIO_FIT;
                        }
                        view.setScalingRatio(mPredefinedRatio);
                        view.redrawFrame();
                    }

                    @Override
                    public void onMove(float x, float y, float distanceX, float distanceY, float velocityX, float velocityY) {
                        // Distances are truncated toward zero before moving the view, so a drag of
                        // 2.9 pixels moves by 2 and one of -2.9 by -2.
                        view.setMovingDistance((int)distanceX, (int)distanceY);
                        view.redrawFrame();
                    }

                    @Override
                    public void onScale(float scaleFactor, float focusX, float focusY, float currentSpanX, float currentSpanY) {
                        // The pinch scale factor stays a float while the focus point is truncated
                        // to whole pixels.
                        view.setScalingRatioWithFocus(scaleFactor, (int)focusX, (int)focusY);
                        view.redrawFrame();
                    }
                };

                // A new handler is made for each successful subscribe; setting the listener
                // replaces the previous one on the view.
                final GestureHandler gestHand = new GestureHandler(video.pano.rtc.impl.GlobalRef.applicationContext, callback);

                view.setRtcTouchListener((v, event) -> gestHand.handleEvent(event));
            }
        }

        return result;
    }

    /**
     * The touch listener comes off the RtcView before the native unsubscribe, and the shared proxy
     * is dropped whatever native returns, so setRemoteScreenRender must run again before the next
     * subscribeScreen.
     */
    @Override
    public QResult unsubscribeScreen(long userId) {
        if (mRemoteScreenRender != null) {
            VideoSink render = mRemoteScreenRender.getTarget();
            if (render instanceof RtcView) {
                ((RtcView) render).setRtcTouchListener(null);
            }
        }
        final int code = unsubscribeScreen(mNativeHandle, userId);
        QResult result = QResult.valueOf(code);

        mRemoteScreenRender = null;
        return result;
    }

    /**
     * The loudspeaker, microphone, volume and level methods below delegate to the audio device
     * manager built by the last doInitialize.
     */
    @Override
    public QResult setLoudspeakerStatus(boolean enable) {
        return mAudioDeviceMgr.setLoudspeakerStatus(enable);
    }

    @Override
    public boolean isLoudspeakerOn() {
        return mAudioDeviceMgr.isLoudspeakerOn();
    }

    @Override
    public QResult setMicrophoneMuteStatus(boolean enable) {
        return mAudioDeviceMgr.setMicrophoneMuteStatus(enable);
    }

    @Override
    public QResult setRecordDeviceVolume(int volume) {
        return mAudioDeviceMgr.setRecordDeviceVolume(volume);
    }

    @Override
    public int getRecordDeviceVolume() {
        return mAudioDeviceMgr.getRecordDeviceVolume();
    }

    @Override
    public QResult setPlayoutDeviceVolume(int volume) {
        return mAudioDeviceMgr.setPlayoutDeviceVolume(volume);
    }

    @Override
    public int getPlayoutDeviceVolume() {
        return mAudioDeviceMgr.getPlayoutDeviceVolume();
    }

    @Override
    public int getRecordingLevel() {
        return mAudioDeviceMgr.getRecordingLevel();
    }

    @Override
    public int getPlayoutLevel() {
        return mAudioDeviceMgr.getPlayoutLevel();
    }

    /**
     * Only the handler's app observer changes; the handler itself stays registered with native,
     * and the result is always OK.
     */
    @Override
    public QResult setMediaStatsObserver(RtcMediaStatsObserver observer) {
        mStatsHandler.setMediaStatsObserver(observer);
        return QResult.OK;
    }

    /**
     * Native is given this engine, not the app's indicator, and onUserAudioLevel relays levels to
     * mAudioIndicator; a null indicator unregisters at native. The field is updated whatever
     * native returns.
     */
    @Override
    public QResult setAudioIndication(RtcAudioIndication indicator) {
        RtcAudioIndication indication = indicator != null ? this : null;
        final int code = setAudioIndication(mNativeHandle, indication);
        QResult result = QResult.valueOf(code);
        mAudioIndicator = indicator;
        return result;
    }

    /**
     * Returns Failed when there is no capture observer or when the state already matches, so
     * enabling twice fails the second time. Turning beauty off while brightness or a transform is
     * active keeps the internal filter on, and the beauty flag changes only after the filter call
     * returns OK.
     */
    @Override
    public QResult setFaceBeautify(boolean enable) {
        if (mCaptureFrameObserver == null || enable == mDoFaceBeauty) {
            return QResult.Failed;
        }
        // The internal filter stays on while face beauty, the builtin transform or brightness needs it.
        QResult result = mCaptureFrameObserver.enableInternalFilter(enable || mDoBuiltinTransform || mDoExtBrightness);
        if (result != QResult.OK) {
            return result;
        }
        mCaptureFrameObserver.setDoFaceBeauty(enable);
        mDoFaceBeauty = enable;
        return result;
    }

    /**
     * The intensity reaches the observer only while face beauty is on; a value set while it is off
     * is not kept, yet OK is returned.
     */
    @Override
    public QResult setFaceBeautifyIntensity(float intensity) {
        if (mCaptureFrameObserver != null && mDoFaceBeauty) {
            mCaptureFrameObserver.setBeautifyIntensity(intensity);
        }
        return QResult.OK;
    }

    /**
     * A texture preprocessor needs an RtcVideoTextureFilter together with an
     * RtcVideoTextureFilterConfig, and a null processor cancels it with Texture2D and no YUV. The
     * three audio processor types pass an RtcAudioExProcessor, or null to clear, to native under
     * the type's value. Any other combination returns Failed.
     */
    @Override
    public QResult setMediaProcessor(MediaProcessorType type, Object processor, Object params) {
        PLogger.ni(TAG, "setMediaProcessor, type=" + type + ", processor=" + processor);
        switch (type) {
            case VideoTexturePreprocessor: {
                // Set external capturer video frame filter
                if (processor instanceof RtcVideoTextureFilter &&
                        params instanceof RtcVideoTextureFilterConfig) {
                    RtcVideoTextureFilter externalFilter = (RtcVideoTextureFilter)processor;
                    RtcVideoTextureFilterConfig config = (RtcVideoTextureFilterConfig)params;
                    return setExternalVideoCapturerFilter(externalFilter, config.textureType, config.withYuv);
                } else if (processor == null) { // Cancel external capturer video filter
                    return setExternalVideoCapturerFilter(null, TextureType.Texture2D, false);
                }
            }
            break;
            case AudioCaptureExProcessor:
            case AudioCaptureExEffectProcessor:
            case AudioRenderExProcessor: {
                if (processor instanceof RtcAudioExProcessor) {
                    final int code = setMediaProcessor(mNativeHandle, type.getValue(), (RtcAudioExProcessor)processor);
                    return QResult.valueOf(code);
                } else if (processor == null) {
                    final int code = setMediaProcessor(mNativeHandle, type.getValue(), null);
                    return QResult.valueOf(code);
                }
            }
            break;
            default:
                break;
        }
        return QResult.Failed;
    }

    /**
     * Dispatches by option type; when the option object has the wrong class for an explicit case,
     * the switch breaks and InvalidArgs is returned. The builtin and quad transforms exclude each
     * other until the next leave. Option types without their own case go to native as a bool or
     * int option keyed by the type's value.
     */
    @Override
    public QResult setOption(PanoOptionType type, Object option) {
        QResult result = QResult.InvalidArgs;
        switch (type) {
        case PanoOptionBuiltinTransform:
        {
            // Once a quad transform has been used in this session, builtin transform calls are
            // refused with InvalidArgs.
            if (mUseQuadTrans) {
                PLogger.nw(TAG, "VideoQuadTransform is used already.");
                return result;
            } 

            if (option instanceof BuiltinTransformParams) {
                if (mCaptureFrameObserver != null) {
                    BuiltinTransformParams args = (BuiltinTransformParams)option;
                    boolean newTrans = args.enable;
                    // The filter state changes only when the enable flag differs from the current
                    // one; a failed filter call returns its result with the flag unchanged.
                    if (newTrans != mDoBuiltinTransform) {
                        // The internal filter stays on while this transform, face beauty or
                        // brightness needs it.
                        result = mCaptureFrameObserver.enableInternalFilter(newTrans || mDoFaceBeauty || mDoExtBrightness);
                        if (result != QResult.OK) {
                            return result;
                        }
                        mCaptureFrameObserver.setDoBuiltinTransform(newTrans);
                        mDoBuiltinTransform = newTrans;
                    }
                    // Parameters are sent whenever the transform is active, including repeated
                    // calls with the same enable flag.
                    if (mDoBuiltinTransform) {
                        boolean bReset = args.bReset;
                        float fXScaling = args.xScaling;
                        float fYScaling = args.yScaling;
                        float fXRotation = args.xRotation;
                        float fYRotation = args.yRotation;
                        float fZRotation = args.zRotation;
                        float fXPrjAngle = args.xProjection;
                        float fYPrjAngle = args.yProjection;
                        mCaptureFrameObserver.setBuiltinTransformParameters(
                                bReset, fXScaling, fYScaling,
                                fXRotation, fYRotation, fZRotation,
                                fXPrjAngle, fYPrjAngle);
                    }
                    // Set after any accepted call, even one that disables the transform, so quad
                    // transforms stay blocked until leave.
                    mUseBuiltinTrans = true;
                }
                return QResult.OK;
            }
        }
        break;
        case EnablePanoAudioProfile:
        {
            if (option instanceof RtcAudioProfile) {
                RtcAudioProfile profile = (RtcAudioProfile)option;
                // Sample rate, channel and quality enums go to native as their int values.
                final int code = setAudioProfile(mNativeHandle,
                                                 profile.sampleRate.getValue(),
                                                 profile.channel.getValue(),
                                                 profile.profileQuality.getValue());
                return QResult.valueOf(code);
            }
        }
        break;
        case VideoQuadTransform:
        {
            // The converse check: after a builtin transform has been used, quad transform calls
            // get InvalidArgs.
            if (mUseBuiltinTrans) {
                PLogger.nw(TAG, "PanoOptionBuiltinTransform is used already.");
                return result;
            }

            if (option instanceof QuadTransformParams) {
                if (mCaptureFrameObserver != null) {
                    QuadTransformParams args = (QuadTransformParams)option;
                    boolean newTrans = args.enable;
                    // The quad transform shares mDoBuiltinTransform and setDoBuiltinTransform with
                    // the builtin transform, so both drive the same filter state and the same
                    // filter rule applies.
                    if (newTrans != mDoBuiltinTransform) {
                        result = mCaptureFrameObserver.enableInternalFilter(newTrans || mDoFaceBeauty || mDoExtBrightness);
                        if (result != QResult.OK) {
                            return result;
                        }
                        mCaptureFrameObserver.setDoBuiltinTransform(newTrans);
                        mDoBuiltinTransform = newTrans;
                    }
                    if (mDoBuiltinTransform) {
                        boolean bReset = args.bReset;
                        boolean bMirror = args.bMirror;
                        // Only the corner named by args.index receives the deltas; the other three
                        // stay 0. For index TopRight with xDeltaAxis 5 and yDeltaAxis -2, fTRXAxis
                        // is 5, fTRYAxis is -2 and the other six are 0; an index matching no
                        // corner sends all zeros.
                        float fTLXAxis = 0;
                        float fTLYAxis = 0;
                        float fTRXAxis = 0;
                        float fTRYAxis = 0;
                        float fBLXAxis = 0;
                        float fBLYAxis = 0;
                        float fBRXAxis = 0;
                        float fBRYAxis = 0;
                        if (args.index.getValue() == QuadIndex.TopLeft.getValue()) {
                            fTLXAxis = args.xDeltaAxis;
                            fTLYAxis = args.yDeltaAxis;
                        } else if (args.index.getValue() == QuadIndex.TopRight.getValue()) {
                            fTRXAxis = args.xDeltaAxis;
                            fTRYAxis = args.yDeltaAxis;
                        } else if (args.index.getValue() == QuadIndex.BottomLeft.getValue()) {
                            fBLXAxis = args.xDeltaAxis;
                            fBLYAxis = args.yDeltaAxis;
                        } else if (args.index.getValue() == QuadIndex.BottomRight.getValue()) {
                            fBRXAxis = args.xDeltaAxis;
                            fBRYAxis = args.yDeltaAxis;
                        }



                        mCaptureFrameObserver.setBuiltinTransformParameters(
                                bReset, bMirror,
                                fTLXAxis, fTLYAxis, fTRXAxis, fTRYAxis,
                                fBLXAxis, fBLYAxis, fBRXAxis, fBRYAxis);

                    }
                    mUseQuadTrans = true;
                }
                return QResult.OK;
            }
        }
        break;
        // The four audio enum options below are sent as int options keyed by their own option
        // type, carrying the enum's int value.
        case AudioPreProcessMode:
        {
            if (option instanceof Constants.AudioPreProcessModeOption) {
                Constants.AudioPreProcessModeOption preProcessMode = (Constants.AudioPreProcessModeOption)option;
                final int code = setIntOption(mNativeHandle, PanoOptionType.AudioPreProcessMode.getValue(), preProcessMode.getValue());
                return QResult.valueOf(code);
            }
        }
        break;

        case AudioNoiseSuppressionLevel:
        {
            if (option instanceof Constants.AudioNoiseSuppressionLevelOption) {
                Constants.AudioNoiseSuppressionLevelOption nsLevel = (Constants.AudioNoiseSuppressionLevelOption)option;
                final int code = setIntOption(mNativeHandle, PanoOptionType.AudioNoiseSuppressionLevel.getValue(), nsLevel.getValue());
                return QResult.valueOf(code);
            }
        }
        break;

        case AudioAutoGainControl:
        {
            if (option instanceof Constants.AudioAutoGainControlOption) {
                Constants.AudioAutoGainControlOption agcOption = (Constants.AudioAutoGainControlOption)option;
                final int code = setIntOption(mNativeHandle, PanoOptionType.AudioAutoGainControl.getValue(), agcOption.getValue());
                return QResult.valueOf(code);
            }
        }
        break;

        case AudioVoiceChangerMode:
        {
            if (option instanceof Constants.AudioVoiceChangerOption) {
                Constants.AudioVoiceChangerOption changer = (Constants.AudioVoiceChangerOption)option;
                final int code = setIntOption(mNativeHandle, PanoOptionType.AudioVoiceChangerMode.getValue(), changer.getValue());
                return QResult.valueOf(code);
            }
        }
        break;

        case ScreenOptimization:
        {
            // Only a Boolean is accepted here; any other object breaks out to InvalidArgs.
            if (option instanceof Boolean) {
                boolean flag = (Boolean)option;
                final int code = setBoolOption(mNativeHandle, PanoOptionType.ScreenOptimization.getValue(), flag);
                return QResult.valueOf(code);
            }
        }
        break;

        case VideoBrightnessAdjuster:
        {
            if (option instanceof VideoBrightnessParams) {
                // Without a capture observer the switch breaks and InvalidArgs is returned.
                if (mCaptureFrameObserver != null) {
                    VideoBrightnessParams params = (VideoBrightnessParams)option;
                    boolean newExtBrightness = params.enable;
                    if (newExtBrightness != mDoExtBrightness) {
                        result = mCaptureFrameObserver.enableInternalFilter(newExtBrightness || mDoFaceBeauty || mDoBuiltinTransform);
                        if (result != QResult.OK) {
                            return result;
                        }
                        mCaptureFrameObserver.setDoExtBrightness(newExtBrightness);
                        mDoExtBrightness = newExtBrightness;
                    }
                    if (mDoExtBrightness) {
                        // Brightness and smoothness are pushed on every call while the adjuster is
                        // on; while it is off they are ignored.
                        mCaptureFrameObserver.setBrightness(params.brightness);
                        mCaptureFrameObserver.setSmoothness(params.smoothness);
                    }
                    return QResult.OK;
                }
            }
        }
        break;

        default:
        {
            // For example, setAudioEarMonitoring(true) arrives here with EnableAudioEarMonitoring
            // and a Boolean, so it becomes a bool option keyed by that type's value; an option
            // that is neither Boolean nor Integer gets NotImplemented.
            if (option instanceof Boolean) {
                boolean flag = (Boolean)option;
                final int code = setBoolOption(mNativeHandle, type.getValue(), flag);
                return QResult.valueOf(code);
            } else if (option instanceof Integer) {
                int value = (Integer)option;
                final int code = setIntOption(mNativeHandle, type.getValue(), value);
                return QResult.valueOf(code);
            } else {
                return QResult.NotImplemented;
            }
        }
        }

        // Reached only when an explicit case broke out because the option had the wrong class or,
        // for brightness, no observer existed, so result still holds InvalidArgs.
        return result;
    }

    /**
     * Format and mirror go to native; completion is reported later through
     * onVideoSnapshotCompleted.
     */
    @Override
    public QResult snapshotVideo(String filePath, long userId, RtcSnapshotVideoOption option) {
        int code = snapshotVideo(mNativeHandle, filePath, userId, option.format.getValue(), option.mirror);
        return QResult.valueOf(code);
    }

    @Override
    public QResult startAudioDump(long timeoutMS) {
        // We need to get an appropriate dir which is accessible to application,
        // then the native sdk could dump file into this dir.
        Context context = video.pano.rtc.impl.GlobalRef.applicationContext;
        // Uses the external files dir named data when it exists and WRITE_EXTERNAL_STORAGE is
        // granted, otherwise the private app dir named data; the dump file name is the same on
        // every call.
        File fileDir = context.getExternalFilesDir("data");
        if (fileDir != null) {
            if (PackageManager.PERMISSION_GRANTED != context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
                fileDir = context.getDir("data", Context.MODE_PRIVATE);
            }
        } else {
            fileDir = context.getDir("data", Context.MODE_PRIVATE);
        }

        String dumpFile = fileDir.getAbsolutePath() + "/pano_audio.dump";
        final int code = startAudioDump(mNativeHandle, dumpFile, timeoutMS);
        return QResult.valueOf(code);
    }

    @Override
    public QResult stopAudioDump() {
        final int code = stopAudioDump(mNativeHandle);
        return QResult.valueOf(code);
    }

    @Override
    public QResult setAudioEqualization(AudioEqualizationMode mode) {
        int typeValue = mode.getValue();
        final int code = setAudioEqualization(mNativeHandle, typeValue);
        return QResult.valueOf(code);
    }

    @Override
    public QResult setAudioReverb(AudioReverbMode mode) {
        int typeValue = mode.getValue();
        final int code = setAudioReverb(mNativeHandle, typeValue);
        return QResult.valueOf(code);
    }

    /**
     * Ear monitoring, debug log upload and audio dump upload all go through the default branch of
     * setOption as bool options.
     */
    @Override
    public QResult setAudioEarMonitoring(boolean enable) {
        return setOption(PanoOptionType.EnableAudioEarMonitoring, enable);
    }

    @Override
    public QResult setVideoFrameRate(VideoFrameRateType type) {
        int typeValue = type.getValue();
        final int code = setVideoFrameRate(mNativeHandle, typeValue);
        return QResult.valueOf(code);
    }

    @Override
    public QResult enableUploadDebugLogs(boolean enable) {
        return setOption(PanoOptionType.EnableUploadDebugLogs, enable);
    }

    @Override
    public QResult enableUploadAudioDump(boolean enable) {
        return setOption(PanoOptionType.EnableUploadAudioDump, enable);
    }

    /**
     * The feedback type is sent as its int value together with the text fields and the log upload
     * flag.
     */
    @Override
    public QResult sendFeedback(FeedbackInfo feedback) {
        int code = sendFeedback(mNativeHandle, feedback.type.getValue(), feedback.productName, feedback.description,
                feedback.contact, feedback.extraInfo, feedback.uploadLogs);
        return QResult.valueOf(code);
    }

    /**
     * A rating code not found in DeviceRating maps to Unavailable.
     */
    @Override
    public DeviceRating queryDeviceRating() {
        int code = queryDeviceRating(mNativeHandle);
        return ToDeviceRating(code);
    }

    @Override
    public String getSdkVersion() {
        return mSdkVersion;
    }

    @Override
    public long getNativeHandle() {
        return mNativeHandle;
    }

    /**
     * Returns the whiteboard chosen by the last successful switchWhiteboard, at first the default
     * one.
     */
    @Override
    public RtcWhiteboard getWhiteboard() {
        return mWhiteboard;
    }

    /**
     * Returns null for an id never switched to, and for every id after doDestroy empties the map.
     */
    @Override
    public RtcWhiteboard getWhiteboardById(String id) {
        return mWhiteboardMap.get(id);
    }

    /**
     * Native switches first, and on failure the current whiteboard stays. On success the cached
     * instance for the id is reused, or a new one is created with the cache path and stored, so
     * each id maps to one instance per engine.
     */
    @Override
    public QResult switchWhiteboard(String id) {
        final int code = switchWhiteboard(mNativeHandle, id);
        QResult result = QResult.valueOf(code);
        if (result != QResult.OK) {
            return result;
        }
        mWhiteboard = mWhiteboardMap.get(id);
        if (mWhiteboard == null) {
            mWhiteboard = new RtcWhiteboardImpl(mNativeHandle, id);
            setupWhiteboard(mWhiteboard);
            mWhiteboardMap.put(id, mWhiteboard);
        }
        return QResult.OK;
    }

    @Override
    public PanoAnnotationManager getAnnotationMgr() {
        return mAnnotationMgr;
    }

    /**
     * These getters return the managers built by the last doInitialize; after initialize rebuilds
     * the engine, references fetched earlier point to the replaced objects.
     */
    @Override
    public RtcAudioMixingMgr getAudioMixingMgr() {
        return mAudioMixingMgr;
    }

    @Override
    public RtcNetworkManager getNetworkManager() {
        return mNetworkMgr;
    }

    @Override
    public RtcExternalAudioRecorder getExternalAudioRecorder() {
        return mExAudioRecorder;
    }

    @Override
    public RtcExternalAudioPlayer getExternalAudioPlayer() {
        return mExAudioPlayer;
    }

    @Override
    public RtcAudioDeviceManager getAudioDeviceManager() {
        return mAudioDeviceMgr;
    }

    @Override
    public RtcVideoStreamManager getVideoStreamManager() {
        return mVideoStreamMgr;
    }

    @Override
    public RtcVideoDeviceManager getVideoDeviceManager() {
        return mVideoDeviceMgr;
    }

    @Override
    public RtcMessageService getMessageService() {
        return mRtcMessageService;
    }

    /**
     * After a successful native join the audio device manager starts with the stored audio mode,
     * the default local stream is registered and the capture filter is attached to it. A failed
     * join is also passed to onChannelJoinConfirm, which leaves native, stops audio and notifies
     * the app, besides the returned result.
     */
    private QResult doJoinChannel(String channelName, long uid) {
        final int code = joinChannel(mNativeHandle, channelName, uid, mChannelConfig);
        QResult result = QResult.valueOf(code);
        if (result == QResult.OK) {
            if (mAudioDeviceMgr != null) {
                mAudioDeviceMgr.start(0, mDocshow.getAudioMode());
            }
            // Pre-create the local stream (id 0)
            RtcVideoStreamMgrImpl.StreamInfo streamInfo = new RtcVideoStreamMgrImpl.StreamInfo();
            streamInfo.streamId = Constants.kDefaultVideoStreamId;
            mVideoStreamMgr.addStream(streamInfo.streamId, streamInfo);

            // The filter is attached only now, after the default stream exists, because
            // setDefaultVideoCapturerFilter does nothing without it.
            setDefaultVideoCapturerFilter(mCaptureFrameObserver);
        } else {
            onChannelJoinConfirm(code);
        }
        return result;
    }

    /**
     * Merges the server settings JSON into mDocshow field by field: a value that differs from the
     * stored one is saved and normally marks a change, and a missing key leaves the stored value
     * alone, except deviceRating. Only a change triggers store and a native config update. On
     * malformed JSON the method returns early; setters already applied stay in memory but are
     * neither stored nor pushed.
     */
    private void parseDocshowSettings(final String json) {
        boolean changed = false;
        try {
            JSONObject dsv = new JSONObject(json);
            if (dsv.has("audio")) {
                JSONObject audio = dsv.getJSONObject("audio");

                if (audio.has("aecType")) {
                    int aecType = audio.getInt("aecType");
                    if (aecType != mDocshow.getAudioAecType()) {
                        // Only reload when the user kept the default AEC type.
                        if (mUserAudioAecType == Constants.AudioAecType.Default) {
                            changed = true;
                        }
                        // The new AEC type is saved even when it does not trigger a reload.
                        mDocshow.setAudioAecType(aecType);
                    }
                }

                if (audio.has("sAecType")) {
                    int sAecType = audio.getInt("sAecType");
                    if (sAecType != mDocshow.getAudioSoftAecType()) {
                        changed = true;
                        mDocshow.setAudioSoftAecType(sAecType);
                    }
                }

                if (audio.has("agcType")) {
                    int agcType = audio.getInt("agcType");
                    if (agcType != mDocshow.getAudioAgcType()) {
                        changed = true;
                        mDocshow.setAudioAgcType(agcType);
                    }
                }

                if (audio.has("nsType")) {
                    int nsType = audio.getInt("nsType");
                    if (nsType != mDocshow.getAudioNsType()) {
                        changed = true;
                        mDocshow.setAudioNsType(nsType);
                    }
                }

                if (audio.has("nsLvl")) {
                    int nsLevel = audio.getInt("nsLvl");
                    if (nsLevel != mDocshow.getAudioNsLevel()) {
                        changed = true;
                        mDocshow.setAudioNsLevel(nsLevel);
                    }
                }

                if (audio.has("audioMode")) {
                    int audioMode = audio.getInt("audioMode");
                    if (audioMode != mDocshow.getAudioMode()) {
                        changed = true;
                        mDocshow.setAudioMode(audioMode);
                        // Besides being saved, a new audio mode is applied to the audio device
                        // manager on the UI thread, which reads mAudioDeviceMgr when the task
                        // runs.
                        ThreadUtils.runOnUiThread(() -> mAudioDeviceMgr.setAudioMode(audioMode));
                    }
                }

                if (audio.has("capType")) {
                    int audioSource = audio.getInt("capType");
                    if (audioSource != mDocshow.getAudioSource()) {
                        changed = true;
                        mDocshow.setAudioSource(audioSource);
                    }
                }

                if (audio.has("plyType")) {
                    int audioStream = audio.getInt("plyType");
                    if (audioStream != mDocshow.getAudioStream()) {
                        changed = true;
                        mDocshow.setAudioStream(audioStream);
                    }
                }

                if (audio.has("ioAPI")) {
                    int audioLayer = audio.getInt("ioAPI");
                    if (audioLayer != mDocshow.getAudioLayer()) {
                        changed = true;
                        mDocshow.setAudioLayer(audioLayer);
                    }

                }

                if (audio.has("nearNG")) {
                    int audioNearNG = audio.getInt("nearNG");
                    if (audioNearNG != mDocshow.getAudioNearNG()) {
                        changed = true;
                        mDocshow.setAudioNearNG(audioNearNG);
                    }

                }

                if (audio.has("farNG")) {
                    int audioFarNG = audio.getInt("farNG");
                    if (audioFarNG != mDocshow.getAudioFarNG()) {
                        changed = true;
                        mDocshow.setAudioFarNG(audioFarNG);
                    }

                }

                if (audio.has("nearPreG")) {
                    // The JSON double is narrowed to float before the comparison, so values that
                    // differ only beyond float precision count as equal.
                    float audioNearPreG = (float)audio.getDouble("nearPreG");
                    if (audioNearPreG != mDocshow.getAudioNearPreG()) {
                        changed = true;
                        mDocshow.setAudioNearPreG(audioNearPreG);
                    }

                }

                if (audio.has("farPreG")) {
                    float audioFarPreG = (float)audio.getDouble("farPreG");
                    if (audioFarPreG != mDocshow.getAudioFarPreG()) {
                        changed = true;
                        mDocshow.setAudioFarPreG(audioFarPreG);
                    }

                }

                if (audio.has("apmComplexity")) {
                    int apmComplexity = audio.getInt("apmComplexity");
                    if (apmComplexity != mDocshow.getApmComplexity()) {
                        changed = true;
                        mDocshow.setApmComplexity(apmComplexity);
                    }

                }

            }
            if (dsv.has("video")) {
                JSONObject video = dsv.getJSONObject("video");

                if (video.has("hw.h264.encoder")) {
                    String hwUpdate = video.getString("hw.h264.encoder");
                    // The raw string is always saved when it changes, but only true or false can
                    // mark a change, and only when it differs from the user's flag. Example: user
                    // flag false and server true marks a change, yet getRtcAndroidConfig still
                    // keeps hardware encoding off because it requires the user flag; any other
                    // string is saved without a reload.
                    if (!hwUpdate.equals(mDocshow.getVideoHwEncoderFlag())) {
                        // Only "true"/"false" may trigger a reload
                        if (hwUpdate.equals("true") || hwUpdate.equals("false")) {
                            boolean flag = hwUpdate.equals("true");
                            if (flag != mUserVideoHwEncoderFlag) {
                                changed = true;
                            }
                        }
                        mDocshow.setVideoHwEncoderFlag(hwUpdate);
                    }
                }

                if (video.has("hw.h264.decoder")) {
                    String hwUpdate = video.getString("hw.h264.decoder");
                    if (!hwUpdate.equals(mDocshow.getVideoHwDecoderFlag())) {
                        if (hwUpdate.equals("true") || hwUpdate.equals("false")) {
                            boolean flag = hwUpdate.equals("true");
                            if (flag != mUserVideoHwDecoderFlag) {
                                changed = true;
                            }
                        }
                        mDocshow.setVideoHwDecoderFlag(hwUpdate);
                    }
                }

                if (video.has("av1Enc")) {
                    int av1Enc = video.getInt("av1Enc");
                    if (av1Enc != mDocshow.getAv1EncoderSetting()) {
                        changed = true;
                        mDocshow.setAv1EncoderSetting(av1Enc);
                    }
                }
                if (video.has("av1Dec")) {
                    int av1Dec = video.getInt("av1Dec");
                    if (av1Dec != mDocshow.getAv1DecoderSetting()) {
                        changed = true;
                        mDocshow.setAv1DecoderSetting(av1Dec);
                    }
                }
                if (video.has("av1Freq")) {
                    int av1freq = video.getInt("av1Freq");
                    if (av1freq != mDocshow.getAv1CpuFreq()) {
                        changed = true;
                        mDocshow.setAv1CpuFreq(av1freq);
                    }
                }
                if (video.has("av1Cores")) {
                    int av1core = video.getInt("av1Cores");
                    if (av1core != mDocshow.getAv1CpuCores()) {
                        changed = true;
                        mDocshow.setAv1CpuCores(av1core);
                    }
                }
                if (video.has("denoise")) {
                    int denoiseType = video.getInt("denoise");
                    if (denoiseType != mDocshow.getVDenoise()) {
                        changed = true;
                        mDocshow.setVDenoise(denoiseType);
                    }
                }

            }
            
            if (dsv.has("qos")) {
                JSONObject qos = dsv.getJSONObject("qos");
                if (qos.has("vFec")) { 
                    int rFec = qos.getInt("vFec");
                    if (rFec != mDocshow.getVFec()) {
                        changed = true;
                        mDocshow.setVFec(rFec);
                    }
                }
            }

            // A payload without perf.deviceRating counts as rating 0, so a stored nonzero rating
            // is reset and marks a change.
            int deviceRating = 0;
            if (dsv.has("perf")) {
                JSONObject perf = dsv.getJSONObject("perf");
                if (perf.has("deviceRating")) {
                    deviceRating = perf.getInt("deviceRating");
                }
            }
            if (deviceRating != mDocshow.getDeviceRating()) {
                mDocshow.setDeviceRating(deviceRating);
                changed = true;
            }
        } catch (JSONException e) {
            return;
        }

        // Stored first, then a new Android config built from the merged settings goes to native.
        if (changed) {
            mDocshow.store();
            updateAndroidConfig(mNativeHandle, getRtcAndroidConfig());
        }
    }

    /**
     * Builds the native Android config from the user settings and the stored server values. A
     * hardware codec is used only when the user flag is on, the server flag is not the string
     * false, and the device has an H264 hardware codec of that kind, and a factory is set only for
     * a codec that passes. Example: user flag true, server encoder flag false and a device with an
     * H264 decoder give a decoder factory, no encoder factory, and acceleration true, since one
     * passing codec is enough.
     */
    private RtcAndroidConfig getRtcAndroidConfig() {
        RtcAndroidConfig conf = new RtcAndroidConfig();
        conf.setAudioScenario(mAudioScenario);
        conf.setAudioAecType(mUserAudioAecType.getValue());
        conf.setContext(video.pano.rtc.impl.GlobalRef.applicationContext);

        // One shared EGL context goes to the codec factories and onto the config, from which
        // doInitialize passes it to the capture observer and the stream manager.
        EglBase.Context sharedEglContext = EglSharedContextHelper.getEglSharedContext();
        conf.setEglSharedContext(sharedEglContext);

        // Server settings of "false" switch hardware codecs off
        boolean hwEnc = mUserVideoHwEncoderFlag && !mDocshow.getVideoHwEncoderFlag().equals("false");

        boolean hwDec = mUserVideoHwDecoderFlag && !mDocshow.getVideoHwDecoderFlag().equals("false");

        boolean hwEncNow = hwEnc && VideoHwHelper.hasH264HwEncoder();
        if (hwEncNow) {
            conf.setEncoderFactory(new DefaultVideoEncoderFactory(
                    sharedEglContext, false,  conf.isEnableH264HighProfile()));
        }

        boolean hwDecNow = hwDec && VideoHwHelper.hasH264HwDecoder();
        if (hwDecNow) {
            conf.setDecoderFactory(new DefaultVideoDecoderFactory(sharedEglContext));
        }

        hwEncNow = hwEncNow || hwDecNow;
        conf.setVideoCodecHwAcceleration(hwEncNow);

        // A device id from DeviceUuid is passed as the unique ID.
        conf.setUniqueID(DeviceUuid.getDeviceID(video.pano.rtc.impl.GlobalRef.applicationContext));
        conf.setDocshowSettings(mDocshow);

        return conf;
    }

    /**
     * Default and any value without its own case map to kAudioAecDefault.
     */
    RTCAudioAecType toRTCAudioAecType(Constants.AudioAecType type) {
        switch (type) {
            case Off:
                return RTCAudioAecType.kAudioAecOff;
            case Software:
                return RTCAudioAecType.kAudioAecSoftware;
            case Default:
            default:
                return RTCAudioAecType.kAudioAecDefault;
        }
    }

    /**
     * Returns the first camera id whose LENS_FACING matches the requested side, or an empty string
     * below Lollipop, without a CameraManager, when no camera matches, or after a
     * CameraAccessException. Cameras that report external or no facing never match.
     */
    private String getCameraId(boolean front) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CameraManager manager = (CameraManager) video.pano.rtc.impl.GlobalRef.applicationContext.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                try {
                    for (String camId : manager.getCameraIdList()) {
                        CameraCharacteristics characteristics = manager.getCameraCharacteristics(camId);
                        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (facing != null && ((facing == CameraMetadata.LENS_FACING_FRONT && front) ||
                                (facing == CameraMetadata.LENS_FACING_BACK && !front))) {
                            return camId;
                        }

                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Native calls this after a join, and doJoinChannel calls it directly when the native join
     * fails at once. On OK the join flag is set and the Wi-Fi lock taken, with any exception only
     * logged; on failure native leave runs and audio devices stop. The app callback gets the
     * result in both cases.
     */
    @Override
    public void onChannelJoinConfirm(int resultValue) {
        final QResult result = QResult.valueOf(resultValue);
        PLogger.i(TAG, "RtcEngine.onChannelJoinConfirm: result=" + resultValue + ", joined=" + mChannelJoined);

        mChannelJoined = result == QResult.OK;
        if (mChannelJoined) {
            try {
                if (!mWifiLock.isHeld()) {
                    mWifiLock.acquire();
                }
            } catch (Exception ex) {
                PLogger.ne(TAG, "onChannelJoinConfirm, Error getting WIFI Lock: " + ex.getMessage());
            }
        } else {
            leaveChannel(mNativeHandle);
            if (mAudioDeviceMgr != null) {
                mAudioDeviceMgr.stop();
            }
        }

        if (mCallback != null) {
            mCallback.onChannelJoinConfirm(result);
        }
    }

    /**
     * Handles a leave started from the native side: native leave runs, the flags and stream state
     * reset and the Wi-Fi lock is released before the app is told. Unlike leaveChannel,
     * whiteboards are not closed and the audio device manager is not stopped here.
     */
    @Override
    public void onChannelLeaveIndication(int resultValue) {
        final QResult result = QResult.valueOf(resultValue);
        PLogger.i(TAG, "RtcEngine.onChannelLeaveIndication: result=" + resultValue + ", joined=" + mChannelJoined);

        leaveChannel(mNativeHandle);

        mChannelJoined = false;
        mUseBuiltinTrans = false;
        mUseQuadTrans = false;
        if (mVideoStreamMgr != null) {
            mVideoStreamMgr.clearForLeave();
        }
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }

        if (mCallback != null) {
            mCallback.onChannelLeaveIndication(result);
        }
    }

    @Override
    public void onChannelCountDown(long secLeft) {
        PLogger.i(TAG, "RtcEngine.onChannelCountDown: remain=" + secLeft);

        if (mCallback != null) {
            mCallback.onChannelCountDown(secLeft);
        }
    }

    @Override
    public void onUserJoinIndication(long userId, String userName) {
        if (mCallback != null) {
            mCallback.onUserJoinIndication(userId, userName);
        }
    }

    @Override
    public void onUserLeaveIndication(long userId, int reason) {
        if (mCallback != null) {
            // Any reason code other than Expelled, Disconnected or DuplicateUserID is reported as
            // Normal.
            UserLeaveReason leaveReason = UserLeaveReason.Normal;
            if (reason == UserLeaveReason.Expelled.getValue()) {
                leaveReason = UserLeaveReason.Expelled;
            } else if (reason == UserLeaveReason.Disconnected.getValue()) {
                leaveReason = UserLeaveReason.Disconnected;
            } else if (reason == UserLeaveReason.DuplicateUserID.getValue()) {
                leaveReason = UserLeaveReason.DuplicateUserID;
            }
            mCallback.onUserLeaveIndication(userId, leaveReason);
        }
    }

    @Override
    public void onUserAudioStart(long userId) {
        if (mCallback != null) {
            mCallback.onUserAudioStart(userId);
        }
    }

    @Override
    public void onUserAudioStop(long userId) {
        if (mCallback != null) {
            mCallback.onUserAudioStop(userId);
        }
    }

    /**
     * Audio, video and screen subscribe results are converted with ToMediaSubscribeResult, where
     * an unknown code becomes Success.
     */
    @Override
    public void onUserAudioSubscribe(long userId, int result) {
        if (mCallback != null) {
            mCallback.onUserAudioSubscribe(userId, ToMediaSubscribeResult(result));
        }
    }

    /**
     * A profile code not in VideoProfileType is reported as HD720P.
     */
    @Override
    public void onUserVideoStart(long userId, int profileType) {
        if (mCallback != null) {
            VideoProfileType type = ToVideoProfileType(profileType);
            mCallback.onUserVideoStart(userId, type);
        }
    }

    @Override
    public void onUserVideoStop(long userId) {
        if (mCallback != null) {
            mCallback.onUserVideoStop(userId);
        }
    }

    @Override
    public void onUserVideoSubscribe(long userId, int result) {
        if (mCallback != null) {
            mCallback.onUserVideoSubscribe(userId, ToMediaSubscribeResult(result));
        }
    }

    @Override
    public void onUserAudioMute(long userId) {
        if (mCallback != null) {
            mCallback.onUserAudioMute(userId);
        }
    }

    @Override
    public void onUserAudioUnmute(long userId) {
        if (mCallback != null) {
            mCallback.onUserAudioUnmute(userId);
        }
    }

    @Override
    public void onUserVideoMute(long userId) {
        if (mCallback != null) {
            mCallback.onUserVideoMute(userId);
        }
    }

    @Override
    public void onUserVideoUnmute(long userId) {
        if (mCallback != null) {
            mCallback.onUserVideoUnmute(userId);
        }
    }

    @Override
    public void onUserScreenStart(long userId) {
        if (mCallback != null) {
            mCallback.onUserScreenStart(userId);
        }
    }

    @Override
    public void onUserScreenStop(long userId) {
        if (mCallback != null) {
            mCallback.onUserScreenStop(userId);
        }
    }

    @Override
    public void onUserScreenSubscribe(long userId, int result) {
        if (mCallback != null) { 
            mCallback.onUserScreenSubscribe(userId, ToMediaSubscribeResult(result));
        }
    }

    @Override
    public void onUserScreenMute(long userId) {
        if (mCallback != null) {
            mCallback.onUserScreenMute(userId);
        }
    }

    @Override
    public void onUserScreenUnmute(long userId) {
        if (mCallback != null) {
            mCallback.onUserScreenUnmute(userId);
        }
    }

    @Override
    public void onWhiteboardAvailable() {
        PLogger.i(TAG, "RtcEngine.onWhiteboardAvailable");
        if (mCallback != null) {
            mCallback.onWhiteboardAvailable();
        }
    }

    @Override
    public void onWhiteboardUnavailable() {
        PLogger.i(TAG, "RtcEngine.onWhiteboardUnavailable");
        if (mCallback != null) {
            mCallback.onWhiteboardUnavailable();
        }
    }

    @Override
    public void onWhiteboardStart() {
        PLogger.i(TAG, "RtcEngine.onWhiteboardStart");
        if (mCallback != null) {
            mCallback.onWhiteboardStart();
        }
    }

    @Override
    public void onWhiteboardStop() {
        PLogger.i(TAG, "RtcEngine.onWhiteboardStop");
        if (mCallback != null) {
            mCallback.onWhiteboardStop();
        }
    }

    @Override
    public void onWhiteboardStart(String id) {
        PLogger.i(TAG, "RtcEngine.onWhiteboardStart " + id);
        if (mCallback != null) {
            mCallback.onWhiteboardStart(id);
        }
    }

    /**
     * The app is told first, then the whiteboard with that id is closed if this engine has one;
     * unknown ids are only relayed.
     */
    @Override
    public void onWhiteboardStop(String id) {
        PLogger.i(TAG, "RtcEngine.onWhiteboardStop " + id);
        if (mCallback != null) {
            mCallback.onWhiteboardStop(id);
        }
        RtcWhiteboardImpl wb = mWhiteboardMap.get(id);
        if (wb != null) {
            wb.close();
        }
    }

    @Override
    public void onFirstAudioDataReceived(long userId) {
        if (mCallback != null) {
            mCallback.onFirstAudioDataReceived(userId);
        }
    }

    @Override
    public void onFirstVideoDataReceived(long userId) {
        if (mCallback != null) {
            mCallback.onFirstVideoDataReceived(userId);
        }
    }

    @Override
    public void onFirstScreenDataReceived(long userId) {
        if (mCallback != null) {
            mCallback.onFirstScreenDataReceived(userId);
        }
    }

    @Override
    public void onFirstVideoFrameRendered(long userId) {
        if (mCallback != null) {
            mCallback.onFirstVideoFrameRendered(userId);
        }
    }

    @Override
    public void onFirstScreenFrameRendered(long userId) {
        if (mCallback != null) {
            mCallback.onFirstScreenFrameRendered(userId);
        }
    }

    @Override
    public void onAudioDeviceChanged(int reason, Set<Integer> set) {
        // nop
    }

    /**
     * Codes missing from their enums become Unknown for the type and Inactive for the state.
     */
    @Override
    public void onAudioDeviceStateChanged(String deviceName, int deviceType, int deviceState) {
        if (mCallback != null) {
            mCallback.onAudioDeviceStateChanged(deviceName, ToAudioDeviceType(deviceType), ToAudioDeviceState(deviceState));
        }
    }

    /**
     * Unknown type codes become Unknown and unknown state codes Removed.
     */
    @Override
    public void onVideoDeviceStateChanged(String deivceName, int deviceType, int deviceState) {
        if (mCallback != null) {
            mCallback.onVideoDeviceStateChanged(deivceName, ToVideoDeviceType(deviceType), ToVideoDeviceState(deviceState));
        }
    }

    @Override
    public void onVideoCaptureStateChanged(String deviceName, int captureState) {
        if (mCallback != null) {
            mCallback.onVideoCaptureStateChanged(deviceName, ToVideoCaptureState(captureState));
        }
    }

    @Override
    public void onMessage(long uid, byte[] data) {
    }

    /**
     * Maps 0 to Reconnecting, 1 to Success and 2 or any other code to Failed; the stream manager
     * is told before the app.
     */
    @Override
    public void onChannelFailover(int state) {
        PLogger.i(TAG, "RtcEngine.onChannelFailover, state=" + state);
        if (mCallback != null) {
            FailoverState failoverState = FailoverState.Failed;
            switch (state) {
                case 0: {
                    failoverState = FailoverState.Reconnecting;
                    break;
                }
                case 1: {
                    failoverState = FailoverState.Success;
                    break;
                }
                case 2: {
                    failoverState = FailoverState.Failed;
                    break;
                }
            }
            mVideoStreamMgr.notifyChannelFailover(failoverState);
            mCallback.onChannelFailover(failoverState);
        }
    }

    @Override
    public void onActiveSpeakerListUpdated(long[] activeUids) {
        if (mCallback != null) {
            mCallback.onActiveSpeakerListUpdated(activeUids);
        }
    }

    /**
     * State 0 becomes Started and any other value Finished; the event goes to the mixing manager,
     * not to the app callback.
     */
    @Override
    public void onAudioMixingStateChanged(long taskId, int state) {
        PLogger.i(TAG, "RtcEngine.onAudioMixingStateChanged, taskId=" + taskId + " state=" + state);
        if (mAudioMixingMgr != null) {
            AudioMixingState mixingState = AudioMixingState.Started;
            if (state != 0) {
                mixingState = AudioMixingState.Finished;
            }
            mAudioMixingMgr.onAudioMixingStateChanged(taskId, mixingState);
        }
    }

    @Override
    public void onVideoSnapshotCompleted(boolean succeed, long uid, String filePath) {
        PLogger.i(TAG, "RtcEngine.onVideoSnapshotCompleted, succeed=" + succeed + " userId=" + uid + " filename=" + filePath);
        if (mCallback != null) {
            mCallback.onVideoSnapshotCompleted(succeed, uid, filePath);
        }
    }

    /**
     * Quality codes are converted by RtcNetworkMgrImpl.ToQualityRating.
     */
    @Override
    public void onNetworkQuality(long userId, int qualityValue) {
        if (mCallback != null) {
            mCallback.onNetworkQuality(userId, RtcNetworkMgrImpl.ToQualityRating(qualityValue));
        }
    }

    @Override
    public void onAudioStartResult(int code) {
        if (mCallback != null) {
            mCallback.onAudioStartResult(QResult.valueOf(code));
        }
    }

    @Override
    public void onVideoStartResult(int code) {
        if (mCallback != null) {
            mCallback.onVideoStartResult(QResult.valueOf(code));
        }
    }

    @Override
    public void onScreenStartResult(int code) {
        if (mCallback != null) {
            mCallback.onScreenStartResult(QResult.valueOf(code));
        }
    }

    /**
     * Settings JSON coming from native is merged by parseDocshowSettings.
     */
    @Override
    public void onProcessDocshowSettings(String json) {
        PLogger.ni(TAG, "RtcEngine.onProcessDocshowSettings");
        parseDocshowSettings(json);
    }

    /**
     * Forwards the receiver's connectivity change to native with the current handle.
     */
    @Override
    public void onNetworkChanged(NetworkUtils.NetworkType netType) {
        notifyNetworkChanged(mNativeHandle, netType.getValue());
    }

    /**
     * Levels reported by native go to the indicator set in setAudioIndication, or are dropped when
     * none is set.
     */
    @Override
    public void onUserAudioLevel(RtcAudioLevel audioLevel) {
        if (mAudioIndicator != null) {
            mAudioIndicator.onUserAudioLevel(audioLevel);
        }
    }

    /**
     * The converters below each scan their enum for the matching int value and fall back to a
     * fixed default when none matches; for profiles that default is HD720P.
     */
    static VideoProfileType ToVideoProfileType(int profileType) {
        VideoProfileType type = VideoProfileType.HD720P;
        for (VideoProfileType t : VideoProfileType.values()) {
            if (t.getValue() == profileType) {
                type = t;
                break;
            }
        }
        return type;
    }

    /**
     * Unmatched device type codes give Unknown.
     */
    private AudioDeviceType ToAudioDeviceType(int deviceType) {
        AudioDeviceType type = AudioDeviceType.Unknown;
        for (AudioDeviceType t : AudioDeviceType.values()) {
            if (t.getValue() == deviceType) {
                type = t;
                break;
            }
        }
        return type;
    }

    /**
     * Unmatched state codes give Inactive.
     */
    private AudioDeviceState ToAudioDeviceState(int deviceState) {
        AudioDeviceState state = AudioDeviceState.Inactive;
        for (AudioDeviceState s : AudioDeviceState.values()) {
            if (s.getValue() == deviceState) {
                state = s;
                break;
            }
        }
        return state;
    }

    /**
     * Unmatched video device type codes give Unknown.
     */
    private VideoDeviceType ToVideoDeviceType(int deviceType) {
        VideoDeviceType type = VideoDeviceType.Unknown;
        for (VideoDeviceType t : VideoDeviceType.values()) {
            if (t.getValue() == deviceType) {
                type = t;
                break;
            }
        }
        return type;
    }

    /**
     * Unmatched video device state codes give Removed.
     */
    private VideoDeviceState ToVideoDeviceState(int deviceState) {
        VideoDeviceState state = VideoDeviceState.Removed;
        for (VideoDeviceState s : VideoDeviceState.values()) {
            if (s.getValue() == deviceState) {
                state = s;
                break;
            }
        }
        return state;
    }

    /**
     * Unmatched capture state codes give Unknown.
     */
    static VideoCaptureState ToVideoCaptureState(int captureState) {
        VideoCaptureState state = VideoCaptureState.Unknown;
        for (VideoCaptureState s : VideoCaptureState.values()) {
            if (s.getValue() == captureState) {
                state = s;
                break;
            }
        }
        return state;
    }
    
    /**
     * Unmatched subscribe result codes give Success.
     */
    static MediaSubscribeResult ToMediaSubscribeResult(int resultValue) {
        MediaSubscribeResult result = MediaSubscribeResult.Success;
        for (MediaSubscribeResult r : MediaSubscribeResult.values()) {
            if (r.getValue() == resultValue) {
                result = r;
                break;
            }
        }
        return result;
    }

    /**
     * Unmatched rating codes give Unavailable.
     */
    static DeviceRating ToDeviceRating(int rating) {
        DeviceRating r = DeviceRating.Unavailable;
        for (DeviceRating dr : DeviceRating.values()) {
            if (dr.getValue() == rating) {
                r = dr;
                break;
            }
        }
        return r;
    }

    /**
     * Loads the panortc library; an UnsatisfiedLinkError is logged and turned into false instead
     * of being thrown.
     */
    private static boolean loadNativeLibrary() {
        boolean status = true;
        try {
            System.loadLibrary("panortc");
        } catch (UnsatisfiedLinkError e) {
            status = false;
            Log.e(TAG, "Failed to load native library: panortc, e=" + e);
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Loads the native library until one load succeeds; after a failure the next call tries again.
     * It must return true before an engine is built, since the constructor calls native methods.
     */
    public static boolean initNativeLibs() {
        if (!sNativeInited) {
            sNativeInited = loadNativeLibrary();
        }
        return sNativeInited;
    }

    /**
     * Each instance native method takes the handle from createRtcEngine, and int results are
     * QResult codes that callers map with QResult.valueOf.
     */
    private native long createRtcEngine(final Context context, RtcAndroidConfig config);

    private native void destroyRtcEngine(long nativeHandle);

    private native int initRtcEngine(long nativeHandle, RtcEngineConfigImpl config, RtcEngineCallbackImpl callback);

    private native int joinChannel(long nativeHandle, String channelName, long uid, RtcChannelConfigImpl config);

    private native int setParameters(long nativeHandle, String json);

    /**
     * Static natives such as this one take no engine handle.
     */
    private static native void setAndroidInfo(String release, String model, String manu, String board);

    private native int updateAndroidConfig(long nativeHandle, RtcAndroidConfig androidConf);

    private native void notifyNetworkChanged(long nativeHandle, int networkType);

    private native int switchWhiteboard(final long nativeHandle, String name);

    private native int startAudio(final long nativeHandle);

    private native int stopAudio(final long nativeHandle);

    private native int startPreview(final long nativeHandle, final VideoSink view, int profileType, boolean front);

    private native int switchCamera(final long nativeHandle);

    private native int stopPreview(final long nativeHandle);

    private native int startScreen(final long nativeHandle);

    private native int stopScreen(final long nativeHandle);

    private native int startVideo(final long nativeHandle, final ProxyVideoRender view, int profileType, boolean front);

    private native int stopVideo(final long nativeHandle);

    private native int muteAudio(final long nativeHandle);

    private native int unmuteAudio(final long nativeHandle);

    private native int muteVideo(final long nativeHandle);

    private native int unmuteVideo(final long nativeHandle);

    private native int subscribeAudio(final long nativeHandle, long userId);

    private native int unsubscribeAudio(final long nativeHandle, long userId);

    private native int subscribeVideo(final long nativeHandle, long userId, final ProxyVideoRender view, int profileType);

    private native int unsubscribeVideo(final long nativeHandle, long userId);

    private native int subscribeScreen(final long nativeHandle, long userId, final VideoSink view);

    private native int unsubscribeScreen(final long nativeHandle, long userId);

    private native int setMediaStatsObserver(final long nativeHandle, RtcJsonStatsObserver observer);

    private native int leaveChannel(final long nativeHandle);

    private native int setAudioIndication(final long nativeHandle, RtcAudioIndication indicator);

    private native int setIntOption(final long nativeHandle, int key, int value);

    private native int setBoolOption(final long nativeHandle, int key, boolean value);
    private native int setMediaProcessor(final long nativeHandle, int type, RtcAudioExProcessor processor);
    private native int snapshotVideo(final long nativeHandle, String file, long userId, int format, boolean mirror);
    private native int startAudioDump(final long nativeHandle, String filePath, long timeout);
    private native int stopAudioDump(final long nativeHandle);
    private native int setAudioReverb(final long nativeHandle, int mode);
    private native int setAudioEqualization(final long nativeHandle, int mode);
    private native int setAudioProfile(final long nativeHandle, int sampleRate, int chnnl, int profileQlty);
    private native int setVideoFrameRate(final long nativeHandle, int frameRate);

    private native int sendFeedback(long nativeHandle, int type, String productName,
            String description, String contact, String extraInfo, boolean uploadLogs);
    private native int queryDeviceRating(long nativeHandle);
    private native String nativeGetSdkVersion();
    private static native boolean nativeWhiteboardSupported();
    private static native void updateNetworkType(int type);

    /**
     * Stores the filter on the default stream and installs it in CocoNativeCapturerObserver for
     * that stream's capture device; null detaches it. Without a default stream nothing happens,
     * yet OK is returned.
     */
    private QResult setDefaultVideoCapturerFilter(CocoCaptureFrameObserver filter) {
        String captureDevId = mVideoStreamMgr.getCaptureDevice(Constants.kDefaultVideoStreamId);
        RtcVideoStreamMgrImpl.StreamInfo streamInfo = mVideoStreamMgr.getStream(Constants.kDefaultVideoStreamId);
        if (streamInfo != null) {
            streamInfo.internalFilter = filter;
            CocoNativeCapturerObserver.setFilter(filter, captureDevId);
        }
        return QResult.OK;
    }

    /**
     * Passes the external filter to the capture observer, or returns Failed when there is none.
     */
    private QResult setExternalVideoCapturerFilter(RtcVideoTextureFilter filter, TextureType type, boolean withYuv) {
        if(mCaptureFrameObserver != null) {
            return mCaptureFrameObserver.setExternalFilter(filter, type, withYuv);
        }
        return QResult.Failed;
    }

    /**
     * On permission the native screen capture starts; a denial is reported as AuthFailed through
     * onScreenStartResult when an app callback is set.
     */
    @Override
    public void onScreenPermissionRequest(boolean granted) {
        if (granted) {
            startScreen(mNativeHandle);
        } else if (mCallback != null) {
            mCallback.onScreenStartResult(QResult.AuthFailed);
        }
    }
}
