/*
 * Holds receive-side audio figures for one userId: loss count and ratio, bytes, codec, bitrate,
 * output level and stutter score; no constructor, so numbers start at 0.
 */
package com.welvavia.rtc.api.model.stats;

import com.welvavia.rtc.api.Constants.AudioCodecType;

public class RtcAudioRecvStats {
    public long userId;
    public long packetsLost;
    public float lossRatio;
    public long bytesReceived;
    public AudioCodecType codecType;
    public long bitrate;

    public short outputLevel;
    public short stutterScore;
}
