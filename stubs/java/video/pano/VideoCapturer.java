// Stand-in for the video library's capturer interface.
package video.pano;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);
    void startCapture(int width, int height, int fps);
    void stopCapture() throws InterruptedException;
    void changeCaptureFormat(int width, int height, int fps);
}
