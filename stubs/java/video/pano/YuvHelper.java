// Stand-in for the video library's YUV helper, in plain Java.
package video.pano;

import java.nio.ByteBuffer;

public class YuvHelper {
    /** Copies I420 planes into dst tightly packed: Y, then U, then V. */
    public static void I420Copy(ByteBuffer y, int strideY, ByteBuffer u, int strideU, ByteBuffer v, int strideV,
                                ByteBuffer dst, int width, int height) {
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        dst.clear();
        copyPlane(y, strideY, width, height, dst, 1);
        copyPlane(u, strideU, cw, ch, dst, 1);
        copyPlane(v, strideV, cw, ch, dst, 1);
    }

    /** Converts I420 planes into NV21: the Y plane, then V and U interleaved. */
    public static void I420ToNV21(ByteBuffer y, int strideY, ByteBuffer u, int strideU, ByteBuffer v, int strideV,
                                  ByteBuffer dst, int width, int height) {
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        dst.clear();
        copyPlane(y, strideY, width, height, dst, 1);
        int start = dst.position();
        copyPlane(v, strideV, cw, ch, dst, 2);
        dst.position(start + 1);
        copyPlane(u, strideU, cw, ch, dst, 2);
    }

    private static void copyPlane(ByteBuffer src, int stride, int width, int height, ByteBuffer dst, int step) {
        int at = dst.position();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                dst.put(at + (row * width + col) * step, src.get(row * stride + col));
            }
        }
        dst.position(at + width * height * step - (step - 1));
    }
}
