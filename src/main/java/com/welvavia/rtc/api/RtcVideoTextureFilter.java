/*
 * Declares a per-frame texture callback returning an int, plus a GL-thread release.
 */
package com.welvavia.rtc.api;

public interface RtcVideoTextureFilter {
    int onVideoFrame(int textureId, int width, int height, int rotation, byte[] srcYuv);

    void releaseOnGlThread();
}
