// Stand-in for the video library's camera orientation overrides, read by the camera capturer.
package video.pano;

import java.util.HashMap;
import java.util.Map;

public class CustomizedOrientation {
    private static final Map<Integer, Integer> orientations = new HashMap<>();
    private static boolean mirrorCorrection;

    /** A null degree removes the override for that camera. */
    public static synchronized void setDeviceOrientation(int cameraId, Integer degree) {
        if (degree == null) {
            orientations.remove(cameraId);
        } else {
            orientations.put(cameraId, degree);
        }
    }

    public static synchronized Integer getDeviceOrientation(int cameraId) {
        return orientations.get(cameraId);
    }

    public static synchronized void setMirrorCorrection(boolean enable) {
        mirrorCorrection = enable;
    }
}
