package com.welvavia.rtc.api;

import android.content.Context;

import com.welvavia.rtc.impl.RtcEngineImpl;

import java.util.List;

import video.pano.rtc.base.util.SystemPermissionUtils;

/**
 * Entry point of the SDK. Only one engine object exists per process, held in mInstance, and all
 * static methods read or replace that shared instance.
 */
public abstract class RtcEngine {
    /**
     * Stays null until create() succeeds in building an engine and is reset to null by destroy().
     * It is not synchronized, so create and destroy should be called from one thread.
     */
    private static RtcEngineImpl mInstance;

    /**
     * Create engine instance
     *
     * @param config
     *
     * @return RtcEngine instance, or null if it could not be created or initialized
     */
    public static RtcEngine create(RtcEngineConfig config) throws Exception {

        // A config without a context fails early, before any native libraries are loaded.
        if (config.context == null) {
            return null;
        }

        // The native libraries have to load before an RtcEngineImpl is built. If loading fails,
        // null is returned and mInstance is left unchanged.
        if (!RtcEngineImpl.initNativeLibs())
        {
            return null;
        }

        // A second create() keeps the engine that already exists and does not build a new one. The
        // engine is still initialized again below with the new config.
        boolean created = mInstance == null;
        if (created) {
            mInstance = new RtcEngineImpl(config);
        }

        // If initialization fails, null is returned. An engine built by this call is destroyed
        // again, so getInstance() never returns an engine that never initialized; an engine that
        // already existed stays set.
        Constants.QResult result = mInstance.initialize(config);
        if (result != Constants.QResult.OK) {
            if (created) {
                destroy();
            }
            return null;
        }

        return mInstance;
    }

    /**
     * Throws instead of returning null, so callers must have called create() first and must not
     * have called destroy() since.
     */
    public static RtcEngine getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("You must init before calling this method!");
        }

        return mInstance;
    }

    /**
     * Safe to call more than once. After the first call it does nothing until create() runs again.
     */
    public static void destroy() {
        if (mInstance != null) {
            // Native teardown happens before the reference is cleared, so the engine is still
            // reachable while doDestroy runs.
            mInstance.doDestroy();
            mInstance = null;
        }
    }

    /**
     * Returns whatever SystemPermissionUtils reports for this context. It needs no engine, so it
     * can run before create().
     */
    public static List<String> checkPermission(Context context) {
        return SystemPermissionUtils.checkPermission(context);
    }

    public abstract long getNativeHandle();
    public abstract RtcNetworkManager getNetworkManager();
    public abstract RtcAudioDeviceManager getAudioDeviceManager();
    public abstract PanoAnnotationManager getAnnotationMgr();
    public abstract RtcWhiteboard getWhiteboard();
    public abstract RtcWhiteboard getWhiteboardById(String whiteboardId);
    public abstract Constants.QResult switchWhiteboard(String whiteboardId);
    public abstract RtcAudioMixingMgr getAudioMixingMgr();
    public abstract RtcMessageService getMessageService();

    /**
     * Join a channel
     *
     * @param channel A user and all remote users involved in the same call must use the same channel to join.
     *
     * @param uid User id.
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult joinChannel(String appId, String channel, long uid, RtcChannelConfig config);

    /**
     * Leave a channel
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult leaveChannel();

    public abstract Constants.QResult setAudioIndication(RtcAudioIndication indication);

    public abstract Constants.QResult setAudioEarMonitoring(boolean enable);

    public abstract Constants.QResult setAudioEqualization(Constants.AudioEqualizationMode mode);

    public abstract Constants.QResult setAudioReverb(Constants.AudioReverbMode mode);

    /**
     * Set local computing device mute status (for audio input)
     *
     * @param mute True indict mute microphone device else unmute microphone device
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult setMicrophoneMuteStatus(boolean mute);

    /**
     * Get local computing device playout volume level.
     *
     * @return int
     */
    public abstract int getPlayoutLevel();

    /**
     * Get local computing device capture volume level.
     *
     * @return int
     */
    public abstract int getRecordingLevel();

    /**
     * Enable face beautify
     *
     * @param enable True indict enable face beautify else disable.
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult setFaceBeautify(boolean enable);

    /**
     * set face beautify intensity
     *
     * @param intensity
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult setFaceBeautifyIntensity(float intensity);

    /**
     * Set current used loudspeaker(for audio output)
     *
     * @param enable True indict used loudspeaker else used earpiece
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult setLoudspeakerStatus(boolean enable);

    /**
     * Check if current used loudspeaker(for audio output)
     *
     * @return True: loudspeaker False: earpiece
     */
    public abstract boolean isLoudspeakerOn();

    /**
     * Set capture volume
     *
     * @param volume
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult setRecordDeviceVolume(int volume);

    /**
     * Get capture volume
     *
     * @return volume
     */
    public abstract int getRecordDeviceVolume();

    /**
     * Set playout volume
     *
     * @param volume
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult setPlayoutDeviceVolume(int volume);

    /**
     * Get playout volume
     *
     * @return volume
     */
    public abstract int getPlayoutDeviceVolume();

    /**
     * Stop audio(for audio input)
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult stopAudio();

    /**
     * Start audio (for audio input)
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult startAudio();

    /**
     * Mute audio(for audio input)
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult muteAudio();

    /**
     * UnMute audio (for audio input)
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult unmuteAudio();

    /**
     * Stop video(for video input)
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult stopVideo();

    /**
     * Start video (for video input)
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult startVideo(Constants.VideoProfileType profile, boolean mirror);
    /**
     * Takes the profile and mirror setting from a config object instead of passing them as
     * separate arguments.
     */
    public abstract Constants.QResult startVideo(boolean mirror, RtcVideoConfig videoConfig);

    /**
     * Mute video(for video input)
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult muteVideo();

    /**
     * UnMute video (for video input)
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult unmuteVideo();

    /**
     * Stop local screen capture(for video input)
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult stopScreen();

    /**
     * Start local screen capture (for video input)
     *
     * 开始屏幕共享
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult startScreen();

    /**
     * Switch camera for video input
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult switchCamera();

    /**
     * The value is an untyped Object, so its expected type depends on which option is being set.
     */
    public abstract Constants.QResult setOption(Constants.PanoOptionType option, Object value);
    public abstract Constants.QResult setParameters(String parameters);

    /**
    * Render remote video view
    *
    * @param uid
    * @param videoRenderer will be add to video list
    *
    * @return Constants.QResult
    */
    public abstract Constants.QResult setRemoteVideoRender(long uid, IVideoRender videoRenderer);

    /**
    * Render local video view
    *
    * @param videoRenderer will be add to video list
    *
    * @return Constants.QResult
    */
    public abstract Constants.QResult setLocalVideoRender(IVideoRender videoRenderer);

    /**
     * Render remote screen view
     *
     * @param uid
     * @param videoRenderer will be add to video list
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult setRemoteScreenRender(long uid, IVideoRender videoRenderer);


    public abstract Constants.QResult setVideoFrameRate(Constants.VideoFrameRateType frameRate);

    public abstract Constants.QResult startAudioDump(long uid);

    public abstract Constants.QResult stopAudioDump();

    public abstract Constants.QResult enableUploadDebugLogs(boolean enable);

    public abstract Constants.QResult enableUploadAudioDump(final boolean enable);

    /**
     * Subscribe remote user's audio
     *
     * 接收指定用户的音频
     *
     * @param uid
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult subscribeAudio(long uid);


    /**
     * Subscribe remote user's video
     *
     * 接收指定用户的摄像头视频
     *
     * @param uid
     *
     * @param streamType
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult subscribeVideo(long uid, Constants.VideoProfileType streamType);

    /**
     * Subscribe remote user's screen video
     *
     * 接收指定用户的屏幕视频
     *
     * @param uid
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult subscribeScreen(long uid);

    /**
     * Unsubscribe remote user's audio
     *
     * 取消接收指定用户的音频
     *
     * @param uid
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult unsubscribeAudio(long uid);


    /**
     * Unsubscribe remote user's video
     *
     * 取消接收指定用户的摄像头视频
     *
     * @param uid
     *
     * @return Constants.QResult
     */
    public abstract Constants.QResult unsubscribeVideo(long uid);

    /**
     * Unsubscribe remote user's screen video
     *
     * @param uid
     * @return Constants.QResult
     */
    public abstract Constants.QResult unsubscribeScreen(long uid);

    public abstract Constants.QResult startPreview(Constants.VideoProfileType profileType, boolean isMirror);
    public abstract Constants.QResult stopPreview();

    public abstract Constants.QResult setMediaStatsObserver(RtcMediaStatsObserver observer);

    public abstract Constants.QResult sendFeedback(final FeedbackInfo feedbackInfo);

    public abstract Constants.QResult setMediaProcessor(Constants.MediaProcessorType processorType, Object processor, Object options);

    public abstract RtcVideoDeviceManager getVideoDeviceManager();

    public abstract String getSdkVersion();

    public abstract Constants.DeviceRating queryDeviceRating();

    public abstract RtcExternalAudioRecorder getExternalAudioRecorder();

    public abstract RtcExternalAudioPlayer getExternalAudioPlayer();

    public abstract RtcVideoStreamManager getVideoStreamManager();

    /**
     * Writes a snapshot of a user's video to filePath. The result is reported through
     * RtcEngineCallback.onVideoSnapshotCompleted.
     */
    public abstract Constants.QResult snapshotVideo(final String filePath, long userId, final RtcSnapshotVideoOption snapshotOptions);



    /**
     * Plain data holder passed to sendFeedback(). Every field is public and starts out null or
     * false.
     */
    public static final class FeedbackInfo {
        public Constants.FeedbackType type;
        public String description;
        public String contact;
        public String extraInfo;
        public String productName;
        /**
         * When true, logs are sent along with the feedback.
         */
        public boolean uploadLogs;
    }
}
