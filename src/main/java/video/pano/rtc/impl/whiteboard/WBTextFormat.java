/*
 * Holds a whiteboard text style, size and packed color as a plain value object that native code
 * sets and reads through the annotated accessors.
 */
package video.pano.rtc.impl.whiteboard;

import android.graphics.Color;

import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

public class WBTextFormat {
    //字体样式
    int style;
    //字体大小
    int size;
    //字体颜色 ARGB
    int color;

    @CalledByNative
    @Keep
    public void setStyle(int s) {
        style = s;
    }

    @CalledByNative
    @Keep
    public void setSize(int s) {
        size = s;
    }

    @CalledByNative
    @Keep
    public void setColor(int r, int g, int b, int a) {
        color = Color.rgb(r, g, b);
    }

    @CalledByNative
    @Keep
    public void setColor(float r, float g, float b, float a) {
        // Float channels from 0 to 1 are scaled and truncated, so 0.5 becomes 127, and Color.rgb
        // then packs them with full opacity.
        setColor((int)(r * 255), (int)(g * 255), (int)(b * 255), (int)(a * 255));
    }

    @CalledByNative
    @Keep
    public int getStyle() {
        return style;
    }

    @CalledByNative
    @Keep
    public int getSize() {
        return size;
    }

    @CalledByNative
    @Keep
    public int getColor() {
        return color;
    }
}
