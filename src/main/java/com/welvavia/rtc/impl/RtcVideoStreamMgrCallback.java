package com.welvavia.rtc.impl;

/**
 * Callbacks for video capture and remote user video events; videoType and the integer state and
 * result codes are passed through as raw ints.
 */
public interface RtcVideoStreamMgrCallback {
    void onVideoCaptureStateChanged(int videoType, String cameraId, int state);

    void onUserVideoUnmute(long uid, int videoType);

    void onUserVideoMute(long uid, int videoType);

    void onVideoStartResult(int result, int videoType);

    void onUserVideoStop(long uid, int videoType);

    void onUserVideoStart(long uid, int videoType, int encodeCodecMode);

    void onFirstVideoDataReceived(long uid, int videoType);

    void onFirstVideoFrameRendered(long uid, int videoType);

    void onVideoSnapshotCompleted(long uid, int videoType, boolean succeeded, String path);

    void onUserVideoSubscribe(long uid, int videoType, int encodeCodecMode);
}
