package com.welvavia.rtc.api;

import com.welvavia.coco.base.annotation.CalledByNative;
import com.welvavia.coco.base.annotation.Keep;

import java.nio.ByteBuffer;

/**
 * audio接口 通过它来处理音频数据
 */
public interface RtcAudioExProcessor {

    /**
     * 音频帧.
     *
     * @param buffer 返回的音频数据
     * @param size 音频数据大小
     * @param playNTS  NetworkTime时间戳
     * @param dataFormat audio数据格式
     * @return 处理结果
     */
    @CalledByNative
    @Keep
    int onAudioFrame(ByteBuffer buffer, int size, int playNTS, RtcAudioDataFormat dataFormat);
}
