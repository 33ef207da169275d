/*
 * Declares multi-stream video control, where createVideoStream returns an int stream id that the
 * per-stream calls then take. Local streams are addressed by stream id alone, remote ones by a
 * user id together with a stream id.
 */
package com.welvavia.rtc.api;

import video.pano.EglBase;

public interface RtcVideoStreamManager {
    /**
     * Mirrors the video events of RtcEngineCallback with a stream id added to each; every method
     * has an empty default body.
     */
    interface Callback {
        default void onUserVideoStart(long userId, int streamId, Constants.VideoProfileType videoProfileType) {}
        default void onUserVideoStop(long userId, int streamId) {}
        default void onUserVideoMute(long userId, int streamId) {}
        default void onUserVideoUnmute(long userId, int streamId) {}
        default void onUserVideoSubscribe(long userId, int streamId, Constants.MediaSubscribeResult subscribeResult) {}
        default void onFirstVideoDataReceived(long userId, int streamId) {}
        default void onFirstVideoFrameRendered(long userId, int streamId) {}
        default void onVideoCaptureStateChanged(int streamId, String sourceId, Constants.VideoCaptureState state) {}
        default void onVideoSnapshotCompleted(long userId, int streamId, boolean result, String filePath) {}
        default void onVideoStartResult(int streamId, Constants.QResult videoStartResult) {}
    }

    int createVideoStream(String md);
    Constants.QResult destroyVideoStream(int stream);
    Constants.QResult setCaptureDevice(int streamId, String deviceId);
    String getCaptureDevice(int streamId);
    Constants.QResult startVideo(int streamId, Constants.VideoProfileType profileType);
    Constants.QResult stopVideo(int streamId);
    Constants.QResult muteVideo(int streamId);
    Constants.QResult unmuteVideo(int streamId);

    Constants.QResult subscribeVideo(long userId, int streamId, Constants.VideoProfileType profileType);
    Constants.QResult unsubscribeVideo(long userId, int streamId);

    Constants.QResult setCallback(Callback callback);
    Constants.QResult setRemoteVideoRender(long userId, int streamId, IVideoRender videoRederer);
    Constants.QResult setOption(int streamId, Constants.PanoOptionType optionType, Object optionValue);

    /**
     * Argument order differs from RtcEngine.snapshotVideo, which takes the file path first; here
     * the path follows the two ids.
     */
    Constants.QResult snapshotVideo(final long dest, final int stream, final String path, final RtcSnapshotVideoOption snapshotOptions);

    Constants.QResult setLocalVideoRender(int streamId, IVideoRender videoRederer);

    /**
     * Takes an EglBase.Context, the same type RtcView passes to its renderer init as the shared
     * context.
     */
    Constants.QResult setEglSharedContext(EglBase.Context eglContext);
}
