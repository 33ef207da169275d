// Part of the native engine stand-in: the natives of PanoCoursePageFactory. A web page's snapshot
// is kept for the whiteboard snapshot that asked for it (see Board).
package standin.rtc;

import com.welvavia.rtc.impl.PanoCoursePageFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PanoCoursePageFactory.class)
public class ShadowPanoCoursePageFactory {
    @Implementation
    protected static void onSnapshotComplete(long wbHandle, String pageId, String path) {
        NativeEngine engine = NativeEngine.ENGINES.get(wbHandle);
        if (engine != null) {
            engine.pageShots.put(pageId, path);
        }
    }
}
