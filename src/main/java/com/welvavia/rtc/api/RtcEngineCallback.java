package com.welvavia.rtc.api;

/**
* An interface for monitoring engine events
*/

public interface RtcEngineCallback {

    /**
     * Called indicate a jon channel joinEvent, no matter success or failure
     *
     * @param joinEvent
    */
    void onChannelJoinConfirm(Constants.QResult joinEvent);

    /**
     * Called indicate a leave channel indication
     *
     * @param leaveInfo
     */
    void onChannelLeaveIndication(Constants.QResult leaveInfo);

    /**
     * Called indicate network failover event
     *
     * @param state
    */
    void onChannelFailover(Constants.FailoverState state);

    /**
     * Called when there is a user join channel
     *
     * @param uid
     * @param userName
    */
    void onUserJoinIndication(long uid, String userName);

    /**
     * Called when there is a user leave channel
     *
     * @param uid
     * @param reason
    */
    void onUserLeaveIndication(long uid, Constants.UserLeaveReason reason);

    /**
     * Called when a remote user is muting his video
     *
     * @param uid
    */
    void onUserVideoMute(long uid);

    /**
     * Called when a remote user is unmuting his video
     *
     * @param uid
    */
    void onUserVideoUnmute(long uid);

    /**
     * Called when a remote user is muting his audio
     *
     * @param uid
    */
    void onUserAudioMute(long uid);

    /**
     * Called when a remote user is unmuting his audio
     *
     * @param uid
    */
    void onUserAudioUnmute(long uid);

    /**
     * Called when a remote user is muting his screen
     *
     * @param uid
    */
    void onUserScreenMute(long uid);

    /**
     * Called when a remote user is unmuting his screen
     *
     * @param uid
    */
    void onUserScreenUnmute(long uid);

    /**
     * Called when a remote user is starting his video
     *
     * @param uid
     * @param videoStreamType
    */
    void onUserVideoStart(long uid, Constants.VideoProfileType videoStreamType);

    /**
     * Called when a remote user is stopping his video
     *
     * @param uid
    */
    void onUserVideoStop(long uid);


    /**
     * Called when the audio device state changed
     *
     * @param mediaDeviceId The id of the audio device that changed
     * @param audioDeviceType Audio device type
     * @param audioDeviceState Audio device state
    */
    void onAudioDeviceStateChanged(String mediaDeviceId, Constants.AudioDeviceType audioDeviceType, Constants.AudioDeviceState audioDeviceState);

    /**
     * Called when a remote user is starting his audio
     *
     * @param uid
    */
    void onUserAudioStart(long uid);

    /**
     * Called when a remote user is stopping his audio
     *
     * @param uid
    */
    void onUserAudioStop(long uid);

    /**
     * Called when a remote user is starting his screen
     *
     * @param uid
    */
    void onUserScreenStart(long uid);

    /**
     * Called when a remote user is stopping his screen
     *
     * @param uid
    */
    void onUserScreenStop(long uid);

    /**
     * Called when the first audio data is received
     *
     * @param uid
    */
    void onFirstAudioDataReceived(long uid);

    /**
     * Called when the first screen data is received
     *
     * @param uid
    */
    void onFirstScreenDataReceived(long uid);

    /**
     * Triggered after the first frame of the video is rendered
     *
     * @param uid The user id. uid = 0 for the local user. uid! = 0 for the remote user
     * */
    default void onFirstVideoFrameRendered(long uid) {}

    /**
     * Triggered after the first frame of the screen is rendered
     *
     * @param uid The user id. uid = 0 for the local user. uid! = 0 for the remote user
     */
    default void onFirstScreenFrameRendered(long uid) {}

    /**
     * Called when the count down notification received
     *
     * @param countdown
    */
    void onChannelCountDown(long countdown);


    /**
     * Called when the video device(for image input) changed
     *
     * @param mediaDeviceId
     * @param videoDeviceType
     * @param videoDeviceState
    */
    void onVideoDeviceStateChanged(String mediaDeviceId, Constants.VideoDeviceType videoDeviceType, Constants.VideoDeviceState videoDeviceState);

    /**
     * Called when the first video data is received
     *
     * @param uid
    */
    void onFirstVideoDataReceived(long uid);

    /**
     * Called when either the local or remote user subscribes the video
     *
     * @param uid
     * @param result
    */
    void onUserVideoSubscribe(long uid, Constants.MediaSubscribeResult result);

    /**
     * Called when either the local or remote user subscribes the screen
     *
     * @param uid
     * @param result
    */
    void onUserScreenSubscribe(long uid, Constants.MediaSubscribeResult result);

    /**
     * Called when either the local or remote user subscribes the audio
     *
     * @param uid
     * @param result
    */
    void onUserAudioSubscribe(long uid, Constants.MediaSubscribeResult result);

    /**
     * Called when the whiteboard is available
    */
    void onWhiteboardAvailable();

    /**
     * Called when the whiteboard is unavailable
    */
    void onWhiteboardUnavailable();

    /**
     * Called when the whiteboard starts
    */
    void onWhiteboardStart();

    /**
     * Called when the whiteboard stoped
    */
    void onWhiteboardStop();

    /**
     * Called when the whiteboard starts
     * @param docId indicate the starting whiteboard id
     */
    default void onWhiteboardStart(String docId) {}

    /**
     * Called when the whiteboard stopped
     * @param docId indicate the stopped whiteboard id
     */
    default void onWhiteboardStop(String docId) {}

    /**
     * These three have empty default bodies, so implementers only override the start results they
     * care about.
     */
    default void onAudioStartResult(Constants.QResult audioStartResult) {}
    default void onScreenStartResult(Constants.QResult screenStartResult) {}
    default void onVideoStartResult(Constants.QResult videoStartResult) {}


    /**
     * 当前声音最大的几个userid
     * @param userIds
     */
    default void onActiveSpeakerListUpdated(long[] userIds) {};

    /**
     * 网络状态改变
     * @param userId 0--自己 userid--对方
     * @param rating 网络质量，用户可以用来显示图标
     */
    default void onNetworkQuality(long userId, Constants.QualityRating rating) {};

    /**
     * 视频源采集状态改变时回调
     * @param sourceId
     */
    default void onVideoCaptureStateChanged(String sourceId, Constants.VideoCaptureState state) {}
    /**
     * 视频截屏完成，返回生成文件在filePath
     * @param filePath 生成的snapshot文件路径
     */
    default void onVideoSnapshotCompleted(boolean result, long uid, String filePath) {}

}
