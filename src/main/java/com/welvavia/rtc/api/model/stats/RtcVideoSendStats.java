package com.welvavia.rtc.api.model.stats;

import com.welvavia.rtc.api.Constants.VideoCodecType;

/**
 * Local video send statistics, one per streamId. plisReceived is a delta, not a running total.
 */
public class RtcVideoSendStats {
    public int  streamId;    // stream id
    public VideoCodecType codecType; // 视频编码类型

    public int  width;
    public int  height;
    public int  framerate;
    public long bitrate;      // 最近一秒内发送的平均码率，单位是bps
    public long packetsLost;
    public float lossRatio;
    public int plisReceived;  // 关键帧请求个数，相对于callLeave 或者上次的gettatus的增量

    public long bytesSent;    // 发送的累积字节数

    public int rtt;    //最近5秒内真实RTT Round Trip Time
}
