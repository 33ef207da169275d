package com.welvavia.rtc.video;

import java.nio.ByteBuffer;

/**
 * Receives one captured frame as NV21.
 */
public interface ISnapShot {
    /**
     * Called with the frame buffer, its width and height in pixels, and its rotation.
     */
    void onSnapShot(ByteBuffer nv21, int width, int height, int rotation);
}
