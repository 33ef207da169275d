// Part of the native engine stand-in: one whiteboard. It holds documents (files) of pages; the
// "default" file is the blank board. Its web pages (H5 files) and videos are shown through
// PanoCoursePageFactory's statics, which put them in the PanoCoursePageView around the board's view.
// Messages and the shared vision go between the engine and the channel's RtcPeers.
package standin.rtc;

import android.graphics.Bitmap;

import com.welvavia.rtc.impl.PanoCoursePageFactory;
import com.welvavia.rtc.impl.RtcWbCallbackImpl;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static standin.rtc.NativeEngine.INVALID_ARGS;
import static standin.rtc.NativeEngine.INVALID_STATE;
import static standin.rtc.NativeEngine.NOT_EXIST;
import static standin.rtc.NativeEngine.NOT_FOUND;
import static standin.rtc.NativeEngine.OK;

final class Board extends Sheet {
    static final int INVALID_INDEX = -5;

    static final class Doc {
        final String id, name;
        final long creator;
        final List<Page> pages = new ArrayList<>();
        int page;

        Doc(String id, String name, long creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
        }
    }

    static final class Page {
        /** "<whiteboard id>-<n>", the form PanoCoursePageFactory reads the whiteboard from. */
        final String id;
        /** The address of a web page; a background picture. */
        final String url;
        String background;
        final List<Shape> shapes = new ArrayList<>();

        Page(String id, String background, String url) {
            this.id = id;
            this.background = background;
            this.url = url;
        }
    }

    RtcWbCallbackImpl callback;
    float[] fill = {0, 0, 0, 0}, background = {1, 1, 1, 1};
    int fillType;
    boolean showDraws = true, sharing, following;
    long sharer;
    float sharedScale = 1;
    int visionWidth, visionHeight;
    String stamp;
    final Map<String, String> stamps = new HashMap<>();
    final Map<String, Doc> docs = new LinkedHashMap<>();
    Doc doc;

    Board(NativeEngine engine, String id) {
        super(engine, id);
        doc = doc("default", "default", null, Collections.emptyList());
    }

    /** The engine's current whiteboard, which the whiteboard natives act on. */
    static Board of(long handle) {
        NativeEngine engine = NativeEngine.of(handle);
        return of(handle, engine.currentBoard);
    }

    static Board of(long handle, String id) {
        return (Board) NativeEngine.of(handle).sheets.computeIfAbsent(id, i -> new Board(NativeEngine.of(handle), i));
    }

    void event(Consumer<RtcWbCallbackImpl> event) {
        engine.main.post(() -> {
            if (callback != null && NativeEngine.ENGINES.containsKey(engine.handle)) {
                event.accept(callback);
            }
        });
    }

    Page page() {
        return doc.pages.get(doc.page);
    }

    @Override
    List<Shape> shapes() {
        return page().shapes;
    }

    @Override
    void updated() {
        event(RtcWbCallbackImpl::onContentUpdated);
    }

    @Override
    void roleChanged() {
        int role = this.role;
        event(cb -> cb.onRoleTypeChanged(role));
    }

    @Override
    int fill() {
        return fillType == 1 ? argb(fill) : 0;
    }

    @Override
    int begin(float x, float y) {
        int code = super.begin(x, y);
        if (code == OK && tool == STAMP && stamp != null) {
            Shape shape = shape(STAMP, argb(color));
            shape.text = stamps.get(stamp);
            shape.points.add(at(x, y));
            add(shape);
        }
        return code;
    }

    @Override
    void viewChanged(boolean scaled) {
        float scale = this.scale, x = offsetX, y = offsetY;
        if (scaled) {
            event(cb -> cb.onViewScaleChanged(scale));
            if (sharing) {
                engine.tellPeers(id + " vision " + scale);
            }
        }
        Page page = page();
        if (open && page.url != null) {
            engine.main.post(() -> {
                if (scaled) {
                    PanoCoursePageFactory.scaleAtPoint(page.id, scale, x, y);
                } else {
                    PanoCoursePageFactory.move(page.id, x, y);
                }
            });
        }
    }

    int open() {
        open = true;
        present(page(), true);
        return OK;
    }

    /** Shows or takes away a page's web page and videos in the course page view. */
    void present(Page page, boolean on) {
        if (!open) {
            return;
        }
        engine.main.post(() -> {
            if (page.url != null && on) {
                PanoCoursePageFactory.open(page.id, page.url, engine.handle);
                PanoCoursePageFactory.show(page.id);
            } else if (page.url != null) {
                PanoCoursePageFactory.close(page.id);
            }
            for (Shape shape : page.shapes) {
                if (shape.tool == MEDIA) {
                    present(shape, on);
                }
            }
        });
    }

    void present(Shape media, boolean on) {
        if (!on) {
            PanoCoursePageFactory.closeMedia(media.id);
            return;
        }
        float[] a = view(media.points.get(0)), b = view(media.points.get(1));
        PanoCoursePageFactory.openMedia(media.id, media.text, engine.handle);
        PanoCoursePageFactory.updateRgn(media.id, a[0], a[1], b[0] - a[0], b[1] - a[1]);
        PanoCoursePageFactory.updatePlayerStatus(media.id, media.playing, media.seconds, media.loop);
    }

    /** Forgets the board, as when the engine leaves or stops it. */
    int end(boolean stop) {
        open = false;
        engine.sheets.remove(id);
        if (id.equals(engine.currentBoard)) {
            engine.currentBoard = "default";
        }
        if (stop) {
            engine.tellPeers(id + " stop");
            engine.event(cb -> cb.onWhiteboardStop(id));
        }
        return OK;
    }

    // Pages

    Page newPage(String background, String url) {
        return new Page(id + "-" + NativeEngine.newId(), background, url);
    }

    int turn(Page old, Doc to, int index) {
        doc = to;
        to.page = index;
        if (page() != old) {
            present(old, false);
            present(page(), true);
        }
        int total = to.pages.size();
        event(cb -> cb.onPageNumberChanged(index, total));
        return OK;
    }

    int insertPage(int index) {
        if (index < 0 || index > doc.pages.size()) {
            return INVALID_INDEX;
        }
        Page old = page();
        doc.pages.add(index, newPage(null, null));
        return turn(old, doc, index);
    }

    int gotoPage(int index) {
        return index < 0 || index >= doc.pages.size() ? INVALID_INDEX : turn(page(), doc, index);
    }

    int removePage(int index) {
        if (index < 0 || index >= doc.pages.size()) {
            return INVALID_INDEX;
        }
        if (doc.pages.size() == 1) {
            return INVALID_STATE;
        }
        Page old = page();
        doc.pages.remove(index);
        int current = doc.pages.indexOf(old);
        return turn(old, doc, current >= 0 ? current : Math.min(index, doc.pages.size() - 1));
    }

    int background(String path, int index) {
        if (index < 0 || index >= doc.pages.size()) {
            return INVALID_INDEX;
        }
        if (!new File(path).isFile()) {
            return NOT_EXIST;
        }
        doc.pages.get(index).background = path;
        event(cb -> cb.onImageStateChanged(path, 1));
        changed("background " + index + " " + path);
        return OK;
    }

    /** A picture, or a video or sound (MEDIA) in the middle half of the page. */
    int addFile(int tool, String path) {
        boolean found = tool == MEDIA || new File(path).isFile();
        event(cb -> cb.onImageStateChanged(path, found ? 1 : 2));
        if (!found) {
            return NOT_EXIST;
        }
        Shape shape = shape(tool, argb(color));
        shape.text = path;
        shape.points.add(new float[] {width / 4f, height / 4f});
        shape.points.add(new float[] {width * 3 / 4f, height * 3 / 4f});
        if (tool == MEDIA) {
            shape.id = id + "-" + NativeEngine.newId();
            if (open) {
                engine.main.post(() -> present(shape, true));
            }
        }
        add(shape);
        return OK;
    }

    int clear(boolean drawings, boolean backgrounds) {
        for (Page page : backgrounds ? doc.pages : Collections.<Page>emptyList()) {
            page.background = null;
        }
        return drawings ? clear(-1) : OK;
    }

    int snapshot(boolean view, String path) {
        Page page = page();
        Bitmap picture = page.background == null ? null : decode(page.background);
        if (open && page.url != null) {
            PanoCoursePageFactory.snapshot(page.id, new File(path).getParent(), !view, width, height);
            String shot = engine.pageShots.remove(page.id);
            picture = shot == null ? null : decode(shot);
        }
        boolean done = write(render(argb(background), picture, showDraws ? page.shapes : Collections.emptyList(), view), path);
        event(cb -> cb.onSnapshotComplete(done ? OK : FAILED, path));
        return OK;
    }

    // Files

    /** A file of one page per picture, or of one blank page (a web page with an address). */
    Doc doc(String docId, String name, String url, List<String> pictures) {
        Doc d = new Doc(docId, name, engine.uid);
        for (String picture : pictures == null ? Collections.<String>emptyList() : pictures) {
            d.pages.add(newPage(picture, null));
        }
        if (d.pages.isEmpty()) {
            d.pages.add(newPage(null, url));
        }
        docs.put(docId, d);
        return d;
    }

    String newDoc(String name, String url, List<String> pictures) {
        return doc("file-" + NativeEngine.newId(), name == null ? "" : name, url, pictures).id;
    }

    String createDoc(String path) {
        String docId = "file-" + NativeEngine.newId();
        File file = new File(path);
        if (file.isFile()) {
            doc(docId, file.getName(), null, Collections.singletonList(path));
        }
        event(cb -> cb.onCreateDoc(file.isFile() ? OK : NOT_EXIST, docId));
        return docId;
    }

    int switchDoc(String docId) {
        Doc to = docs.get(docId);
        if (to == null) {
            return NOT_EXIST;
        }
        turn(page(), to, to.page);
        event(cb -> cb.onSwitchDoc(OK, docId));
        return OK;
    }

    int deleteDoc(String docId) {
        Doc gone = docs.get(docId);
        if (gone == null) {
            return NOT_EXIST;
        }
        if (gone.id.equals("default")) {
            return INVALID_ARGS;
        }
        if (gone == doc) {
            switchDoc("default");
        }
        docs.remove(docId);
        event(cb -> cb.onDeleteDoc(OK, docId));
        return OK;
    }

    int saveDoc(String docId, String dir) {
        Doc d = docs.get(docId);
        if (d == null) {
            return NOT_EXIST;
        }
        boolean done = new File(dir).isDirectory() || new File(dir).mkdirs();
        for (int i = 0; done && i < d.pages.size(); i++) {
            Page page = d.pages.get(i);
            Bitmap picture = page.background == null ? null : decode(page.background);
            done = write(render(argb(background), picture, page.shapes, false), new File(dir, i + ".png").getPath());
        }
        int code = done ? OK : FAILED;
        event(cb -> cb.onSaveDoc(code, docId, dir));
        return OK;
    }

    int fileInfo(String docId, Object info) {
        Doc d = docs.get(docId);
        if (d == null) {
            return NOT_EXIST;
        }
        ReflectionHelpers.callInstanceMethod(info, "setFileID", ClassParameter.from(String.class, d.id));
        ReflectionHelpers.callInstanceMethod(info, "setName", ClassParameter.from(String.class, d.name));
        ReflectionHelpers.callInstanceMethod(info, "setCreator", ClassParameter.from(long.class, d.creator));
        return OK;
    }

    /** A video's play state from the local player (told to the peers) or from a peer (played here). */
    static void media(NativeEngine engine, String mediaId, boolean playing, float seconds, boolean loop, boolean fromPeer) {
        Sheet sheet = engine.sheets.get(mediaId.substring(0, mediaId.lastIndexOf('-')));
        for (Doc doc : sheet instanceof Board ? ((Board) sheet).docs.values() : Collections.<Doc>emptyList()) {
            for (Page page : doc.pages) {
                for (Shape shape : page.shapes) {
                    if (!mediaId.equals(shape.id)) {
                        continue;
                    }
                    shape.playing = playing;
                    shape.seconds = seconds;
                    shape.loop = loop;
                    Board board = (Board) sheet;
                    if (!fromPeer) {
                        engine.tellPeers(board.id + " media " + mediaId + (playing ? " play " : " pause ") + seconds + (loop ? " loop" : ""));
                    } else if (board.open && board.page() == page) {
                        engine.main.post(() -> PanoCoursePageFactory.updatePlayerStatus(mediaId, playing, seconds, loop));
                    }
                }
            }
        }
    }

    // The channel: messages and the shared vision

    int send(long to, byte[] message) {
        if (!engine.joined) {
            return INVALID_STATE;
        }
        RtcPeer peer = engine.channel.peers.get(to);
        if (to == engine.uid) {
            receive(to, message);
        } else if (peer != null) {
            peer.whiteboard.add(id + " message " + new String(message, StandardCharsets.UTF_8));
        } else {
            return NOT_FOUND;
        }
        return OK;
    }

    void receive(long from, byte[] message) {
        event(cb -> cb.onMessage(from, message));
    }

    int shareVision(boolean on) {
        if (!engine.joined || sharing == on) {
            return INVALID_STATE;
        }
        sharing = on;
        engine.tellPeers(id + (on ? " vision start " + scale + " " + visionWidth + "x" + visionHeight : " vision stop"));
        return OK;
    }

    int followVision(boolean on) {
        if (!engine.joined) {
            return INVALID_STATE;
        }
        following = on;
        return on && sharer != 0 ? view(sharedScale, offsetX, offsetY) : OK;
    }

    /** A peer shares its vision at a scale (followers take it), or stops sharing (scale 0). */
    void peerVision(long uid, float scale) {
        if (scale <= 0) {
            sharer = 0;
            event(cb -> cb.onVisionShareStopped(uid));
            return;
        }
        if (sharer != uid) {
            event(cb -> cb.onVisionShareStarted(uid));
        }
        sharer = uid;
        sharedScale = scale;
        if (following) {
            view(scale, offsetX, offsetY);
        }
    }
}
