// Part of the native engine stand-in: the native of PanoExoPlayerView, a whiteboard video's play
// state as the local player reports it; the channel's peers hear it (see Board).
package standin.rtc;

import com.welvavia.rtc.api.PanoExoPlayerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(PanoExoPlayerView.class)
public class ShadowPanoExoPlayerView extends ShadowViewGroup {
    @Implementation
    protected static void onSyncPlayerStatus(long nativeHandle, String shapeId, boolean isPlaying, float currentSeconds,
            boolean isLooping) {
        NativeEngine engine = NativeEngine.ENGINES.get(nativeHandle);
        if (engine != null) {
            Board.media(engine, shapeId, isPlaying, currentSeconds, isLooping, false);
        }
    }
}
