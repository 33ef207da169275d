/*
 * Exercises the whiteboard, annotation and course-page APIs under Robolectric with native
 * graphics, checking three things: return codes, the callbacks recorded into events, and the lines
 * peer bob (user 7) receives in bob.whiteboard. Every test starts in joinWithBob, which builds the
 * engine with recording callbacks, joins "room" as user 1 and clears events, and ends in
 * destroyEngine. The helpers touch, swipe, fingers and pinch feed MotionEvents to an RtcWbView
 * that ready has laid out and given a surface. The helpers image, picture and held make, decode
 * and check files in the activity's cache directory. Tests run the main looper with idle before
 * reading events.
 */
package com.welvavia.rtc;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static com.welvavia.rtc.api.Constants.QResult.InvalidArgs;
import static com.welvavia.rtc.api.Constants.QResult.InvalidIndex;
import static com.welvavia.rtc.api.Constants.QResult.InvalidState;
import static com.welvavia.rtc.api.Constants.QResult.NotExist;
import static com.welvavia.rtc.api.Constants.QResult.NotFound;
import static com.welvavia.rtc.api.Constants.QResult.NotSupported;
import static com.welvavia.rtc.api.Constants.QResult.OK;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.welvavia.rtc.api.Constants.WBFontStyle;
import com.welvavia.rtc.api.Constants.WBSnapshotMode;
import com.welvavia.rtc.api.Constants.WBToolType;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.PanoAnnotationManager;
import com.welvavia.rtc.api.PanoCoursePageView;
import com.welvavia.rtc.api.PanoExoPlayerView;
import com.welvavia.rtc.api.PanoMediaPlayerView;
import com.welvavia.rtc.api.PanoWebView;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcEngineConfig;
import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.api.RtcWhiteboard;
import com.welvavia.rtc.api.WBDocContents;
import com.welvavia.rtc.api.WBDocConvertConfig;
import com.welvavia.rtc.api.WBDocInfo;
import com.welvavia.rtc.api.WBVisionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.rtc.NativeEngine;
import standin.rtc.RtcPeer;

/** The whiteboard, annotations and course pages as an app uses them, with user 7 (bob) in the channel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardTest {
    /**
     * Every call on every recorder lands here as the method name followed by its arguments in list
     * form. joinWithBob clears it, so each test sees only the calls it caused.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private RtcEngine engine;
    private RtcWhiteboard wb;
    /**
     * Peer with user id 7. Its whiteboard list collects, in order, what the channel sends it, such
     * as "default draw Path #ffff0000 4 10,20 60,20 110,20".
     */
    private RtcPeer bob;
    /**
     * The activity's cache directory, where test pictures, snapshots and saved pages are written.
     */
    private File dir;

    @Before
    public void joinWithBob() throws Exception {
        // setupActivity brings the activity up to resumed, so a later setContentView is laid out
        // and views get real widths and heights.
        activity = Robolectric.setupActivity(Activity.class);
        dir = activity.getCacheDir();
        RtcEngineConfig config = new RtcEngineConfig();
        config.context = activity.getApplication();
        config.appId = "app-1";
        // The engine's callback is a recorder too, so engine and whiteboard events share one list.
        config.callback = recorder(RtcEngineCallback.class);
        engine = RtcEngine.create(config);
        // Bob joins before user 1, so he is already in the room when joinChannel runs.
        bob = RtcPeer.join("room", 7, "bob");
        // Joins as user id 1. This is the creator id the document test later reads back as 1L.
        assertEquals(OK, engine.joinChannel("token", "room", 1, new RtcChannelConfig()));
        wb = engine.getWhiteboard();
        // wb is the board with id "default"; the switching test reads that id back after stopping
        // another board.
        wb.setCallback(recorder(RtcWhiteboard.Callback.class));
        idle();
        // Running the looper first and then clearing drops callbacks caused by joining, so each
        // test's event lists start empty.
        events.clear();
    }

    @After
    public void destroyEngine() {
        // JUnit runs this after each test, failed or not: the engine joinWithBob created is
        // destroyed first, then NativeEngine is reset.
        RtcEngine.destroy();
        NativeEngine.reset();
    }

    /** A callback that writes each call into events, e.g. "onPageNumberChanged[1, 2]". */
    private <T> T recorder(Class<T> type) {
        // A dynamic proxy implementing only the given interface. Any method called on it goes
        // through this handler, is recorded, and returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            List<Object> values = new ArrayList<>();
            // For a method with no arguments, args is null and the event is just the name, e.g.
            // "onContentUpdated".
            for (Object arg : args == null ? new Object[0] : args) {
                // Byte arrays become UTF-8 text, so a whiteboard message reads "onMessage[7,
                // hello]". Other arguments print by toString, so a result prints as "OK" and a
                // float as "2.0".
                values.add(arg instanceof byte[] ? new String((byte[]) arg, UTF_8) : arg);
            }
            // List.toString brackets and comma-joins the values, giving e.g.
            // "onPageNumberChanged[1, 2]".
            events.add(method.getName() + (args == null ? "" : values.toString()));
            return null;
        }));
    }

    /**
     * Checks presence only, not order or count. The failure message lists every recorded event.
     */
    private void assertEvents(String... expected) {
        for (String event : expected) {
            assertTrue(event + " not in " + events, events.contains(event));
        }
    }

    /**
     * Keeps recorded order. Only within[0] is read: events("on", "Annotation") keeps
     * "onShareAnnotationStart[7]" but drops "onSnapshotComplete[...]", and events("onVi") keeps
     * both onViewScaleChanged and onVisionShare events.
     */
    private List<String> events(String prefix, String... within) {
        return events.stream().filter(event -> event.startsWith(prefix) && (within.length == 0 || event.contains(within[0])))
                .collect(Collectors.toList());
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs every task that comes due, including
        // delayed ones such as a 100 ms media preparation.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
    }

    /** A view on the screen whose surface has been made, as the system makes it. */
    private RtcWbView ready(RtcWbView view, View content) {
        // The content is set and the looper run before the surface event, so the view already has
        // its laid-out width and height to report.
        activity.setContentView(content);
        idle();
        // The shadow's fake holder tells the view's surface callbacks the surface changed, with
        // RGBA_8888 format and the view's own size.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        return view;
    }

    private RtcWbView view() {
        RtcWbView view = new RtcWbView(activity, null);
        // The view is its own content, filling the activity's window.
        return ready(view, view);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Single-pointer event with downTime 0 and the given eventTime; metaState 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /** A finger put down on the first point, moved through the others and lifted on the last. */
    private static void swipe(View view, float... xy) {
        // Needs at least one x,y pair. Tracing swipe(view, 10, 20, 60, 20, 110, 20): down at
        // (10,20) at time 0, moves to (60,20) at 20 and (110,20) at 40, up at (110,20) at 60.
        touch(view, ACTION_DOWN, xy[0], xy[1], 0);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, ACTION_MOVE, xy[i], xy[i + 1], i * 10);
        }
        // The finger lifts on the last point, so a two-value call is a plain tap with no move,
        // lifted at time 20.
        touch(view, ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], xy.length * 10);
        idle();
    }

    /**
     * Builds one two-pointer event. Pointers 0 and 1 are fingers on row y, at x minus and plus
     * span/2; x 100 with span 200 puts them at 0 and 200. Source is the touchscreen, and both
     * times are 0.
     */
    private static void fingers(View view, int action, float x, float y, float span) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -span : span) / 2;
            coords[i].y = y;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pointers, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Two fingers about (x, y), put down the first span apart and spread to each next span. */
    private static void pinch(View view, float x, float y, float... spans) {
        // Tracing pinch(view, 100, 100, 200, 240, 480): finger 0 goes down alone at (0,100).
        // Finger 1 joins with span 200, and both move through spans 200, 240 and 480, ending at
        // -140 and 340. Finger 1 lifts, then finger 0 lifts at -140.
        float last = spans[spans.length - 1];
        touch(view, ACTION_DOWN, x - spans[0] / 2, y, 0);
        // The pointer index 1 is packed into the action above ACTION_POINTER_INDEX_SHIFT, marking
        // the second pointer as the one going down; the same is done for its lift below.
        fingers(view, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, x, y, spans[0]);
        for (float span : spans) {
            fingers(view, ACTION_MOVE, x, y, span);
        }
        fingers(view, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, x, y, last);
        touch(view, ACTION_UP, x - last / 2, y, 0);
        idle();
    }

    private static Bitmap picture(String path) throws Exception {
        // Reads the whole file and decodes it. A null bitmap means the bytes are not a decodable
        // picture, and the assertion names the path.
        byte[] data = Files.readAllBytes(Paths.get(path));
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertNotNull(path, bitmap);
        return bitmap;
    }

    private File image(String name, int color) throws Exception {
        File file = new File(dir, name);
        // A 40 by 30 bitmap of one colour, written as PNG. PNG is lossless, so every pixel reads
        // back as exactly that colour; a second call with the same name overwrites the file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Whether this process still has the file open. */
    private static boolean held(File file) throws Exception {
        // /proc/self/fd holds one link per descriptor this process has open. Canonicalising each
        // link resolves it to the file it points at, which is then compared with the file's
        // canonical path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (file.getCanonicalFile().equals(fd.getCanonicalFile())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void touchesOnTheOpenViewDrawOnTheWhiteboard() {
        RtcWbView view = view();
        // The view was made ready before open, so its surface exists when the board attaches.
        assertEquals(OK, wb.open(view));
        assertSame(view, wb.getAttachedRtcWbView());
        assertEquals(OK, wb.setToolType(WBToolType.Path));
        assertEquals(OK, wb.setLineWidth(4));
        assertEquals(OK, wb.setForegroundColor(Color.RED));
        // A three-point stroke reaches bob as one line: board id, action, tool, colour as ARGB hex
        // (#ffff0000 is Color.RED), width 4 and the points in order.
        swipe(view, 10, 20, 60, 20, 110, 20);
        assertEquals(Arrays.asList("default draw Path #ffff0000 4 10,20 60,20 110,20"), bob.whiteboard);
        assertEvents("onContentUpdated");
        assertEquals(WBToolType.Path, wb.getToolType());

        // Two fingers spread twice as far apart zoom in about their middle.
        wb.setToolType(WBToolType.Select);
        // Finger spans grow from 200 through 240 to 480 about (100,100), and the board reports a
        // scale of 2.
        pinch(view, 100, 100, 200, 240, 480);
        assertEquals(2f, wb.getCurrentScaleFactor(), 0.01f);
        assertEvents("onViewScaleChanged[2.0]");

        // The None tool lets touches through to what lies under the view; a closed board takes none.
        wb.setToolType(WBToolType.None);
        // false from dispatchTouchEvent means the view did not consume the touch.
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 5, 5, 0)));
        wb.setToolType(WBToolType.Path);
        assertEquals(OK, wb.close());
        assertNull(wb.getAttachedRtcWbView());
        // After close, a stroke on the still-visible view reaches nobody: bob keeps only the first
        // line.
        swipe(view, 10, 50, 90, 50);
        assertEquals(1, bob.whiteboard.size());
    }

    @Test
    public void pagesAreAddedInsertedRemovedAndTurned() {
        // Page numbers are zero-based; a fresh board has one page, numbered 0.
        assertEquals(0, wb.getCurrentPageNumber());
        assertEquals(1, wb.getTotalNumberOfPages());
        // Each add or insert makes the new page current. Adding gives [1, 2] and then [2, 3];
        // inserting at 1 gives [1, 4] (current page 1 of 4). Each event is the current page
        // followed by the total.
        assertEquals(OK, wb.addPage(false));
        assertEquals(OK, wb.addPage(false));
        assertEquals(OK, wb.insertPage(1, false));
        assertEquals(1, wb.getCurrentPageNumber());
        assertEquals(4, wb.getTotalNumberOfPages());
        assertEquals(OK, wb.nextPage());
        assertEquals(OK, wb.gotoPage(0));
        // From page 0 there is no previous page, and with four pages the highest valid index is 3.
        // Neither failing call records an event.
        assertEquals(InvalidIndex, wb.prevPage());
        assertEquals(InvalidIndex, wb.gotoPage(4));

        // Removing a page before the current one keeps the same page current.
        wb.gotoPage(3);
        assertEquals(OK, wb.removePage(0));
        assertEquals(2, wb.getCurrentPageNumber());
        // Removing the current page 2 of 3 makes page 1 current with 2 pages, which records [1,
        // 2].
        assertEquals(OK, wb.removePage(2, false));
        assertEquals(1, wb.getCurrentPageNumber());
        wb.removePage(0);
        // With one page left, index 0 is in range but the last page cannot be removed
        // (InvalidState). Index 1 is out of range (InvalidIndex).
        assertEquals(InvalidState, wb.removePage(0));
        assertEquals(InvalidIndex, wb.removePage(1));
        idle();
        // Nine events in call order, one per successful page change. The three failed calls add
        // none.
        assertEquals(Arrays.asList("onPageNumberChanged[1, 2]", "onPageNumberChanged[2, 3]", "onPageNumberChanged[1, 4]",
                "onPageNumberChanged[2, 4]", "onPageNumberChanged[0, 4]", "onPageNumberChanged[3, 4]",
                "onPageNumberChanged[2, 3]", "onPageNumberChanged[1, 2]", "onPageNumberChanged[0, 1]"), events("onPage"));
    }

    @Test
    public void snapshotsAreWrittenAsTheViewOrTheWholePageShowsThem() throws Exception {
        RtcWbView view = view();
        wb.open(view);
        wb.setToolType(WBToolType.Path);
        wb.setLineWidth(6);
        // As the pixel checks below bear out, the four floats are alpha, red, green, blue: (1, 1,
        // 0, 0) is opaque red for strokes, and (1, 0, 0, 1) is opaque blue for the background.
        assertEquals(OK, wb.setForegroundColor(1f, 1f, 0f, 0f));
        assertEquals(OK, wb.setBackgroundColor(1f, 0f, 0f, 1f));
        swipe(view, 10, 20, 60, 20, 110, 20);
        // Doubles the view's zoom, which View mode reproduces and All mode does not.
        wb.setCurrentScaleFactor(2);

        String shown = new File(dir, "shown.png").getPath(), whole = new File(dir, "whole.png").getPath();
        // View mode writes what the zoomed view shows. The stroke drawn at y 20 appears at
        // (200,40), twice its page position, and (100,20) shows only background. All mode writes
        // the page unzoomed, so the stroke stays at (100,20) and (100,60) is background.
        assertEquals(OK, wb.snapshot(WBSnapshotMode.View, shown));
        assertEquals(OK, wb.snapshot(WBSnapshotMode.All, whole));
        idle();
        assertEvents("onSnapshotComplete[OK, " + shown + "]", "onSnapshotComplete[OK, " + whole + "]");
        assertEquals(Color.RED, picture(shown).getPixel(200, 40));
        assertEquals(Color.BLUE, picture(shown).getPixel(100, 20));
        assertEquals(Color.RED, picture(whole).getPixel(100, 20));
        assertEquals(Color.BLUE, picture(whole).getPixel(100, 60));

        // A page's background picture is under the drawing.
        File green = image("green.png", Color.GREEN);
        assertEquals(OK, wb.setBackgroundImage(green.getPath()));
        // A path with no file behind it is refused with NotExist.
        assertEquals(NotExist, wb.setBackgroundImage(new File(dir, "missing.png").getPath()));
        // The same path is written again, replacing the earlier whole-page picture.
        wb.snapshot(WBSnapshotMode.All, whole);
        idle();
        assertEquals(Color.GREEN, picture(whole).getPixel(100, 60));
        assertEquals(Color.RED, picture(whole).getPixel(100, 20));
    }

    @Test
    public void whiteboardsAreSwitchedAndStopped() {
        // The default board now has two pages.
        wb.addPage(false);
        // After the switch, getWhiteboard returns the "maths" board, which starts with one page of
        // its own.
        assertEquals(OK, engine.switchWhiteboard("maths"));
        RtcWhiteboard maths = engine.getWhiteboard();
        assertSame(maths, engine.getWhiteboardById("maths"));
        assertEquals("maths", maths.getCurrentWhiteboardId());
        assertEquals(1, maths.getTotalNumberOfPages());
        // Switching back finds the default board as it was left, still with two pages.
        assertEquals(OK, engine.switchWhiteboard("default"));
        assertEquals(2, wb.getTotalNumberOfPages());
        // An empty id is refused, and no board exists for it.
        assertEquals(InvalidArgs, engine.switchWhiteboard(""));
        assertNull(engine.getWhiteboardById(""));

        engine.switchWhiteboard("maths");
        // Stopping the current maths board returns to "default". Bob's list holds only "maths
        // stop": the page added and the switches sent him nothing.
        assertEquals(OK, maths.stop());
        idle();
        assertEvents("onWhiteboardStart[maths]", "onWhiteboardStop[maths]");
        assertEquals("default", wb.getCurrentWhiteboardId());
        assertEquals(Arrays.asList("maths stop"), bob.whiteboard);
    }

    @Test
    public void documentsAreCreatedAddedSwitchedSavedAndDeleted() throws Exception {
        File red = image("red.png", Color.RED), green = image("green.png", Color.GREEN);
        // A list of pictures becomes one document. The ids come back at once, and each result
        // arrives later through onCreateDoc.
        String pictures = wb.createDoc(Arrays.asList(red.getPath(), green.getPath()));
        String file = wb.createDoc(red.getPath(), new WBDocConvertConfig());
        // A missing source still yields an id; the failure is reported as NotExist in onCreateDoc.
        String missing = wb.createDoc(new File(dir, "missing.pdf").getPath());
        WBDocContents contents = new WBDocContents();
        contents.name = "slides";
        contents.urls = Arrays.asList(green.getPath());
        String added = wb.addDoc(contents);
        String web = wb.addH5File("https://course.example/lesson.html", "lesson");
        idle();
        assertEvents("onCreateDoc[OK, " + pictures + "]", "onCreateDoc[OK, " + file + "]",
                "onCreateDoc[NotExist, " + missing + "]", "onAddH5File[OK, " + web + "]");
        // The default file comes first, then the others in the order they were made. The document
        // whose source was missing is not listed.
        assertEquals(Arrays.asList("default", pictures, file, added, web), wb.enumerateFiles());
        WBDocInfo info = wb.getFileInfo(web);
        // The creator is user 1, the id this engine joined with.
        assertEquals(Arrays.asList(web, "lesson", 1L), Arrays.asList(info.fileId, info.name, info.creator));
        assertEquals("slides", wb.getFileInfo(added).name);
        // Made from a file with no name given, the document takes the file's name.
        assertEquals("red.png", wb.getFileInfo(file).name);

        assertEquals(OK, wb.switchDoc(pictures));
        assertEquals(pictures, wb.getCurrentFileId());
        // One page per picture in the list.
        assertEquals(2, wb.getTotalNumberOfPages());
        File saved = new File(dir, "saved");
        // Pages are saved one file each into the folder. 1.png is green, matching the second
        // picture, so numbering starts at 0.
        assertEquals(OK, wb.saveDocToImages(pictures, saved.getPath()));
        idle();
        assertEvents("onSwitchDoc[OK, " + pictures + "]", "onSaveDoc[OK, " + pictures + ", " + saved + "]");
        assertEquals(Color.GREEN, picture(new File(saved, "1.png").getPath()).getPixel(5, 5));

        // Deleting the current document makes the default file current again.
        assertEquals(OK, wb.deleteDoc(pictures));
        assertEquals("default", wb.getCurrentFileId());
        assertEquals(NotExist, wb.switchDoc(pictures));
        // The document that failed to convert cannot be deleted, and the default file is never
        // deletable.
        assertEquals(NotExist, wb.deleteDoc(missing));
        assertEquals(InvalidArgs, wb.deleteDoc("default"));
        String backgrounds = wb.addBackgroundImages(Arrays.asList(red.getPath()));
        idle();
        assertEvents("onDeleteDoc[OK, " + pictures + "]", "onAddBackgroundImages[OK, " + backgrounds + "]");
    }

    @Test
    public void visionIsSharedWithTheChannelAndFollowed() {
        WBVisionConfig vision = new WBVisionConfig();
        // A config with no size set is refused; 1280 by 720 is accepted.
        assertEquals(InvalidArgs, wb.initVision(vision));
        vision.width = 1280;
        vision.height = 720;
        assertEquals(OK, wb.initVision(vision));
        assertEquals(OK, wb.startShareVision());
        // Sharing that has already started cannot start again.
        assertEquals(InvalidState, wb.startShareVision());
        // While sharing, the scale change is sent at once, and syncVision sends it again. That is
        // why bob gets "vision 2.0" twice between start and stop.
        wb.setCurrentScaleFactor(2);
        assertEquals(OK, wb.syncVision());
        assertEquals(OK, wb.stopShareVision());
        // After sharing stops there is nothing to sync.
        assertEquals(InvalidState, wb.syncVision());
        assertEquals(Arrays.asList("default vision start 1.0 1280x720", "default vision 2.0", "default vision 2.0", "default vision stop"),
                bob.whiteboard);

        // Bob's vision is taken only while it is followed.
        bob.shareVision("default", 1.5f);
        assertEquals(OK, wb.startFollowVision());
        assertEquals(1.5f, wb.getCurrentScaleFactor(), 0);
        bob.shareVision("default", 3f);
        assertEquals(3f, wb.getCurrentScaleFactor(), 0);
        assertEquals(OK, wb.stopFollowVision());
        bob.shareVision("default", 1f);
        assertEquals(3f, wb.getCurrentScaleFactor(), 0);
        // A scale of 0 from bob ends his share, recorded as onVisionShareStopped[7]. His scale 1
        // sent while not followed records no scale change.
        bob.shareVision("default", 0);
        idle();
        assertEquals(Arrays.asList("onViewScaleChanged[2.0]", "onVisionShareStarted[7]", "onViewScaleChanged[1.5]",
                "onViewScaleChanged[3.0]", "onVisionShareStopped[7]"), events("onVi"));

        // Once out of the channel, vision can neither be shared nor followed.
        engine.leaveChannel();
        assertEquals(InvalidState, wb.startShareVision());
        assertEquals(InvalidState, wb.startFollowVision());
    }

    @Test
    public void theTextToolTypesTextInADialogAndEditsIt() {
        RtcWbView view = view();
        wb.open(view);
        wb.setFontSize(30);
        wb.setFontStyle(WBFontStyle.Bold);
        wb.setForegroundColor(Color.BLUE);
        wb.setToolType(WBToolType.Text);
        // A tap, down and up at one point 50 ms apart, opens the text dialog.
        touch(view, ACTION_DOWN, 20, 40, 0);
        touch(view, ACTION_UP, 20, 40, 50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content frame holds the EditText as its first child.
        EditText text = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(dialog.isShowing());
        // The editor shows the board's font size, colour and bold style.
        assertEquals(30f, text.getTextSize(), 0);
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        assertTrue(text.getTypeface().isBold());
        text.setText("hello");
        // Dismissing the dialog commits its text. Bob gets a Text line with the colour in ARGB
        // hex, size 30, the quoted text and the tap point 20,40.
        dialog.dismiss();
        idle();
        assertEquals(Arrays.asList("default draw Text #ff0000ff 30 \"hello\" 20,40"), bob.whiteboard);

        // Double tapping the text with the select tool opens it for editing.
        wb.setToolType(WBToolType.Select);
        // Two taps 10 px right of and below the text's point, with 100 ms between the first lift
        // and the second touch.
        touch(view, ACTION_DOWN, 30, 50, 1000);
        touch(view, ACTION_UP, 30, 50, 1050);
        touch(view, ACTION_DOWN, 30, 50, 1150);
        touch(view, ACTION_UP, 30, 50, 1200);
        dialog = ShadowDialog.getLatestDialog();
        text = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The dialog reopens holding the old text.
        assertEquals("hello", text.getText().toString());
        text.setText("bye");
        dialog.dismiss();
        idle();
        // An edit reaches bob as an erase of the old text followed by a draw of the new one, in
        // the same style and place.
        assertEquals(Arrays.asList("default draw Text #ff0000ff 30 \"hello\" 20,40", "default erase Text #ff0000ff 30 \"hello\" 20,40",
                "default draw Text #ff0000ff 30 \"bye\" 20,40"), bob.whiteboard);
    }

    @Test
    public void whiteboardMessagesGoToOneUserOrAllAndComeBack() {
        RtcPeer carol = RtcPeer.join("room", 8, "carol");
        // A message to user 7 goes to bob only, while a broadcast reaches bob and carol.
        assertEquals(OK, wb.sendMessage(7, "hi bob".getBytes(UTF_8)));
        assertEquals(OK, wb.broadcastMessage("hi all".getBytes(UTF_8)));
        // No user 99 is in the room, so nothing is sent.
        assertEquals(NotFound, wb.sendMessage(99, "lost".getBytes(UTF_8)));
        assertEquals(Arrays.asList("default message hi bob", "default message hi all"), bob.whiteboard);
        assertEquals(Arrays.asList("default message hi all"), carol.whiteboard);
        // Bob's message comes back as onMessage with his id 7. The recorder shows its bytes as
        // text.
        bob.sendWhiteboardMessage("default", "hello".getBytes(UTF_8));
        idle();
        assertEvents("onMessage[7, hello]");
        engine.leaveChannel();
        // After leaving the channel, even a broadcast is refused.
        assertEquals(InvalidState, wb.broadcastMessage("gone".getBytes(UTF_8)));
    }

    @Test
    public void annotationsStartDrawSnapshotAndStop() throws Exception {
        PanoAnnotationManager manager = engine.getAnnotationMgr();
        manager.setCallback(recorder(PanoAnnotationManager.Callback.class));
        // Share annotations are per user, and video annotations per user and stream (7 and 1).
        // Asking again returns the same share object.
        PanoAnnotation share = manager.getShareAnnotation(7), video = manager.getVideoAnnotation(7, 1);
        PanoAnnotation external = manager.getExternalAnnotation("pano-annotation-ext-board");
        assertSame(share, manager.getShareAnnotation(7));
        // The bare id "board" gives no external annotation; the id with the "pano-annotation-ext-"
        // prefix does.
        assertNull(manager.getExternalAnnotation("board"));
        for (PanoAnnotation annotation : Arrays.asList(share, video, external)) {
            // Each annotation gets a fresh ready view, draws one stroke, snapshots into dir and
            // stops. A second stop is refused.
            RtcWbView view = view();
            annotation.setCallback(recorder(PanoAnnotation.Callback.class));
            assertEquals(OK, annotation.startAnnotation(view));
            annotation.setToolType(WBToolType.Path);
            annotation.setColor(0xff00ff00);
            annotation.setLineWidth(5);
            swipe(view, 10, 20, 60, 20);
            assertEquals(OK, annotation.snapshot(dir.getPath()));
            assertEquals(OK, annotation.stopAnnotation());
            assertEquals(InvalidState, annotation.stopAnnotation());
        }
        idle();
        List<String> expected = new ArrayList<>();
        // Each annotation's channel id is built from its kind and numbers, e.g.
        // "pano-annotation-video-7-1". Bob sees start, draw and stop for one annotation before the
        // next begins.
        for (String id : Arrays.asList("pano-annotation-share-7", "pano-annotation-video-7-1", "pano-annotation-ext-board")) {
            expected.addAll(Arrays.asList(id + " start", id + " draw Path #ff00ff00 5 10,20 60,20", id + " stop"));
        }
        assertEquals(expected, bob.whiteboard);
        // Only start and stop callbacks, in the order the loop ran them.
        assertEquals(Arrays.asList("onShareAnnotationStart[7]", "onShareAnnotationStop[7]", "onVideoAnnotationStart[7, 1]",
                "onVideoAnnotationStop[7, 1]", "onExternalAnnotationStart[pano-annotation-ext-board]",
                "onExternalAnnotationStop[pano-annotation-ext-board]"), events("on", "Annotation"));
        // The snapshot file is named after the annotation id with ".png".
        String shot = new File(dir, "pano-annotation-video-7-1.png").getPath();
        assertEvents("onSnapshotComplete[OK, " + shot + "]");
        // (30,20) lies on the green stroke from 10 to 60 at row 20. (30,60) is off the stroke and
        // transparent: the annotation layer has no background colour.
        assertEquals(Color.GREEN, picture(shot).getPixel(30, 20));
        assertEquals(Color.TRANSPARENT, picture(shot).getPixel(30, 60));
        // Aspect size cannot be set on a share annotation.
        assertEquals(NotSupported, share.setAspectSize(16, 9));
    }

    @Test
    public void theCoursePageHostsTheWhiteboardsWebPageAndVideo() throws Exception {
        PanoCoursePageView course = new PanoCoursePageView(activity);
        // The course page makes its own whiteboard view, which is opened before ready gives the
        // course the window and the view its surface.
        RtcWbView view = course.getAttachRtcWbView();
        assertEquals(OK, wb.open(view));
        ready(view, course);
        assertEquals(Color.WHITE, ((ColorDrawable) course.getBackground()).getColor());
        // Switching to the web file puts a PanoWebView under the whiteboard: the page is child 0
        // and the board view child 1.
        String web = wb.addH5File("https://course.example/lesson.html", "lesson");
        assertEquals(OK, wb.switchDoc(web));
        idle();
        PanoWebView page = (PanoWebView) course.getChildAt(0);
        assertEquals("https://course.example/lesson.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(page.getSettings().getAllowFileAccessFromFileURLs());
        assertSame(view, course.getChildAt(1));

        // A video on the page plays over the whiteboard, in the middle half of it, as the channel plays it.
        assertEquals(OK, wb.addVideoFile(new File(dir, "clip.mp4").toURI().toString()));
        idle();
        PanoExoPlayerView video = (PanoExoPlayerView) course.getChildAt(2);
        FrameLayout.LayoutParams region = (FrameLayout.LayoutParams) video.getLayoutParams();
        // Width equal to twice the left margin centres it in the middle half. On a course 400
        // wide, for example, the margin is 100 and the width 200.
        assertEquals(2 * region.leftMargin, region.width);
        // As the player checks show, bob's status means play, start at 12 s, and loop. The player
        // reports 12000 ms and repeat-one.
        bob.playMedia(video.getShapeId(), true, 12, true);
        idle();
        Player player = ((PlayerControlView) video.getChildAt(1)).getPlayer();
        assertTrue(player.getPlayWhenReady());
        assertEquals(12000, player.getCurrentPosition());
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        // A local pause goes to the channel with the position in seconds and the loop flag, as
        // "pause 12.0 loop".
        player.setPlayWhenReady(false);
        idle();
        assertTrue(bob.whiteboard.toString(), bob.whiteboard.contains("default media " + video.getShapeId() + " pause 12.0 loop"));

        // Played to its end, the video is paused for the channel too.
        bob.playMedia(video.getShapeId(), true, 30, false);
        idle();
        // Ending is signalled by calling the listener with STATE_ENDED. The pause sent to bob
        // carries the last channel position, 30.0, with no loop flag.
        video.onPlaybackStateChanged(Player.STATE_ENDED);
        idle();
        assertTrue(bob.whiteboard.toString(), bob.whiteboard.contains("default media " + video.getShapeId() + " pause 30.0"));
        // Brought to the top again, it takes the channel's next status without failing.
        course.showMedia(video.getShapeId());
        idle();
        bob.playMedia(video.getShapeId(), true, 0, false);
        idle();

        // The page follows the whiteboard's scale and is in its snapshot (Robolectric's web view takes no size).
        wb.setCurrentScaleFactor(2);
        idle();
        assertEquals(2f, page.getScaleX(), 0);
        // mRight and mBottom are View's own right and bottom edges. With mLeft and mTop still 0,
        // the page takes the course's width and height.
        ReflectionHelpers.setField(page, "mRight", course.getWidth());
        ReflectionHelpers.setField(page, "mBottom", course.getHeight());
        String shot = new File(dir, "page.png").getPath();
        wb.snapshot(WBSnapshotMode.View, shot);
        idle();
        // The page's picture is written as whiteboard_snapshot_ followed by the page id and
        // ".jpg". held shows the process has closed it after the snapshot.
        File pageShot = new File(dir, "whiteboard_snapshot_" + page.getPageId() + ".jpg");
        assertTrue(pageShot.isFile());
        assertFalse(held(pageShot));
        assertEvents("onSnapshotComplete[OK, " + shot + "]");

        // Another file takes the page and its video away.
        wb.switchDoc("default");
        idle();
        // Only the whiteboard view is left on the course page.
        assertEquals(1, course.getChildCount());
    }

    @Test
    public void theMediaPlayerViewStartsItsPlayerOnlyWhenPrepared() {
        String url = "https://course.example/clip.mp4";
        // The shadow gives the URL a 60000 ms duration and a 100 ms preparation delay, so
        // preparing finishes inside one idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        PanoMediaPlayerView video = new PanoMediaPlayerView(activity);
        activity.setContentView(video);
        // The view's own MediaPlayer is read reflectively from its mPlayer field so its shadow can
        // report the state.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(video, "mPlayer"));
        video.setMediaUrl(url);
        // EMULATE makes calls made in the wrong state behave as on a device instead of being
        // ignored.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // Played by the channel while still preparing, it starts once prepared.
        video.updatePlayerStatus(true, 0, false);
        // Still preparing, the player is not started at once. Once the 100 ms delay passes, it
        // starts.
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.getState());
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Stopped, it takes no play or seek until prepared again.
        video.stopPlay();
        // After stopPlay, a play at 20 s leaves the player IDLE, even after the looper runs.
        video.updatePlayerStatus(true, 20, false);
        idle();
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());

        // Taken off the screen, its player is released; a later status is ignored.
        activity.setContentView(new View(activity));
        video.updatePlayerStatus(true, 20, false);
    }
}
