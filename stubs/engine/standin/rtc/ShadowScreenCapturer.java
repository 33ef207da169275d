// Part of the native engine stand-in: the natives behind the screen capturer.
package standin.rtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import video.pano.rtc.impl.screen.ScreenCapturer;

@Implements(ScreenCapturer.class)
public class ShadowScreenCapturer {
    @Implementation
    protected static void nativeOnFrameCaptured(long observer, ByteBuffer[] data, ScreenCapturer.ImageFormat format,
                                                long timestampNs) {
        NativeEngine.onScreenFrame(observer, data);
    }
}
