/*
 * Feeds audio captured outside the engine into native code. Each public method passes the native
 * handle fixed at construction, together with its arguments, to a native function and converts the
 * returned int into a QResult.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcAudioDataFormat;
import com.welvavia.rtc.api.RtcExternalAudioRecorder;

import java.nio.ByteBuffer;

class ExternalAudioRecorderImpl implements RtcExternalAudioRecorder {
    /**
     * Native object that every call targets; it is set once here and never reset.
     */
    private final long mNativeHandle;

    ExternalAudioRecorderImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public Constants.QResult setEnableStatus(boolean enable, int sampleRate, int channelCount){
        return Constants.QResult.valueOf(setEnableStatus(mNativeHandle, enable, sampleRate, channelCount));
    }

    @Override
    public Constants.QResult pushData(ByteBuffer byteBuffer, RtcAudioDataFormat audioDataFormat) {
        return Constants.QResult.valueOf(pushData(mNativeHandle, byteBuffer, audioDataFormat));
    }

    @Override
    public Constants.QResult pushData(byte[] byteArray, RtcAudioDataFormat audioDataFormat) {
        // Byte arrays go to a separate native entry from ByteBuffers, but both results map to
        // QResult the same way.
        return Constants.QResult.valueOf(pushDataArray(mNativeHandle, byteArray, audioDataFormat));
    }

    private native int setEnableStatus(long nativeHandle, boolean enable, int mode, int phonePlayVolume);

    private native int pushData(long nativeHandle, ByteBuffer data, RtcAudioDataFormat audioDataFormat);

    private native int pushDataArray(long nativeHandle, byte[] data, RtcAudioDataFormat audioDataFormat);
}
