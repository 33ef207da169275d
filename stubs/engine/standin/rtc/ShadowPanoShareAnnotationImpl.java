// Part of the native engine stand-in: the natives of PanoShareAnnotationImpl, the annotation on
// the shared screen of a user (see Annotation).
package standin.rtc;

import android.view.Surface;

import com.welvavia.rtc.impl.PanoAnnoCallbackImpl;
import com.welvavia.rtc.impl.PanoShareAnnotationImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.rtc.NativeEngine.OK;

@Implements(PanoShareAnnotationImpl.class)
public class ShadowPanoShareAnnotationImpl {
    private static Annotation annotation(long handle, long userId) {
        return Annotation.of(handle, Annotation.SHARE + userId);
    }

    @Implementation
    protected int AnnoSetCallback(long handle, long userId, PanoAnnoCallbackImpl callback) {
        annotation(handle, userId).callback = callback;
        return OK;
    }

    @Implementation
    protected int AnnoOpen(long handle, long userId, Surface surface) {
        return annotation(handle, userId).open();
    }

    @Implementation
    protected int AnnoUpdateViewSize(long handle, long userId, int width, int height) {
        return annotation(handle, userId).resize(width, height);
    }

    @Implementation
    protected int AnnoClose(long handle, long userId) {
        annotation(handle, userId).open = false;
        return OK;
    }

    @Implementation
    protected int AnnoStop(long handle, long userId) {
        return annotation(handle, userId).stop();
    }

    @Implementation
    protected int AnnoSetToolType(long handle, long userId, int toolType) {
        annotation(handle, userId).tool = toolType;
        return OK;
    }

    @Implementation
    protected int AnnoGetToolType(long handle, long userId) {
        return annotation(handle, userId).tool;
    }

    @Implementation
    protected int AnnoSetRoleType(long handle, long userId, int roleType) {
        return annotation(handle, userId).role(roleType);
    }

    @Implementation
    protected int AnnoSetLineWidth(long handle, long userId, int lineWidth) {
        return annotation(handle, userId).lineWidth(lineWidth);
    }

    @Implementation
    protected int AnnoSetColor(long handle, long userId, float r, float g, float b, float alpha) {
        annotation(handle, userId).color = new float[] {r, g, b, alpha};
        return OK;
    }

    @Implementation
    protected int AnnoSetFontStyle(long handle, long userId, int fontStyle) {
        annotation(handle, userId).fontStyle = fontStyle;
        return OK;
    }

    @Implementation
    protected int AnnoSetFontSize(long handle, long userId, int fontSize) {
        annotation(handle, userId).fontSize = fontSize;
        return OK;
    }

    @Implementation
    protected int AnnoClearContents(long handle, long userId) {
        return annotation(handle, userId).clear(-1);
    }

    @Implementation
    protected int AnnoClearUserContents(long handle, long userId, long targetUserId) {
        return annotation(handle, userId).clear(targetUserId);
    }

    @Implementation
    protected int AnnoUndo(long handle, long userId) {
        return annotation(handle, userId).undo();
    }

    @Implementation
    protected int AnnoRedo(long handle, long userId) {
        return annotation(handle, userId).redo();
    }

    @Implementation
    protected int AnnoSnapshot(long handle, long userId, String filePath) {
        return annotation(handle, userId).snapshot(filePath);
    }
}
