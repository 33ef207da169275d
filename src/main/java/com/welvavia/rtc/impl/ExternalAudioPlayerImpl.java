/*
 * Passes external audio player calls to native code with a fixed handle, turning each native int
 * result into a QResult through QResult.valueOf. The byte-array pullData stages data in a reused
 * direct ByteBuffer, because the native method takes a ByteBuffer, then copies it into the
 * caller's array.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcAudioDataFormat;
import com.welvavia.rtc.api.RtcExternalAudioPlayer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class ExternalAudioPlayerImpl implements RtcExternalAudioPlayer {
    private final long mNativeHandle;
    private ByteBuffer mBuffer;

    ExternalAudioPlayerImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public QResult setEnableStatus(boolean enable, int sampleRate, int channelCount) {
        return QResult.valueOf(setEnableStatus(mNativeHandle, enable, sampleRate, channelCount));
    }

    @Override
    public QResult pullData(ByteBuffer buffer, RtcAudioDataFormat format) {
        return QResult.valueOf(pullData(mNativeHandle, buffer, format));
    }

    @Override
    public QResult pullData(byte[] buffer, RtcAudioDataFormat format) {
        // Allocates on the first call and again only when the array length changes, so repeated
        // 960-byte pulls reuse one direct buffer while a switch to 1920 bytes allocates a new one.
        if (mBuffer == null || mBuffer.capacity() != buffer.length) {
            mBuffer = ByteBuffer.allocateDirect(buffer.length);
        }
        // cast keeps the Buffer method signatures for older runtimes
        ((Buffer) mBuffer).clear();
        QResult result = pullData(mBuffer, format);
        // Only on OK is the buffer flipped and copied out; any other result leaves the caller's
        // array as it was.
        if (result == QResult.OK) {
            ((Buffer) mBuffer).flip();
            mBuffer.get(buffer);
        }
        return result;
    }

    private native int pullData(long handle, ByteBuffer buffer, RtcAudioDataFormat format);

    private native int setEnableStatus(long handle, boolean enable, int streamId, int channelIndex);
}
