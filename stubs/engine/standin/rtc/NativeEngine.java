// Stand-in for the native RTC engine library, reached through the shadows in this package.
// It keeps a table of engine handles; channels live in this process and their other members are
// RtcPeer objects. The cameras are the device's CameraManager ones (a back and a front camera are
// added when the device has none), the microphone hears silence, and a 100 ms media clock moves
// frames, audio, mixing and statistics. Calls answer with result codes; events are posted to the
// main looper.
package standin.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welvavia.coco.impl.CocoNativeCapturerObserver;
import com.welvavia.rtc.api.RtcAudioExProcessor;
import com.welvavia.rtc.api.RtcAudioDataFormat;
import com.welvavia.rtc.api.RtcAudioIndication;
import com.welvavia.rtc.api.Constants.ActionType;
import com.welvavia.rtc.api.model.RtcAudioLevel;
import com.welvavia.rtc.api.model.RtcDeviceInfo;
import com.welvavia.rtc.api.model.RtcPropertyAction;
import com.welvavia.rtc.impl.PanoAnnoMgrCallbackImpl;
import com.welvavia.rtc.impl.RtcEngineCallbackImpl;
import com.welvavia.rtc.impl.RtcJsonStatsObserver;
import com.welvavia.rtc.impl.RtcMessageServiceImpl;
import com.welvavia.rtc.impl.RtcNetworkMgrImpl;
import com.welvavia.rtc.impl.RtcVideoStreamMgrCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import video.pano.I420BufferImpl;
import video.pano.CustomizedOrientation;
import video.pano.TextureBufferImpl;
import video.pano.VideoFrame;
import video.pano.VideoSink;
import video.pano.rtc.impl.screen.ScreenCapturer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Joined engines reach each other through static tables: channels by name, capture sources and
 * screen observers by ids from one shared counter, and engines by the handle that of() resolves.
 * join reports OK even for a duplicate user id; the real result reaches the callback through
 * onChannelJoinConfirm. Until a join succeeds, the channel calls return INVALID_STATE. Each tick
 * captures frames on streams that are sending or previewing, feeds subscriptions, mixes audio and
 * advances mixing tasks, and every tenth tick sends statistics; once destroy or reset drops the
 * handle, the next tick stops rescheduling itself. Events posted through event() are dropped if
 * the engine has gone or has no callback when the looper runs them.
 */
public final class NativeEngine {
    static final int OK = 0, INVALID_ARGS = -3, INVALID_STATE = -4, ALREADY_EXIST = -6, NOT_EXIST = -7,
            NOT_FOUND = -8, USER_DUPLICATE = -104;
    static final int TICK_MS = 100, FRAME_BYTES = 16000 * 2 * TICK_MS / 1000;
    static final int[][] SIZES = {{160, 90}, {320, 180}, {640, 360}, {1280, 720}, {1920, 1080}};

    static final Map<Long, NativeEngine> ENGINES = new HashMap<>();
    static final Map<String, Channel> CHANNELS = new HashMap<>();
    static final Map<Long, Stream> SOURCES = new HashMap<>();
    static final Map<Long, NativeEngine> SCREENS = new HashMap<>();
    private static long nextId = 1;

    static final class Channel {
        final Map<Long, RtcPeer> peers = new LinkedHashMap<>();
        final Map<String, byte[]> properties = new HashMap<>();
        NativeEngine engine;
    }

    /** A local camera stream; 0 is the engine's own, others come from the stream manager. */
    static final class Stream {
        final int id;
        String device;
        int profile = 2;
        VideoSink sink;
        boolean video, preview, muted;
        CocoNativeCapturerObserver capturer;
        long source;
        VideoFrame last;
        int frames;
        long bytes;

        Stream(int id, String device) {
            this.id = id;
            this.device = device;
        }
    }

    /** A subscription to a peer's camera (by stream id) or screen. */
    static final class Sub {
        final long uid;
        final int streamId, profile;
        final boolean screen, viaManager;
        final VideoSink sink;
        boolean first = true;
        VideoFrame last;
        int frames;
        long bytes;

        Sub(long uid, int streamId, int profile, boolean screen, boolean viaManager, VideoSink sink) {
            this.uid = uid;
            this.streamId = streamId;
            this.profile = profile;
            this.screen = screen;
            this.viaManager = viaManager;
            this.sink = sink;
        }
    }

    static final class Mix {
        final long duration;
        long position;
        int cycles;
        boolean running, paused;

        Mix(long duration) {
            this.duration = duration;
        }
    }

    final long handle;
    final Context context;
    final Handler main = new Handler(Looper.getMainLooper());
    RtcEngineCallbackImpl callback;
    RtcJsonStatsObserver statsObserver;
    RtcVideoStreamMgrCallback streamCallback;
    RtcAudioIndication indication;
    RtcMessageServiceImpl messages;
    RtcNetworkMgrImpl networkTest;
    final Map<Integer, RtcAudioExProcessor> processors = new HashMap<>();
    Channel channel;
    long uid;
    boolean joined, subscribeAudioAll, audioOn, audioMuted, micMuted, frontCamera = true;
    boolean extRecorder, extPlayer;
    int networkType, recordVolume = 255, playoutVolume = 255, recordingLevel, playoutLevel;
    int ticks, nextStreamId = 1, screenFrames;
    long audioBytesSent, screenBytes;
    final Map<Integer, Stream> streams = new HashMap<>();
    final Map<String, Sub> subs = new LinkedHashMap<>();
    final Set<Long> audioSubs = new HashSet<>();
    final Map<Long, Long> audioReceived = new HashMap<>();
    final Set<String> topics = new HashSet<>();
    final Map<Long, Mix> mixes = new HashMap<>();
    final ByteArrayOutputStream pushed = new ByteArrayOutputStream();
    final ByteArrayOutputStream playout = new ByteArrayOutputStream();
    ScreenCapturer screen;
    /** Whiteboards and annotations by id, the whiteboard the whiteboard natives act on, page snapshots. */
    final Map<String, Sheet> sheets = new HashMap<>();
    String currentBoard = "default";
    final Map<String, String> pageShots = new HashMap<>();
    PanoAnnoMgrCallbackImpl annotations;

    private NativeEngine(Context context) {
        this.handle = newId();
        this.context = context.getApplicationContext();
        CameraManager cameras = this.context.getSystemService(CameraManager.class);
        if (cameraIds().length == 0) {
            for (int i = 0; i < 2; i++) {
                CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
                shadowOf(c).set(CameraCharacteristics.LENS_FACING,
                        i == 0 ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
                shadowOf(cameras).addCamera(String.valueOf(i), c);
            }
        }
        main.postDelayed(this::tick, TICK_MS);
    }

    static NativeEngine create(Context context) {
        NativeEngine engine = new NativeEngine(context);
        ENGINES.put(engine.handle, engine);
        return engine;
    }

    static NativeEngine of(long handle) {
        NativeEngine engine = ENGINES.get(handle);
        if (engine == null) {
            throw new IllegalStateException("no native engine " + handle);
        }
        return engine;
    }

    static Channel channel(String name) {
        return CHANNELS.computeIfAbsent(name, n -> new Channel());
    }

    static synchronized long newId() {
        return nextId++;
    }

    /** Forgets every engine and channel, as when the process starts again. */
    public static void reset() {
        ENGINES.clear();
        CHANNELS.clear();
        SOURCES.clear();
        SCREENS.clear();
    }

    void destroy() {
        leave();
        streams.values().forEach(this::stopCapture);
        ENGINES.remove(handle);
    }

    void event(Consumer<RtcEngineCallbackImpl> event) {
        main.post(() -> {
            if (callback != null && ENGINES.containsKey(handle)) {
                event.accept(callback);
            }
        });
    }

    // Channel

    int join(String name, long userId, boolean audioAll) {
        Channel ch = channel(name);
        int code = ch.peers.containsKey(userId) ? USER_DUPLICATE : OK;
        if (code == OK) {
            ch.engine = this;
            channel = ch;
            uid = userId;
            joined = true;
            subscribeAudioAll = audioAll;
        }
        event(cb -> {
            cb.onChannelJoinConfirm(code);
            if (code == OK) {
                for (RtcPeer peer : ch.peers.values()) {
                    cb.onUserJoinIndication(peer.uid, peer.name);
                    peerMedia(peer);
                }
                if (messages != null) {
                    messages.onServiceStateChanged(1, OK);
                }
            }
        });
        return OK;
    }

    int leave() {
        if (!joined) {
            return OK;
        }
        joined = false;
        channel.engine = null;
        audioOn = false;
        for (Stream s : streams.values()) {
            s.video = false;
            if (!s.preview) {
                stopCapture(s);
            }
        }
        if (screen != null) {
            stopScreen();
        }
        subs.clear();
        audioSubs.clear();
        audioReceived.clear();
        topics.clear();
        if (messages != null) {
            RtcMessageServiceImpl service = messages;
            main.post(() -> service.onServiceStateChanged(0, OK));
        }
        return OK;
    }

    void peerMedia(RtcPeer peer) {
        if (callback == null || !joined || channel.peers.get(peer.uid) != peer) {
            return;
        }
        if (peer.audio) {
            callback.onUserAudioStart(peer.uid);
        }
        if (peer.videoProfile >= 0) {
            callback.onUserVideoStart(peer.uid, peer.videoProfile);
            if (streamCallback != null) {
                streamCallback.onUserVideoStart(peer.uid, 0, peer.videoProfile);
            }
        }
        if (peer.screen) {
            callback.onUserScreenStart(peer.uid);
        }
    }

    void peerLeft(RtcPeer peer) {
        subs.values().removeIf(sub -> sub.uid == peer.uid);
        audioSubs.remove(peer.uid);
        audioReceived.remove(peer.uid);
        event(cb -> cb.onUserLeaveIndication(peer.uid, 0));
    }

    // Whiteboards

    int switchBoard(String id) {
        if (id == null || id.isEmpty()) {
            return INVALID_ARGS;
        }
        if (!sheets.containsKey(id)) {
            Board.of(handle, id);
            event(cb -> cb.onWhiteboardStart(id));
        }
        currentBoard = id;
        return OK;
    }

    /** What the whiteboards and annotations tell the channel's other users. */
    void tellPeers(String what) {
        if (joined) {
            channel.peers.values().forEach(peer -> peer.whiteboard.add(what));
        }
    }

    // Audio

    int startAudio() {
        if (!joined) {
            return INVALID_STATE;
        }
        audioOn = true;
        event(cb -> cb.onAudioStartResult(OK));
        return OK;
    }

    int subscribeAudio(long userId) {
        if (!joined) {
            return INVALID_STATE;
        }
        boolean known = channel.peers.containsKey(userId);
        if (known) {
            audioSubs.add(userId);
        }
        event(cb -> cb.onUserAudioSubscribe(userId, known ? 0 : 2));
        return OK;
    }

    private void audio() {
        if (!joined) {
            return;
        }
        Map<Long, Integer> levels = new LinkedHashMap<>();
        recordingLevel = 0;
        if (audioOn && !audioMuted) {
            byte[] pcm = extRecorder ? take(pushed) : new byte[FRAME_BYTES];
            if (micMuted) {
                pcm = new byte[pcm.length];
            }
            pcm = process(1, process(2, pcm));
            recordingLevel = level(pcm) * recordVolume / 255;
            levels.put(uid, recordingLevel);
            audioBytesSent += pcm.length;
            for (RtcPeer peer : channel.peers.values()) {
                peer.received.write(pcm, 0, pcm.length);
            }
        }
        byte[] mixed = null;
        for (RtcPeer peer : channel.peers.values()) {
            if (!peer.audio || !(subscribeAudioAll || audioSubs.contains(peer.uid))) {
                continue;
            }
            byte[] pcm = take(peer.outgoing);
            levels.put(peer.uid, level(pcm));
            if (audioReceived.put(peer.uid, audioReceived.getOrDefault(peer.uid, 0L) + pcm.length) == null) {
                callback.onFirstAudioDataReceived(peer.uid);
            }
            mixed = mix(mixed, pcm);
        }
        playoutLevel = 0;
        if (mixed != null) {
            mixed = process(3, mixed);
            playoutLevel = level(mixed) * playoutVolume / 255;
            if (extPlayer) {
                playout.write(mixed, 0, mixed.length);
            }
        }
        if (indication != null) {
            for (Map.Entry<Long, Integer> entry : levels.entrySet()) {
                RtcAudioLevel level = new RtcAudioLevel();
                level.userId = entry.getKey();
                level.level = entry.getValue();
                level.active = level.level > 0;
                indication.onUserAudioLevel(level);
            }
        }
    }

    private byte[] process(int type, byte[] pcm) {
        RtcAudioExProcessor processor = processors.get(type);
        if (processor == null) {
            return pcm;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(pcm.length);
        buffer.put(pcm).flip();
        RtcAudioDataFormat format = new RtcAudioDataFormat();
        format.sampleRate = 16000;
        format.channels = 1;
        format.bytesPerSample = 2;
        processor.onAudioFrame(buffer, pcm.length, (int) SystemClock.uptimeMillis(), format);
        buffer.rewind();
        buffer.get(pcm);
        return pcm;
    }

    /** Sends or plays what has queued up since the last tick, or silence when nothing has. */
    static byte[] take(ByteArrayOutputStream queue) {
        byte[] data = queue.toByteArray();
        queue.reset();
        return data.length == 0 ? new byte[FRAME_BYTES] : data;
    }

    /** Peak of 16-bit little-endian samples, scaled to 0..255. */
    static int level(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return peak * 255 / 32768;
    }

    private static byte[] mix(byte[] into, byte[] pcm) {
        if (into == null) {
            return pcm.clone();
        }
        byte[] out = into.length >= pcm.length ? into : pcm.clone();
        byte[] other = out == into ? pcm : into;
        for (int i = 0; i + 1 < other.length; i += 2) {
            int sum = (short) ((out[i] & 0xff) | (out[i + 1] << 8)) + (short) ((other[i] & 0xff) | (other[i + 1] << 8));
            sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
            out[i] = (byte) sum;
            out[i + 1] = (byte) (sum >> 8);
        }
        return out;
    }

    int pull(ByteBuffer buffer) {
        if (!extPlayer) {
            return INVALID_STATE;
        }
        byte[] queued = playout.toByteArray();
        int n = Math.min(buffer.remaining(), queued.length);
        buffer.put(queued, 0, n);
        playout.reset();
        playout.write(queued, n, queued.length - n);
        while (buffer.hasRemaining()) {
            buffer.put((byte) 0);
        }
        return OK;
    }

    // Mixing

    int createMix(long taskId, String path) {
        File file = new File(path);
        if (mixes.containsKey(taskId)) {
            return ALREADY_EXIST;
        }
        if (!file.isFile()) {
            return NOT_EXIST;
        }
        mixes.put(taskId, new Mix(file.length() / 32));
        return OK;
    }

    int startMix(long taskId, int cycles) {
        Mix mix = mixes.get(taskId);
        if (mix == null) {
            return NOT_EXIST;
        }
        mix.cycles = cycles;
        mix.position = 0;
        mix.running = true;
        mix.paused = false;
        event(cb -> cb.onAudioMixingStateChanged(taskId, 0));
        return OK;
    }

    void finishMix(long taskId, Mix mix) {
        mix.running = false;
        mix.position = 0;
        event(cb -> cb.onAudioMixingStateChanged(taskId, 1));
    }

    // Video

    String[] cameraIds() {
        try {
            return context.getSystemService(CameraManager.class).getCameraIdList();
        } catch (Exception e) {
            return new String[0];
        }
    }

    CameraCharacteristics camera(String id) {
        try {
            return context.getSystemService(CameraManager.class).getCameraCharacteristics(id);
        } catch (Exception e) {
            return null;
        }
    }

    static String deviceName(String id, CameraCharacteristics c) {
        Integer facing = c.get(CameraCharacteristics.LENS_FACING);
        boolean front = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        return "Camera " + id + ", Facing " + (front ? "front" : "back");
    }

    RtcDeviceInfo[] devices() {
        List<RtcDeviceInfo> list = new ArrayList<>();
        for (String id : cameraIds()) {
            RtcDeviceInfo info = new RtcDeviceInfo();
            info.deviceId = deviceName(id, camera(id));
            info.deviceName = info.deviceId;
            list.add(info);
        }
        return list.toArray(new RtcDeviceInfo[0]);
    }

    String cameraName(boolean front) {
        for (RtcDeviceInfo info : devices()) {
            if (info.deviceName.endsWith(front ? "front" : "back")) {
                return info.deviceName;
            }
        }
        return null;
    }

    boolean isCamera(String device) {
        for (RtcDeviceInfo info : devices()) {
            if (info.deviceName.equals(device)) {
                return true;
            }
        }
        return false;
    }

    Stream stream(int id) {
        return id == 0 ? streams.computeIfAbsent(0, i -> new Stream(0, cameraName(frontCamera))) : streams.get(id);
    }

    /** Points stream 0 at the camera facing the given way; false when there is none. */
    boolean useCamera(boolean front) {
        String device = cameraName(front);
        if (device == null) {
            return false;
        }
        frontCamera = front;
        Stream s = stream(0);
        if (!device.equals(s.device)) {
            stopCapture(s);
            s.device = device;
        }
        return true;
    }

    void stopCapture(Stream s) {
        if (s.capturer != null) {
            s.capturer.onCapturerStopped();
            SOURCES.remove(s.source);
            s.capturer = null;
        }
    }

    private void capture(Stream s) {
        if (s.capturer == null) {
            s.source = newId();
            SOURCES.put(s.source, s);
            s.capturer = new CocoNativeCapturerObserver(s.source);
            s.capturer.onCapturerStarted(true);
        }
        String id = s.device.replaceAll("\\D*(\\d+).*", "$1");
        Integer rotation = CustomizedOrientation.getDeviceOrientation(Integer.parseInt(id));
        if (rotation == null) {
            CameraCharacteristics c = camera(id);
            rotation = c == null ? null : c.get(CameraCharacteristics.SENSOR_ORIENTATION);
        }
        int[] size = SIZES[s.profile];
        TextureBufferImpl buffer = new TextureBufferImpl(size[0], size[1], VideoFrame.TextureBuffer.Type.OES,
                (int) s.source, new Matrix());
        s.capturer.onFrameCaptured(new VideoFrame(buffer, rotation == null ? 0 : rotation, SystemClock.elapsedRealtimeNanos()));
    }

    /** A captured frame, after the capture filter, as the capturer hands it to native code. */
    static void onCaptured(long source, VideoFrame.Buffer buffer, int rotation, long timestampNs) {
        Stream s = SOURCES.get(source);
        if (s == null) {
            return;
        }
        s.last = new VideoFrame(buffer, rotation, timestampNs);
        if (s.sink != null) {
            s.sink.onFrame(s.last);
        }
        if (s.video && !s.muted) {
            s.frames++;
            s.bytes += buffer.getWidth() * buffer.getHeight() * 3L / 2;
        }
    }

    int subscribe(long userId, int streamId, int profile, boolean screen, boolean viaManager, VideoSink sink) {
        if (!joined) {
            return INVALID_STATE;
        }
        boolean known = channel.peers.containsKey(userId);
        if (known) {
            subs.put((screen ? "screen:" : "video:") + userId + "-" + streamId,
                    new Sub(userId, streamId, profile, screen, viaManager, sink));
        }
        int result = known ? 0 : 2;
        event(cb -> {
            if (screen) {
                cb.onUserScreenSubscribe(userId, result);
            } else if (viaManager && streamCallback != null) {
                streamCallback.onUserVideoSubscribe(userId, streamId, result);
            } else if (!viaManager) {
                cb.onUserVideoSubscribe(userId, result);
            }
        });
        return OK;
    }

    int unsubscribe(long userId, int streamId, boolean screen) {
        return subs.remove((screen ? "screen:" : "video:") + userId + "-" + streamId) != null ? OK : NOT_EXIST;
    }

    private void deliver(Sub sub) {
        RtcPeer peer = channel.peers.get(sub.uid);
        if (peer == null || !(sub.screen ? peer.screen : peer.videoProfile >= 0)) {
            return;
        }
        int[] size = sub.screen ? SIZES[3] : SIZES[Math.min(peer.videoProfile, sub.profile)];
        sub.last = new VideoFrame(new I420BufferImpl(size[0], size[1]), 0, SystemClock.elapsedRealtimeNanos());
        sub.frames++;
        sub.bytes += size[0] * size[1] * 3L / 2;
        sub.sink.onFrame(sub.last);
        if (sub.first) {
            sub.first = false;
            if (sub.screen) {
                callback.onFirstScreenDataReceived(sub.uid);
                callback.onFirstScreenFrameRendered(sub.uid);
            } else if (!sub.viaManager) {
                callback.onFirstVideoDataReceived(sub.uid);
                callback.onFirstVideoFrameRendered(sub.uid);
            } else if (streamCallback != null) {
                streamCallback.onFirstVideoDataReceived(sub.uid, sub.streamId);
                streamCallback.onFirstVideoFrameRendered(sub.uid, sub.streamId);
            }
        }
    }

    /** The last frame of a local stream (user 0 or oneself) or of a subscribed peer stream. */
    VideoFrame lastFrame(long userId, int streamId) {
        if (userId == 0 || userId == uid) {
            Stream s = streams.get(streamId);
            return s == null ? null : s.last;
        }
        Sub sub = subs.get("video:" + userId + "-" + streamId);
        return sub == null ? null : sub.last;
    }

    /** Writes the frame's picture (its luma, as the stand-in has no colour) as JPEG or PNG. */
    static boolean writeSnapshot(VideoFrame frame, String path, int format, boolean mirror) {
        if (frame == null || format > 1) {
            return false;
        }
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        int w = i420.getWidth(), h = i420.getHeight();
        ByteBuffer y = i420.getDataY();
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int luma = y.get(row * i420.getStrideY() + col) & 0xff;
                pixels[row * w + (mirror ? w - 1 - col : col)] = 0xff000000 | luma * 0x010101;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    // Screen

    int startScreen() {
        if (!joined || screen != null) {
            return INVALID_STATE;
        }
        long observer = newId();
        SCREENS.put(observer, this);
        screen = new ScreenCapturer(observer);
        screen.setMaxCaptureSize(1920, 1080);
        screen.setCaptureFps(5);
        int code = screen.start();
        if (code != OK) {
            SCREENS.remove(observer);
            screen = null;
        }
        event(cb -> cb.onScreenStartResult(code));
        return code;
    }

    int stopScreen() {
        if (screen == null) {
            return INVALID_STATE;
        }
        int code = screen.stop();
        SCREENS.values().remove(this);
        screen = null;
        return code;
    }

    static void onScreenFrame(long observer, ByteBuffer[] planes) {
        NativeEngine engine = SCREENS.get(observer);
        if (engine != null) {
            engine.screenFrames++;
            for (ByteBuffer plane : planes) {
                engine.screenBytes += plane.remaining();
            }
        }
    }

    // Messages

    int publish(String topic, byte[] data) {
        if (!joined) {
            return INVALID_STATE;
        }
        for (RtcPeer peer : channel.peers.values()) {
            if (peer.topics.contains(topic)) {
                peer.messages.add(data);
            }
        }
        if (topics.contains(topic) && messages != null) {
            RtcMessageServiceImpl service = messages;
            main.post(() -> service.onTopicMessage(topic, uid, data));
        }
        return OK;
    }

    int send(long to, byte[] data) {
        if (!joined) {
            return INVALID_STATE;
        }
        RtcPeer peer = channel.peers.get(to);
        if (to == uid) {
            receive(uid, data);
        } else if (peer != null) {
            peer.messages.add(data);
        } else {
            return NOT_FOUND;
        }
        return OK;
    }

    int broadcast(byte[] data, boolean excludeSelf) {
        if (!joined) {
            return INVALID_STATE;
        }
        for (RtcPeer peer : channel.peers.values()) {
            peer.messages.add(data);
        }
        if (!excludeSelf) {
            receive(uid, data);
        }
        return OK;
    }

    void receive(long from, byte[] data) {
        RtcMessageServiceImpl service = messages;
        if (service != null) {
            main.post(() -> service.onUserMessage(from, data));
        }
    }

    int setProperty(String name, byte[] value) {
        if (!joined) {
            return INVALID_STATE;
        }
        RtcPropertyAction action = new RtcPropertyAction();
        action.propName = name;
        action.propValue = value;
        if (value == null) {
            if (channel.properties.remove(name) == null) {
                return NOT_EXIST;
            }
            action.actionType = ActionType.Remove;
        } else {
            action.actionType = channel.properties.put(name, value) == null ? ActionType.Add : ActionType.Update;
        }
        RtcMessageServiceImpl service = messages;
        if (service != null) {
            main.post(() -> service.onPropertyChanged(new RtcPropertyAction[] {action}));
        }
        return OK;
    }

    // Network

    /** The rating the current network type allows: none, other, mobile, Wi-Fi or Ethernet. */
    int rating() {
        return new int[] {0, 5, 4, 5, 3}[networkType];
    }

    int startNetworkTest(RtcNetworkMgrImpl observer) {
        if (networkTest != null) {
            return INVALID_STATE;
        }
        networkTest = observer;
        main.postDelayed(() -> {
            if (networkTest == observer) {
                networkTest = null;
                observer.onNetworkTestComplete(rating(), 0, 0, 0);
            }
        }, 1000);
        return OK;
    }

    // Media clock

    private void tick() {
        if (!ENGINES.containsKey(handle)) {
            return;
        }
        ticks++;
        for (Stream s : new ArrayList<>(streams.values())) {
            if ((s.video || s.preview) && s.device != null) {
                capture(s);
            }
        }
        if (joined) {
            new ArrayList<>(subs.values()).forEach(this::deliver);
        }
        audio();
        mixes.forEach((id, mix) -> {
            if (mix.running && !mix.paused && (mix.position += TICK_MS) >= mix.duration) {
                if (mix.cycles <= 0 || --mix.cycles > 0) {
                    mix.position = 0;
                } else {
                    finishMix(id, mix);
                }
            }
        });
        if (ticks % 10 == 0 && joined) {
            report();
        }
        main.postDelayed(this::tick, TICK_MS);
    }

    private void report() {
        callback.onNetworkQuality(uid, rating());
        if (statsObserver == null) {
            return;
        }
        if (audioOn) {
            stats("type", "audioSend", "bytesSent", audioBytesSent, "codecType", 5, "inputLevel", recordingLevel);
        }
        for (Stream s : streams.values()) {
            if (s.video) {
                stats("type", "videoSend", "streamId", s.id, "width", SIZES[s.profile][0], "height", SIZES[s.profile][1],
                        "framerate", s.frames, "bytesSent", s.bytes, "codecType", 1);
                s.frames = 0;
            }
        }
        if (screen != null) {
            stats("type", "screenSend", "framerate", screenFrames, "bytesSent", screenBytes, "codecType", 1);
            screenFrames = 0;
        }
        for (Sub sub : subs.values()) {
            int[] size = sub.last == null ? new int[2]
                    : new int[] {sub.last.getBuffer().getWidth(), sub.last.getBuffer().getHeight()};
            stats("type", sub.screen ? "screenRecv" : "videoRecv", "userId", sub.uid, "streamId", sub.streamId,
                    "width", size[0], "height", size[1], "framerate", sub.frames, "bytesReceived", sub.bytes, "codecType", 1);
            sub.frames = 0;
        }
        audioReceived.forEach((peer, bytes) -> stats("type", "audioRecv", "userId", peer, "bytesReceived", bytes, "codecType", 5));
        Runtime runtime = Runtime.getRuntime();
        stats("type", "system", "memoryUsage", (runtime.totalMemory() - runtime.freeMemory()) >> 20,
                "totalPhysMemory", runtime.maxMemory() >> 20);
    }

    private void stats(Object... fields) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
            statsObserver.onMediaStats(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
