package com.welvavia.rtc.impl;

/**
 * Callbacks for video capture and remote user video events; streamId and the integer state and
 * result codes are passed through as raw ints.
 */
public interface RtcVideoStreamMgrCallback {
    void onVideoCaptureStateChanged(int streamId, String cameraId, int state);

    void onUserVideoUnmute(long uid, int streamId);

    void onUserVideoMute(long uid, int streamId);

    void onVideoStartResult(int result, int streamId);

    void onUserVideoStop(long uid, int streamId);

    void onUserVideoStart(long uid, int streamId, int videoProfile);

    void onFirstVideoDataReceived(long uid, int streamId);

    void onFirstVideoFrameRendered(long uid, int streamId);

    void onVideoSnapshotCompleted(long uid, int streamId, boolean succeeded, String path);

    void onUserVideoSubscribe(long uid, int streamId, int result);
}
