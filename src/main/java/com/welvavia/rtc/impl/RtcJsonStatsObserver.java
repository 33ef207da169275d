package com.welvavia.rtc.impl;

import video.pano.rtc.base.annotation.CalledByNative;

/**
 * Native media statistics, one JSON report at a time: {"type": ..., fields named as in the
 * model.stats classes}. Types: audioSend, audioRecv, videoSend, videoRecv, screenSend, screenRecv,
 * system, videoBwe.
 */
public interface RtcJsonStatsObserver {
    /**
     * Each call carries one whole report as a JSON object string with a "type" field.
     */
    @CalledByNative
    void onMediaStats(String json);
}
