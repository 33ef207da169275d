// Stand-in for the video library's renderer types and matrix helper.
package video.pano;

import android.graphics.Matrix;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();
        void onFrameResolutionChanged(int width, int height, int rotation);
    }

    public interface GlDrawer {
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED, SCALE_ASPECT_ADJUST }

    public enum ScalingRatio { SCALE_RATIO_FIT, SCALE_RATIO_ORIGINAL, SCALE_RATIO_NONE }

    /** The 3x3 matrix as a column-major 4x4 one, as GL takes it. */
    public static float[] convertMatrixFromAndroidGraphicsMatrix(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return new float[] {
                v[0], v[3], 0, v[6],
                v[1], v[4], 0, v[7],
                0, 0, 1, 0,
                v[2], v[5], 0, v[8]};
    }
}
