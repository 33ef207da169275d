// Stand-in for the video library's GL drawer (no GL here).
package video.pano;

public class GlRectDrawer implements RendererCommon.GlDrawer {
}
