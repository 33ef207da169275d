// Stand-in for the video library's SurfaceTexture helper: no GL; frames are delivered on the
// main looper.
package video.pano;

import android.os.Handler;
import android.os.Looper;

public class SurfaceTextureHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The thread name is ignored, unlike the library's helper, which runs on its own thread of
     * that name.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public Handler getHandler() {
        return handler;
    }

    /** Nothing to free here: no thread or texture of its own. */
    public void dispose() {
    }
}
