// Part of the native engine stand-in: the natives behind a camera capturer's observer.
package standin.rtc;

import com.welvavia.coco.impl.CocoNativeCapturerObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import video.pano.VideoFrame;

@Implements(CocoNativeCapturerObserver.class)
public class ShadowCocoNativeCapturerObserver {
    @Implementation
    protected static String nativeGetDeviceName(long source) {
        NativeEngine.Stream stream = NativeEngine.SOURCES.get(source);
        return stream == null ? null : stream.device;
    }

    @Implementation
    protected static void nativeOnFrameCaptured(long source, int width, int height, int rotation, long timestampNs,
                                                VideoFrame.Buffer buffer) {
        NativeEngine.onCaptured(source, buffer, rotation, timestampNs);
    }
}
