/*
 * Receives media statistics registered through RtcEngine.setMediaStatsObserver, one method per
 * kind: camera video and screen each in receive and send direction, audio receive and send, system
 * stats and onVideoBweStats. Screen callbacks reuse the video stats types. Every method carries
 * @CalledByNative and @Keep, marking it as an entry point from native code, so names and
 * signatures must stay as they are.
 */
package com.welvavia.rtc.api;

import com.welvavia.coco.base.annotation.CalledByNative;
import com.welvavia.coco.base.annotation.Keep;
import com.welvavia.rtc.api.model.stats.RtcAudioRecvStats;
import com.welvavia.rtc.api.model.stats.RtcAudioSendStats;
import com.welvavia.rtc.api.model.stats.RtcSystemStats;
import com.welvavia.rtc.api.model.stats.RtcVideoBweStats;
import com.welvavia.rtc.api.model.stats.RtcVideoRecvStats;
import com.welvavia.rtc.api.model.stats.RtcVideoSendStats;

public interface RtcMediaStatsObserver {
    @CalledByNative
    @Keep
    void onVideoRecvStats(RtcVideoRecvStats stats);

    @CalledByNative
    @Keep
    void onVideoSendStats(RtcVideoSendStats stats);

    @CalledByNative
    @Keep
    void onScreenRecvStats(RtcVideoRecvStats stats);

    @CalledByNative
    @Keep
    void onScreenSendStats(RtcVideoSendStats stats);

    @CalledByNative
    @Keep
    void onAudioRecvStats(RtcAudioRecvStats stats);

    @CalledByNative
    @Keep
    void onAudioSendStats(RtcAudioSendStats stats);

    @CalledByNative
    @Keep
    void onSystemStats(RtcSystemStats stats);

    @CalledByNative
    @Keep
    void onVideoBweStats(RtcVideoBweStats stats);
}
