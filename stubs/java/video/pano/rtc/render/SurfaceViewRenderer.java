// Stand-in for the video library's GL SurfaceView renderer: no GL drawing here; it keeps the
// view settings and reports the frames it is given to its RendererEvents.
package video.pano.rtc.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import video.pano.EglBase;
import video.pano.RendererCommon;
import video.pano.VideoFrame;
import video.pano.VideoSink;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private RendererCommon.ScalingRatio scalingRatio = RendererCommon.ScalingRatio.SCALE_RATIO_FIT;
    private boolean mirror;
    private float zoom = 1f;
    private int offsetX;
    private int offsetY;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean firstFrameRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only events is kept; the library's renderer uses the other arguments to set up its EGL
     * drawing.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events, int[] configAttributes,
                     RendererCommon.GlDrawer drawer) {
        this.events = events;
        firstFrameRendered = false;
    }

    public void setScalingType(RendererCommon.ScalingType type) {
        scalingType = type;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingRatio(RendererCommon.ScalingRatio ratio) {
        scalingRatio = ratio;
        zoom = 1f;
        offsetX = 0;
        offsetY = 0;
    }

    public void setScalingRatioWithFocus(float ratio, int focusX, int focusY) {
        zoom *= ratio;
    }

    public void setMovingDistance(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void redrawFrame() {
    }

    public void release() {
        events = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        VideoFrame.Buffer buffer = frame.getBuffer();
        if (events == null) {
            return;
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            events.onFirstFrameRendered();
        }
        if (buffer.getWidth() != frameWidth || buffer.getHeight() != frameHeight || frame.getRotation() != frameRotation) {
            frameWidth = buffer.getWidth();
            frameHeight = buffer.getHeight();
            frameRotation = frame.getRotation();
            events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
        }
    }
}
