/*
 * Declares external audio input: setEnableStatus takes sample rate and channel count, and pushData
 * passes audio in as a byte array or ByteBuffer.
 */
package com.welvavia.rtc.api;

import java.nio.ByteBuffer;

public interface RtcExternalAudioRecorder {

   //set external audio recorder enable or disable
    Constants.QResult setEnableStatus(boolean enable, int sample_rate, int channel_count);

    Constants.QResult pushData(byte[] byteBuffer, RtcAudioDataFormat format);

    Constants.QResult pushData(ByteBuffer recBufferCb, RtcAudioDataFormat format);
}
