// Part of the native engine stand-in: the natives of RtcWbDrawer, the touches on a whiteboard or
// annotation view as actions on that sheet (see Sheet).
package standin.rtc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import video.pano.rtc.impl.whiteboard.WBTextFormat;
import video.pano.rtc.impl.whiteboard.WBTextObject;

@Implements(className = "com.welvavia.rtc.impl.RtcWbDrawer")
public class ShadowRtcWbDrawer {
    @Implementation
    protected int WBActionBegin(long nativeHandle, String wbId, float x, float y) {
        return Sheet.of(nativeHandle, wbId).begin(x, y);
    }

    @Implementation
    protected int WBActionEnd(long nativeHandle, String wbId, float x, float y) {
        return Sheet.of(nativeHandle, wbId).end(x, y);
    }

    @Implementation
    protected int WBActionMove(long nativeHandle, String wbId, float x, float y, float deltaX, float deltaY) {
        return Sheet.of(nativeHandle, wbId).move(x, y);
    }

    @Implementation
    protected int WBActionScroll(long nativeHandle, String wbId, float x, float y, float deltaX, float deltaY) {
        return Sheet.of(nativeHandle, wbId).scroll(deltaX, deltaY);
    }

    @Implementation
    protected int WBActionScale(long nativeHandle, String wbId, float x, float y, float zoom) {
        return Sheet.of(nativeHandle, wbId).zoom(x, y, zoom);
    }

    @Implementation
    protected int WBActionCancel(long nativeHandle, String wbId) {
        return Sheet.of(nativeHandle, wbId).cancel();
    }

    @Implementation
    protected int WBGetTextFormat(long nativeHandle, String wbId, WBTextFormat textFormat) {
        return Sheet.of(nativeHandle, wbId).textFormat(textFormat);
    }

    @Implementation
    protected int WBDrawText(long nativeHandle, String wbId, WBTextObject textObject) {
        return Sheet.of(nativeHandle, wbId).drawText(textObject);
    }

    @Implementation
    protected int WBGetToolboxType(long nativeHandle, String wbId) {
        return Sheet.of(nativeHandle, wbId).tool;
    }

    @Implementation
    protected int WBEditText(long nativeHandle, String wbId, WBTextObject newTextObject) {
        return Sheet.of(nativeHandle, wbId).editText(newTextObject);
    }

    @Implementation
    protected int WBDetectSelectText(long nativeHandle, String wbId, float x, float y, WBTextObject pTextObj) {
        return Sheet.of(nativeHandle, wbId).selectText(x, y, pTextObj);
    }
}
