// Stand-in for the video library's texture coordinate table.
package video.pano.android.gpuimage.util;

public class TextureRotationUtil {
    public static final float[] TEXTURE_NO_ROTATION = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
}
