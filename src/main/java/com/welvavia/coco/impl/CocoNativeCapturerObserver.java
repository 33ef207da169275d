/*
 * Forwards capturer start, stop and frame events to the native source handle given at
 * construction, first passing each frame through a filter if one is bound to this observer's
 * device. The device name is read from native code once, in the constructor, and used as the key
 * into a static device-to-filter map shared by every instance. setFilter and onFrameCaptured both
 * take filterMapLock, so filters can be rebound from any thread while frames arrive. The filter
 * runs before the native call, so native code receives the frame after the filter has handled it.
 */
package com.welvavia.coco.impl;

import com.welvavia.coco.api.IVideoFrameFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import video.pano.CapturerObserver;
import video.pano.VideoFrame;

public class CocoNativeCapturerObserver implements CapturerObserver {
    private final long nativeSource;
    private final String deviceName;
    private static final Map<String, IVideoFrameFilter> videoFrameFilterMap = new HashMap<>();
    private static final Object filterMapLock = new Object();

    public static void setFilter(IVideoFrameFilter filter, String deviceName) {
        synchronized (filterMapLock) {
            // A filter is bound to at most one device: drop any previous bindings first
            Collection<IVideoFrameFilter> col = videoFrameFilterMap.values();
            // remove on the values view deletes only one matching entry per call, so the loop
            // repeats until the filter is bound to no device.
            while (col.contains(filter)) {
                col.remove(filter);
            }
            // A null device name only unbinds the filter; a null filter with a device name clears
            // that device's binding.
            if (deviceName != null) {
                videoFrameFilterMap.remove(deviceName);
                if (filter != null) {
                    videoFrameFilterMap.put(deviceName, filter);
                }
            }
        }
    }

    public CocoNativeCapturerObserver(long nativeSource) {
        this.nativeSource = nativeSource;
        this.deviceName = nativeGetDeviceName(nativeSource);
    }

    @Override
    public void onCapturerStarted(boolean success) {
        nativeCapturerStarted(nativeSource, success);
    }

    @Override
    public void onCapturerStopped() {
        nativeCapturerStopped(nativeSource);
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        IVideoFrameFilter vff;
        // The lock covers only the lookup, so the filter callback and the native call run without
        // holding it.
        synchronized (filterMapLock) {
            vff = videoFrameFilterMap.get(deviceName);
        }
        if (vff != null) {
            vff.onVideoFrameFilter(frame);
        }
        nativeOnFrameCaptured(nativeSource, frame.getBuffer().getWidth(),
                frame.getBuffer().getHeight(), frame.getRotation(),
                frame.getTimestampNs(), frame.getBuffer());
    }

    private static native void nativeCapturerStarted(long nativeSource,
            boolean success);

    private static native void nativeCapturerStopped(long nativeSource);

    private static native void nativeOnFrameCaptured(long nativeSource,
            int width, int height, int rotation, long timestampNs, VideoFrame.Buffer buffer);

    private static native String nativeGetDeviceName(long nativeSource);
}
