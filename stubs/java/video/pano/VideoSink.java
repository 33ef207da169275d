// Stand-in for the video library's frame sink.
package video.pano;

public interface VideoSink {
    void onFrame(VideoFrame frame);

    default void setDeviceMirror(boolean deviceMirror) {}
}
