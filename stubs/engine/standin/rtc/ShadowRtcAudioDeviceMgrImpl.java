// Part of the native engine stand-in: the natives of RtcAudioDeviceMgrImpl (volumes 0..255).
package standin.rtc;

import com.welvavia.rtc.impl.RtcAudioDeviceMgrImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.rtc.NativeEngine.INVALID_ARGS;
import static standin.rtc.NativeEngine.OK;
import static standin.rtc.NativeEngine.of;

@Implements(RtcAudioDeviceMgrImpl.class)
public class ShadowRtcAudioDeviceMgrImpl {
    @Implementation
    protected int setMicrophoneMuteStatus(long handle, boolean mute) {
        of(handle).micMuted = mute;
        return OK;
    }

    @Implementation
    protected int setRecordDeviceVolume(long handle, int volume) {
        if (volume < 0 || volume > 255) {
            return INVALID_ARGS;
        }
        of(handle).recordVolume = volume;
        return OK;
    }

    @Implementation
    protected int getRecordDeviceVolume(long handle) {
        return of(handle).recordVolume;
    }

    @Implementation
    protected int setPlayoutDeviceVolume(long handle, int volume) {
        if (volume < 0 || volume > 255) {
            return INVALID_ARGS;
        }
        of(handle).playoutVolume = volume;
        return OK;
    }

    @Implementation
    protected int getPlayoutDeviceVolume(long handle) {
        return of(handle).playoutVolume;
    }

    @Implementation
    protected int getRecordingLevel(long handle) {
        return of(handle).recordingLevel;
    }

    @Implementation
    protected int getPlayoutLevel(long handle) {
        return of(handle).playoutLevel;
    }
}
