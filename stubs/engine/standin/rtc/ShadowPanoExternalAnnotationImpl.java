// Part of the native engine stand-in: the natives of PanoExternalAnnotationImpl, the annotation on
// an external view (see Annotation).
package standin.rtc;

import android.view.Surface;

import com.welvavia.rtc.impl.PanoAnnoCallbackImpl;
import com.welvavia.rtc.impl.PanoExternalAnnotationImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.rtc.NativeEngine.OK;

@Implements(PanoExternalAnnotationImpl.class)
public class ShadowPanoExternalAnnotationImpl {
    private static Annotation annotation(long handle, String annotationId) {
        return Annotation.of(handle, annotationId);
    }

    @Implementation
    protected int AnnoSetCallback(long handle, String annotationId, PanoAnnoCallbackImpl callback) {
        annotation(handle, annotationId).callback = callback;
        return OK;
    }

    @Implementation
    protected int AnnoOpen(long handle, String annotationId, Surface surface) {
        return annotation(handle, annotationId).open();
    }

    @Implementation
    protected int AnnoUpdateViewSize(long handle, String annotationId, int width, int height) {
        return annotation(handle, annotationId).resize(width, height);
    }

    @Implementation
    protected int AnnoClose(long handle, String annotationId) {
        annotation(handle, annotationId).open = false;
        return OK;
    }

    @Implementation
    protected int AnnoStop(long handle, String annotationId) {
        return annotation(handle, annotationId).stop();
    }

    @Implementation
    protected int AnnoSetToolType(long handle, String annotationId, int toolType) {
        annotation(handle, annotationId).tool = toolType;
        return OK;
    }

    @Implementation
    protected int AnnoGetToolType(long handle, String annotationId) {
        return annotation(handle, annotationId).tool;
    }

    @Implementation
    protected int AnnoSetRoleType(long handle, String annotationId, int roleType) {
        return annotation(handle, annotationId).role(roleType);
    }

    @Implementation
    protected int AnnoSetLineWidth(long handle, String annotationId, int lineWidth) {
        return annotation(handle, annotationId).lineWidth(lineWidth);
    }

    @Implementation
    protected int AnnoSetColor(long handle, String annotationId, float r, float g, float b, float alpha) {
        annotation(handle, annotationId).color = new float[] {r, g, b, alpha};
        return OK;
    }

    @Implementation
    protected int AnnoSetFontStyle(long handle, String annotationId, int fontStyle) {
        annotation(handle, annotationId).fontStyle = fontStyle;
        return OK;
    }

    @Implementation
    protected int AnnoSetFontSize(long handle, String annotationId, int fontSize) {
        annotation(handle, annotationId).fontSize = fontSize;
        return OK;
    }

    @Implementation
    protected int AnnoClearContents(long handle, String annotationId) {
        return annotation(handle, annotationId).clear(-1);
    }

    @Implementation
    protected int AnnoClearUserContents(long handle, String annotationId, long targetUserId) {
        return annotation(handle, annotationId).clear(targetUserId);
    }

    @Implementation
    protected int AnnoUndo(long handle, String annotationId) {
        return annotation(handle, annotationId).undo();
    }

    @Implementation
    protected int AnnoRedo(long handle, String annotationId) {
        return annotation(handle, annotationId).redo();
    }

    @Implementation
    protected int AnnoSnapshot(long handle, String annotationId, String filePath) {
        return annotation(handle, annotationId).snapshot(filePath);
    }
}
