// Part of the native engine stand-in: the natives of ExternalAudioRecorderImpl. While enabled,
// pushed audio is what the engine sends in place of the microphone.
package standin.rtc;

import com.welvavia.rtc.api.RtcAudioDataFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import static standin.rtc.NativeEngine.INVALID_STATE;
import static standin.rtc.NativeEngine.OK;
import static standin.rtc.NativeEngine.of;

@Implements(className = "com.welvavia.rtc.impl.ExternalAudioRecorderImpl")
public class ShadowExternalAudioRecorderImpl {
    @Implementation
    protected int setEnableStatus(long handle, boolean enable, int mode, int phonePlayVolume) {
        of(handle).extRecorder = enable;
        return OK;
    }

    @Implementation
    protected int pushData(long handle, ByteBuffer data, RtcAudioDataFormat format) {
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        return pushDataArray(handle, bytes, format);
    }

    @Implementation
    protected int pushDataArray(long handle, byte[] data, RtcAudioDataFormat format) {
        NativeEngine engine = of(handle);
        if (!engine.extRecorder) {
            return INVALID_STATE;
        }
        engine.pushed.write(data, 0, data.length);
        return OK;
    }
}
