package com.welvavia.rtc.api.model.stats;

import com.welvavia.rtc.api.Constants.AudioCodecType;

/**
 * Local audio send statistics. The time windows differ per field: bitrate covers one second, loss
 * covers five.
 */
public class RtcAudioSendStats {
    public long bitrate;           // 最近一秒内发送的平均码率，单位是bps.
    public long packetsLost;	    // 最近五秒内的累积丢包数
    public float lossRatio;	    // 最近五秒内的平均丢包率，百分比，范围是(0,100)
    public long bytesSent;         // 发送的累积字节数
    public boolean inputActiveFlag;  // 最近50ms 内输入是否包含用户语音 （Mac OS only)
    public short inputLevel;         // 最近一秒内输入的音量大小范围(0,255) （Mac OS only)
    public AudioCodecType codecType;   // 当前声音编码器类型
    public int rtt;	            // 最近5秒内真实RTT Round Trip Time
}
