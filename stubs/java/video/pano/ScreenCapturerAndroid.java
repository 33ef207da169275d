// Stand-in for the video library's MediaProjection screen capturer: no VirtualDisplay here; it
// delivers blank I420 frames of the capture size at the capture rate.
package video.pano;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.SystemClock;

public class ScreenCapturerAndroid implements VideoCapturer {
    private SurfaceTextureHelper helper;
    private CapturerObserver observer;
    private int width;
    private int height;
    private int fps;
    private boolean capturing;

    /**
     * Both arguments are ignored here; the library's capturer uses the permission data to get its
     * MediaProjection.
     */
    public ScreenCapturerAndroid(Intent permissionData, MediaProjection.Callback callback) {
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        this.helper = helper;
        this.observer = observer;
    }

    @Override
    public void startCapture(int width, int height, int fps) {
        changeCaptureFormat(width, height, fps);
        capturing = true;
        observer.onCapturerStarted(true);
        helper.getHandler().post(this::captureFrame);
    }

    private void captureFrame() {
        if (!capturing) {
            return;
        }
        observer.onFrameCaptured(new VideoFrame(new I420BufferImpl(width, height), 0, SystemClock.elapsedRealtimeNanos()));
        helper.getHandler().postDelayed(this::captureFrame, 1000 / Math.max(fps, 1));
    }

    @Override
    public void stopCapture() {
        capturing = false;
        observer.onCapturerStopped();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }
}
