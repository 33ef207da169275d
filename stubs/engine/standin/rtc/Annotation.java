// Part of the native engine stand-in: an annotation over a shared screen, a video stream or an
// external view, named by its drawer id ("pano-annotation-share-<uid>", "…-video-<uid>-<stream>",
// "pano-annotation-ext-…"). Opening it starts it and stopping ends it; the annotation manager's
// callback hears both.
package standin.rtc;

import android.graphics.Color;

import com.welvavia.rtc.impl.PanoAnnoCallbackImpl;
import com.welvavia.rtc.impl.PanoAnnoMgrCallbackImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static standin.rtc.NativeEngine.INVALID_STATE;
import static standin.rtc.NativeEngine.OK;

final class Annotation extends Sheet {
    static final String SHARE = "pano-annotation-share-", VIDEO = "pano-annotation-video-";

    PanoAnnoCallbackImpl callback;
    boolean started;
    final List<Shape> shapes = new ArrayList<>();

    Annotation(NativeEngine engine, String id) {
        super(engine, id);
    }

    static Annotation of(long handle, String id) {
        NativeEngine engine = NativeEngine.of(handle);
        return (Annotation) engine.sheets.computeIfAbsent(id, i -> new Annotation(engine, i));
    }

    @Override
    List<Shape> shapes() {
        return shapes;
    }

    @Override
    void updated() {
    }

    void event(Consumer<PanoAnnoCallbackImpl> event) {
        engine.main.post(() -> {
            if (callback != null) {
                event.accept(callback);
            }
        });
    }

    @Override
    void roleChanged() {
        int role = this.role;
        event(cb -> cb.onAnnoRoleChanged(role));
    }

    int open() {
        open = true;
        if (!started) {
            started = true;
            started(true);
        }
        return OK;
    }

    int stop() {
        if (!started) {
            return INVALID_STATE;
        }
        open = started = false;
        shapes.clear();
        started(false);
        return OK;
    }

    private void started(boolean start) {
        engine.tellPeers(id + (start ? " start" : " stop"));
        String[] key = id.split("-");
        engine.main.post(() -> {
            PanoAnnoMgrCallbackImpl manager = engine.annotations;
            if (manager == null) {
                return;
            } else if (id.startsWith(SHARE) && start) {
                manager.onShareAnnotationStart(Long.parseLong(key[3]));
            } else if (id.startsWith(SHARE)) {
                manager.onShareAnnotationStop(Long.parseLong(key[3]));
            } else if (id.startsWith(VIDEO) && start) {
                manager.onVideoAnnotationStart(Long.parseLong(key[3]), Integer.parseInt(key[4]));
            } else if (id.startsWith(VIDEO)) {
                manager.onVideoAnnotationStop(Long.parseLong(key[3]), Integer.parseInt(key[4]));
            } else if (start) {
                manager.onExternalAnnotationStart(id);
            } else {
                manager.onExternalAnnotationStop(id);
            }
        });
    }

    /** Writes the strokes, on a transparent ground, as <id>.png in a folder or to the given file. */
    int snapshot(String path) {
        File file = new File(path).isDirectory() ? new File(path, id + ".png") : new File(path);
        boolean done = write(render(Color.TRANSPARENT, null, shapes, true), file.getPath());
        event(cb -> cb.onSnapshotComplete(done ? OK : FAILED, file.getPath()));
        return OK;
    }
}
