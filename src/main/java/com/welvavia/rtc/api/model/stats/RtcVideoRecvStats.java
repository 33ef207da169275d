/*
 * Holds receive-side video figures for one stream, identified by userId plus streamId: codec,
 * frame size and rate, bitrate, loss, plisSent and bytes received; codecType starts null.
 */
package com.welvavia.rtc.api.model.stats;

import com.welvavia.rtc.api.Constants.VideoCodecType;

public class RtcVideoRecvStats {
    public long userId;
    public int streamId;
    public VideoCodecType codecType;

    public int  width;
    public int  height;
    public int  framerate;
    public long bitrate;
    public long packetsLost;
    public float lossRatio;
    public int plisSent;

    public long bytesReceived;
}
