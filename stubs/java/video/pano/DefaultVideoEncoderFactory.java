// Stand-in for the video library's hardware encoder factory (no codecs here).
package video.pano;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context context, boolean intelVp8, boolean h264HighProfile) {
    }
}
