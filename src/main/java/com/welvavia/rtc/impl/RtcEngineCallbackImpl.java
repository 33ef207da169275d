/*
 * Lists the engine events as plain primitives, strings and arrays. They cover channel join, leave,
 * countdown and failover, audio, video and screen start results, per-user media start, stop, mute
 * and subscribe changes, whiteboard, messages, network quality, snapshots, docshow and device
 * state. Results, reasons and states arrive as raw ints, unlike RtcAudioMixingMgrCallback, which
 * receives a Constants.AudioMixingState.
 */
package com.welvavia.rtc.impl;

public interface RtcEngineCallbackImpl {

    void onChannelJoinConfirm(int result);
    void onChannelLeaveIndication(int reason);
    void onChannelCountDown(long remainingSeconds);
    void onChannelFailover(int state);
    void onAudioStartResult(int result);
    void onVideoStartResult(int result);
    void onScreenStartResult(int result);
    /**
     * state is a raw int, so an implementer forwarding it to RtcAudioMixingMgrCallback must first
     * turn it into an AudioMixingState.
     */
    void onAudioMixingStateChanged(long id, int state);
    void onUserJoinIndication(long uid, String userName);
    void onUserLeaveIndication(long uid, int reason);
    void onUserAudioSubscribe(long uid, int result);
    void onUserVideoSubscribe(long uid, int result);
    void onUserScreenSubscribe(long uid, int result);
    void onFirstAudioDataReceived(long uid);
    void onFirstVideoDataReceived(long uid);
    void onFirstVideoFrameRendered(long uid);
    void onFirstScreenDataReceived(long uid);
    void onFirstScreenFrameRendered(long uid);
    void onWhiteboardAvailable();
    void onWhiteboardUnavailable();
    void onWhiteboardStart();
    /**
     * Overloads with and without the whiteboard id both exist, so implementers must handle both.
     */
    void onWhiteboardStart(String whiteboardId);
    void onWhiteboardStop();
    void onWhiteboardStop(String whiteboardId);
    void onUserAudioStart(long uid);
    void onUserAudioStop(long uid);
    void onUserAudioMute(long uid);
    void onUserAudioUnmute(long uid);
    /**
     * This is the only per-user start event that also carries a profileType.
     */
    void onUserVideoStart(long uid, int profileType);
    void onUserVideoStop(long uid);
    void onUserVideoMute(long uid);
    void onUserVideoUnmute(long uid);
    void onUserScreenStart(long uid);
    void onUserScreenStop(long uid);
    void onUserScreenMute(long uid);
    void onUserScreenUnmute(long uid);
    /**
     * uid uses C-style array syntax and means the same as long[] uid.
     */
    void onActiveSpeakerListUpdated(long uid[]);
    /**
     * message arrives as raw bytes, and this signature implies no text encoding.
     */
    void onMessage(long uid, byte[] message);
    void onNetworkQuality(long uid, int networkQuality);
    /**
     * filePath comes with a success flag, so implementers should check succeeded before using the
     * file.
     */
    void onVideoSnapshotCompleted(boolean succeeded, long uid, String filePath);
    void onProcessDocshowSettings(String document);
    void onAudioDeviceStateChanged(String deviceName, int deviceType, int deviceState);
    void onVideoDeviceStateChanged(String deviceName, int deviceType, int deviceState);
    void onVideoCaptureStateChanged(String deviceName, int state);
}
