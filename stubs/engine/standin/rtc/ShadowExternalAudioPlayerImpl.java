// Part of the native engine stand-in: the natives of ExternalAudioPlayerImpl. While enabled, the
// received audio queues up to be pulled instead of being played.
package standin.rtc;

import com.welvavia.rtc.api.RtcAudioDataFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import static standin.rtc.NativeEngine.OK;
import static standin.rtc.NativeEngine.of;

@Implements(className = "com.welvavia.rtc.impl.ExternalAudioPlayerImpl")
public class ShadowExternalAudioPlayerImpl {
    @Implementation
    protected int setEnableStatus(long handle, boolean enable, int streamId, int channelIndex) {
        of(handle).extPlayer = enable;
        return OK;
    }

    @Implementation
    protected int pullData(long handle, ByteBuffer buffer, RtcAudioDataFormat format) {
        return of(handle).pull(buffer);
    }
}
