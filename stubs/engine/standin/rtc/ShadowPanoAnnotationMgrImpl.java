// Part of the native engine stand-in: the native of PanoAnnotationMgrImpl, whose callback hears the
// annotations start and stop (see Annotation).
package standin.rtc;

import com.welvavia.rtc.impl.PanoAnnoMgrCallbackImpl;
import com.welvavia.rtc.impl.PanoAnnotationMgrImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.rtc.NativeEngine.OK;

@Implements(PanoAnnotationMgrImpl.class)
public class ShadowPanoAnnotationMgrImpl {
    @Implementation
    protected int AnnoMgrSetCallback(long handle, PanoAnnoMgrCallbackImpl callback) {
        NativeEngine.of(handle).annotations = callback;
        return OK;
    }
}
