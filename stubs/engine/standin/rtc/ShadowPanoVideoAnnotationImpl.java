// Part of the native engine stand-in: the natives of PanoVideoAnnotationImpl, the annotation on
// a user's video stream (see Annotation).
package standin.rtc;

import android.view.Surface;

import com.welvavia.rtc.impl.PanoAnnoCallbackImpl;
import com.welvavia.rtc.impl.PanoVideoAnnotationImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.rtc.NativeEngine.OK;

@Implements(PanoVideoAnnotationImpl.class)
public class ShadowPanoVideoAnnotationImpl {
    private static Annotation annotation(long handle, long userId, int streamId) {
        return Annotation.of(handle, Annotation.VIDEO + userId + "-" + streamId);
    }

    @Implementation
    protected int AnnoSetCallback(long handle, long userId, int streamId, PanoAnnoCallbackImpl callback) {
        annotation(handle, userId, streamId).callback = callback;
        return OK;
    }

    @Implementation
    protected int AnnoOpen(long handle, long userId, int streamId, Surface surface) {
        return annotation(handle, userId, streamId).open();
    }

    @Implementation
    protected int AnnoUpdateViewSize(long handle, long userId, int streamId, int width, int height) {
        return annotation(handle, userId, streamId).resize(width, height);
    }

    @Implementation
    protected int AnnoClose(long handle, long userId, int streamId) {
        annotation(handle, userId, streamId).open = false;
        return OK;
    }

    @Implementation
    protected int AnnoStop(long handle, long userId, int streamId) {
        return annotation(handle, userId, streamId).stop();
    }

    @Implementation
    protected int AnnoSetToolType(long handle, long userId, int streamId, int toolType) {
        annotation(handle, userId, streamId).tool = toolType;
        return OK;
    }

    @Implementation
    protected int AnnoGetToolType(long handle, long userId, int streamId) {
        return annotation(handle, userId, streamId).tool;
    }

    @Implementation
    protected int AnnoSetRoleType(long handle, long userId, int streamId, int roleType) {
        return annotation(handle, userId, streamId).role(roleType);
    }

    @Implementation
    protected int AnnoSetLineWidth(long handle, long userId, int streamId, int lineWidth) {
        return annotation(handle, userId, streamId).lineWidth(lineWidth);
    }

    @Implementation
    protected int AnnoSetColor(long handle, long userId, int streamId, float r, float g, float b, float alpha) {
        annotation(handle, userId, streamId).color = new float[] {r, g, b, alpha};
        return OK;
    }

    @Implementation
    protected int AnnoSetFontStyle(long handle, long userId, int streamId, int fontStyle) {
        annotation(handle, userId, streamId).fontStyle = fontStyle;
        return OK;
    }

    @Implementation
    protected int AnnoSetFontSize(long handle, long userId, int streamId, int fontSize) {
        annotation(handle, userId, streamId).fontSize = fontSize;
        return OK;
    }

    @Implementation
    protected int AnnoClearContents(long handle, long userId, int streamId) {
        return annotation(handle, userId, streamId).clear(-1);
    }

    @Implementation
    protected int AnnoClearUserContents(long handle, long userId, int streamId, long targetUserId) {
        return annotation(handle, userId, streamId).clear(targetUserId);
    }

    @Implementation
    protected int AnnoUndo(long handle, long userId, int streamId) {
        return annotation(handle, userId, streamId).undo();
    }

    @Implementation
    protected int AnnoRedo(long handle, long userId, int streamId) {
        return annotation(handle, userId, streamId).redo();
    }

    @Implementation
    protected int AnnoSnapshot(long handle, long userId, int streamId, String filePath) {
        return annotation(handle, userId, streamId).snapshot(filePath);
    }
}
