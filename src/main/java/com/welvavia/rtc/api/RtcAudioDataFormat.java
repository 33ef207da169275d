package com.welvavia.rtc.api;

/**
 * audio数据格式
 */
public class RtcAudioDataFormat {
    /**
     * 采样率
     */
    public int sampleRate;
    /**
     * 通道数
     */
    public int channels;
    /**
     * 每采样bytes数，16bit的话为2
     */
    public int bytesPerSample;
    /**
     * 格式类型
     */
    public int type;
}
