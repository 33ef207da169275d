// Stand-in for the video library's hardware decoder factory (no codecs here).
package video.pano;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context context) {
    }
}
