/*
 * Describes one piece of whiteboard text: its string, top-left position, box size and a
 * WBTextFormat. Its own style, size and color setters and getters write and read that format's
 * fields directly. Native code fills it through setText, setRect and the format setters, and reads
 * it back through the getters.
 */
package video.pano.rtc.impl.whiteboard;

import android.graphics.Color;

import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

public class WBTextObject {
    //字体样式
    public WBTextFormat format;
    //字
    public String text;
    //字体左上角坐标位置
    public float x;
    //字体左上角坐标位置
    public float y;
    //宽
    float w;
    //高
    float h;

    public WBTextObject(){
        // The format is created here so the style, size and color accessors have an object to use
        // unless the public field is later reassigned.
        format = new WBTextFormat();
        x = 0;
        y = 0;
        w = 0;
        h = 0;
    }

    @CalledByNative
    @Keep
    public void setStyle(int s) {
        format.style = s;
    }

    @CalledByNative
    @Keep
    public void setSize(int s) {
        format.size = s;
    }

    @CalledByNative
    @Keep
    public void setColor(int r, int g, int b, int a) {
        format.color = Color.rgb(r, g, b);
    }

    @CalledByNative
    @Keep
    public void setColor(float r, float g, float b, float a) {
        // Same scaling as WBTextFormat: 1.0 gives 255 and 0.5 gives 127 before Color.rgb packs the
        // channels.
        setColor((int)(r * 255), (int)(g * 255), (int)(b * 255), (int)(a * 255));
    }

    @CalledByNative
    @Keep
    public void setText(String str) {
        text = str;
    }

    /**
     * Sets position and box in one call, and the values are stored as given with no clamping.
     */
    @CalledByNative
    @Keep
    public void setRect(float left, float top, float width, float height) {
        //x、y代表字体的左上角坐标位置
        x = left;
        y = top;
        w = width;
        h = height;
    }

    @CalledByNative
    @Keep
    public int getStyle() {
        return format.style;
    }

    @CalledByNative
    @Keep
    public int getSize() {
        return format.size;
    }

    @CalledByNative
    @Keep
    public int getColor() {
        return format.color;
    }

    @CalledByNative
    @Keep
    public String getText() {
        return text;
    }

    @CalledByNative
    @Keep
    public float getX() {
        return x;
    }
    @CalledByNative
    @Keep
    public float getY() {
        return y;
    }
    @CalledByNative
    @Keep
    public float getWidth() {
        return w;
    }
    @CalledByNative
    @Keep
    public float getHeight() {
        return h;
    }
}
