/*
 * Options for one audio mixing task: whether and how loudly the mix goes into the published stream
 * and local playback, how many times it plays, and microphone replacement.
 */
package com.welvavia.rtc.api;

public class RtcAudioMixingConfig {
    /**
     * 是否发布
     */
    public boolean enablePublish = true;
    /**
     * mixing数据在publish流中音量，默认100
     */
    public int publishVolume = 100;
    /**
     * 是否本地回放
     */
    public boolean enableLoopback = true;
    /**
     * mixing数据在本地播放的音量，默认100
     */
    public int loopbackVolume = 100;
    /**
     * 播放次数，默认1
     */
    public int cycle = 1;
    /**
     * 是否替换麦克风采集的数据，默认为false
     */
    public boolean replaceMicrophone = false;
}
