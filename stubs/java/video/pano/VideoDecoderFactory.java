// Stand-in for the video library's decoder factory type.
package video.pano;

public interface VideoDecoderFactory {
}
