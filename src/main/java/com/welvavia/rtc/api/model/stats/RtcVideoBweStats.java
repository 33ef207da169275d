package com.welvavia.rtc.api.model.stats;

/**
 * Video bandwidth estimate. All bitrates are in bps.
 */
public class RtcVideoBweStats {
    public long encodeBitrate;    // 编码码率 单位bps
    public long transmitBitrate;   // 发送码率 单位bps
    public long retransmitBitrate; // 重传码率 单位bps
    public long bandwidth;
}
