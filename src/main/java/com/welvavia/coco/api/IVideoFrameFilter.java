package com.welvavia.coco.api;

import video.pano.VideoFrame;

/**
 * Runs on each captured frame before it is handed to native code.
 */
public interface IVideoFrameFilter {
    /**
     * Called for every captured frame, so its time adds to each frame.
     */
    boolean onVideoFrameFilter(VideoFrame frame);
}
