// Stand-in for the video library's encoder factory type.
package video.pano;

public interface VideoEncoderFactory {
}
