/*
 * Declares external audio output: setEnableStatus with sample rate and channel count, and pullData
 * into a byte array or ByteBuffer.
 */
package com.welvavia.rtc.api;

import java.nio.ByteBuffer;

public interface RtcExternalAudioPlayer {

    Constants.QResult setEnableStatus(boolean enable, int sample_rate, int channel_count);
    Constants.QResult pullData(byte[] playBuffer, RtcAudioDataFormat format);
    Constants.QResult pullData(ByteBuffer playBufferCb, RtcAudioDataFormat format);

}
