/*
 * Forwards decoded video frames to a swappable VideoSink target and keeps the scaling and mirror
 * settings that native code reads back through the CalledByNative getters. The target is read
 * under a lock shared by all instances and then used outside it. When the snapshot flag is set,
 * the next frame that has a target is also converted to NV21 and handed to the snapshot callback
 * before it is forwarded.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.IVideoRender;
import com.welvavia.rtc.api.RtcView;
import com.welvavia.rtc.video.ISnapShot;

import java.nio.ByteBuffer;

import video.pano.VideoFrame;
import video.pano.VideoSink;
import video.pano.YuvHelper;
import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

public class ProxyVideoRender implements IVideoRender {

    private static final String TAG = "ProxyVideoSink";

    /**
     * Static, so every instance synchronizes target access on this one lock.
     */
    private final static Object sinkLock = new Object();

    private VideoSink target;

    private ScalingType mScaleType = ScalingType.SCALE_ASPECT_FIT;
    private boolean mMirror = false;
    private boolean mDeviceMirror = false;

    @Override
    public void setScalingType(ScalingType scalingType) {
        mScaleType = scalingType;
    }

    @Override
    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    /**
     * Stored first, so a target set later also receives this value through setTarget.
     */
    @Override
    public void setDeviceMirror(boolean deviceMirror) {
        mDeviceMirror = deviceMirror;
        VideoSink t;
        synchronized (sinkLock) {
            t = target;
        }
        if (t != null) {
            t.setDeviceMirror(mDeviceMirror);
        }
    }

    /**
     * Records the type and, if a native handle exists, also pushes it to the native renderer for
     * that user and stream. The single-argument setScalingType only stores the value.
     */
    public void setScalingType(ScalingType scalingType, long nativeHandle, long userId, int streamId) {
        mScaleType = scalingType;
        if (nativeHandle != 0) {
            setScalingType(nativeHandle, userId, streamId, scalingType.getValue());
        }
    }

    /**
     * As with scaling, the value is stored, and native code is told only when the handle is
     * non-zero.
     */
    public void setMirror(boolean mirror, long nativeHandle, long userId, int streamId) {
        mMirror = mirror;
        if (nativeHandle != 0) {
            setMirror(nativeHandle, userId, streamId, mirror);
        }
    }

    @Override
    public void setScalingRatio(ScalingRatio ratio) {
    }

    @Override
    public void setScalingRatioWithFocus(float scale, int focusX, int focusY) {
        VideoSink t;
        synchronized (sinkLock) {
            t = target;
        }
        // Zoom and pan only apply when the current target is an RtcView; other sinks ignore them.
        if (t instanceof RtcView) {
            ((RtcView) t).setScalingRatioWithFocus(scale, focusX, focusY);
        }
    }

    @Override
    public void setMovingDistance(int moveX, int moveY) {
        VideoSink t;
        synchronized (sinkLock) {
            t = target;
        }
        if (t instanceof RtcView) {
            ((RtcView) t).setMovingDistance(moveX, moveY);
        }
    }

    @Override
    public ScalingType getScalingType() {
        return mScaleType;
    }

    @Override
    public boolean getMirror() {
        return mMirror;
    }

    public boolean getDeviceMirror() {
        return mDeviceMirror;
    }

    @CalledByNative
    @Keep
    public int getScalingTypeValue() {
        return mScaleType.getValue();
    }

    @CalledByNative
    @Keep
    public boolean getMirrorValue() {
        return mMirror;
    }

    @CalledByNative
    @Keep
    public boolean getDeviceMirrorValue() {
        return mDeviceMirror;
    }

    private volatile ISnapShot snapShot;
    /**
     * One-shot request flag. onFrame clears it after a capture, so each request yields one
     * snapshot.
     */
    volatile boolean isSnapShot;

    void setSnapShotCallback(ISnapShot callback) {
        snapShot = callback;
    }

    @Override
    public synchronized void onFrame(VideoFrame videoFrame) {
        VideoSink t = null;
        synchronized (sinkLock) {
            t = target;
        }
        // With no target, frames are dropped and no snapshot is taken even if one is pending.
        if (t == null) {
            return;
        }
        // one-shot capture of the next frame as NV21 when a snapshot is requested
        if (isSnapShot && snapShot != null) {
            VideoFrame.Buffer buffer = videoFrame.getBuffer();
            VideoFrame.I420Buffer i420 = buffer.toI420();
            int width = buffer.getWidth();
            int height = buffer.getHeight();
            // NV21 needs a full Y plane plus half as many interleaved VU bytes, e.g. 640x480 gives
            // 307200 + 153600 = 460800 bytes.
            ByteBuffer nv21 = ByteBuffer.allocateDirect(width * height * 3 / 2);
            YuvHelper.I420ToNV21(i420.getDataY(), i420.getStrideY(),
                    i420.getDataU(), i420.getStrideU(),
                    i420.getDataV(), i420.getStrideV(),
                    nv21,
                    width, height);
            // Releases the I420 buffer obtained from toI420 once it has been copied into nv21.
            i420.release();
            snapShot.onSnapShot(nv21, width, height, videoFrame.getRotation());
            isSnapShot = false;
        }
        // The frame still reaches the target after a snapshot, so capture does not interrupt
        // display.
        t.onFrame(videoFrame);
    }

    synchronized void setTarget(VideoSink target) {
        synchronized (sinkLock) {
            this.target = target;
        }
        if (target != null) {
            // Applies the stored device mirror to the new sink, so a setting made before the sink
            // existed is not lost.
            target.setDeviceMirror(mDeviceMirror);
        }
    }

    VideoSink getTarget() {
        return this.target;
    }

    private native void setScalingType(long nativeHandle, long userId, int streamId, int scalingType);

    private native void setMirror(long nativeHandle, long userId, int streamId, boolean mirror);
}
