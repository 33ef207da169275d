/*
 * Walks one RTC engine through a whole session under Robolectric, printing each call's return
 * value. Every engine and whiteboard callback goes through a dynamic Proxy that prints the method
 * name and arguments and returns null. An RtcPeer joins "demo-room" first as user 42 with audio
 * and video, and that uid is the one the remote view, subscription and snapshot name. Callbacks
 * arrive on the main looper, so runFor idles it between steps, and file lengths are read only
 * after such a pause. The steps run in order: create, join, media, snapshot, whiteboard, leave and
 * destroy.
 */
package rtc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcEngineConfig;
import com.welvavia.rtc.api.RtcSnapshotVideoOption;
import com.welvavia.rtc.api.RtcView;
import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.api.RtcWhiteboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.rtc.RtcPeer;
import video.pano.RendererCommon;

import static org.robolectric.Shadows.shadowOf;

/**
 * The RTC SDK in use: create the engine, join a channel, start audio and video into a local view,
 * watch a remote user, take a snapshot, draw on a whiteboard, leave and destroy, printing every
 * callback. It runs under Robolectric with the native engine's stand-in, where user 42 is a peer
 * already in the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RtcEngineConfig config = new RtcEngineConfig();
        config.context = context;
        config.appId = "example-app";
        // The proxy answers every callback method with null, so each call just prints its name and
        // arguments.
        config.callback = (RtcEngineCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RtcEngineCallback.class}, (proxy, method, args) -> {
                    System.out.println("callback " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        // The peer joins the same channel name the engine joins below, and its uid 42 is the one
        // used for the remote view, subscribeVideo and snapshotVideo.
        RtcPeer peer = RtcPeer.join("demo-room", 42, "remote-user").startAudio().startVideo(Constants.VideoProfileType.Standard);

        RtcEngine engine = RtcEngine.create(config);
        System.out.println("create: sdk " + engine.getSdkVersion());
        // The local uid is 1, distinct from the peer's 42.
        System.out.println("joinChannel: " + engine.joinChannel("token", "demo-room", 1, new RtcChannelConfig()));
        // Idling for zero time runs callbacks already queued, such as the join result, without
        // advancing the clock.
        runFor(0);

        System.out.println("startAudio: " + engine.startAudio());
        RtcView localView = new RtcView(context);
        // Each view gets its own RendererEvents whose name prefixes the first-frame and resolution
        // lines.
        localView.init(views("local view"));
        // The local render target is set before startVideo in this sequence.
        System.out.println("setLocalVideoRender: " + engine.setLocalVideoRender(localView));
        System.out.println("startVideo: " + engine.startVideo(Constants.VideoProfileType.Standard, true));

        RtcView remoteView = new RtcView(context);
        remoteView.init(views("remote view"));
        // The render view and subscription name the same uid 42 as the peer.
        System.out.println("setRemoteVideoRender: " + engine.setRemoteVideoRender(42, remoteView));
        System.out.println("subscribeVideo: " + engine.subscribeVideo(42, Constants.VideoProfileType.HD720P));
        // Half a second of looper time lets the first frames and resolution changes be reported.
        runFor(500);

        // The snapshot is written into the app's cache directory, and the same path is used again
        // by createDoc.
        String snapshot = new File(context.getCacheDir(), "remote-user.jpg").getPath();
        System.out.println("snapshotVideo: " + engine.snapshotVideo(snapshot, 42, new RtcSnapshotVideoOption()));
        runFor(1000);
        // File.length returns 0 when the file does not exist, so 0 here means nothing was written
        // within the second waited.
        System.out.println("snapshot file: " + new File(snapshot).length() + " bytes");

        // A whiteboard on a view: a line drawn with the pen, a page added, pages switched, a document
        // made of the snapshot, a snapshot of the board, closed.
        RtcWhiteboard whiteboard = engine.getWhiteboard();
        // Same printing proxy as the engine callback, prefixed with "whiteboard".
        whiteboard.setCallback((RtcWhiteboard.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RtcWhiteboard.Callback.class}, (proxy, method, args) -> {
                    System.out.println("whiteboard " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        RtcWbView board = new RtcWbView(context, null);
        System.out.println("open: " + whiteboard.open(board));
        // Robolectric's fake surface holder reports a 640x360 surface, giving the board a size
        // before the touches are sent.
        shadowOf(board).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 360);
        System.out.println("setToolType: " + whiteboard.setToolType(Constants.WBToolType.Path));
        System.out.println("setForegroundColor: " + whiteboard.setForegroundColor(Color.BLUE));
        float[][] line = {{20, 40}, {120, 40}, {220, 80}};
        for (int i = 0; i < line.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP, any between ACTION_MOVE; with
            // three points that is down, move, up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == line.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times are i*20 ms, so 0, 20 and 40 ms, all with a down time of 0.
            board.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, line[i][0], line[i][1], 0));
        }
        // 100 ms lets the drawn line reach the peer before peer.whiteboard is printed.
        runFor(100);
        System.out.println("drawn, as remote-user hears it: " + peer.whiteboard);
        System.out.println("addPage: " + whiteboard.addPage(false));
        // After addPage, prevPage moves back one page; the page number and total are printed as
        // the whiteboard reports them.
        System.out.println("prevPage: " + whiteboard.prevPage() + ", page " + whiteboard.getCurrentPageNumber()
                + " of " + whiteboard.getTotalNumberOfPages());
        // The document is built from the engine snapshot saved earlier.
        String doc = whiteboard.createDoc(Collections.singletonList(snapshot));
        System.out.println("createDoc: " + doc + ", files " + whiteboard.enumerateFiles());
        String boardShot = new File(context.getCacheDir(), "whiteboard.png").getPath();
        System.out.println("snapshot: " + whiteboard.snapshot(Constants.WBSnapshotMode.All, boardShot));
        // The board snapshot is also written asynchronously, so the looper runs before its length
        // is read.
        runFor(100);
        System.out.println("whiteboard snapshot file: " + new File(boardShot).length() + " bytes");
        System.out.println("close: " + whiteboard.close());

        System.out.println("leaveChannel: " + engine.leaveChannel());
        // destroy is static and comes after leaveChannel, ending the engine created by
        // RtcEngine.create.
        RtcEngine.destroy();
        System.out.println("destroyed");
    }

    /**
     * The name prefixes every render event line, telling the local and remote views apart.
     */
    private static RendererCommon.RendererEvents views(String name) {
        return new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                System.out.println(name + ": first frame");
            }

            @Override
            public void onFrameResolutionChanged(int width, int height, int rotation) {
                System.out.println(name + ": " + width + "x" + height + ", rotation " + rotation);
            }
        };
    }

    /** Lets the main looper, where the engine's callbacks arrive, run for the given time. */
    private static void runFor(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that time.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
