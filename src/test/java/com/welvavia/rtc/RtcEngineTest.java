/*
 * Drives the RTC engine through its public API, with other channel members joining through RtcPeer
 * and timed work run by advancing the main looper. A proxy turns each callback into a string in
 * events, so tests compare what happened as text; this covers the engine, mixer, stream manager
 * and message service callbacks. Each test gets a new engine built from config() and destroys it,
 * along with resetting NativeEngine, afterwards, so no channel or engine carries over. Video
 * output is checked through Frames, a render that keeps what it is given. A few tests drive the
 * capture frame observer and screen capturer directly.
 */
package com.welvavia.rtc;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static com.welvavia.rtc.api.Constants.QResult.Failed;
import static com.welvavia.rtc.api.Constants.QResult.InvalidArgs;
import static com.welvavia.rtc.api.Constants.QResult.InvalidState;
import static com.welvavia.rtc.api.Constants.QResult.NotExist;
import static com.welvavia.rtc.api.Constants.QResult.NotFound;
import static com.welvavia.rtc.api.Constants.QResult.NotImplemented;
import static com.welvavia.rtc.api.Constants.QResult.OK;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.Constants.MediaProcessorType;
import com.welvavia.rtc.api.Constants.PanoOptionType;
import com.welvavia.rtc.api.Constants.VideoProfileType;
import com.welvavia.rtc.api.IVideoRender;
import com.welvavia.rtc.api.RtcAudioDataFormat;
import com.welvavia.rtc.api.RtcAudioExProcessor;
import com.welvavia.rtc.api.RtcAudioMixingConfig;
import com.welvavia.rtc.api.RtcAudioMixingMgr;
import com.welvavia.rtc.api.RtcChannelConfig;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcEngineCallback;
import com.welvavia.rtc.api.RtcEngineConfig;
import com.welvavia.rtc.api.RtcExternalAudioPlayer;
import com.welvavia.rtc.api.RtcMediaStatsObserver;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.RtcNetworkManager;
import com.welvavia.rtc.api.RtcSnapshotVideoOption;
import com.welvavia.rtc.api.RtcVideoDeviceManager;
import com.welvavia.rtc.api.RtcVideoStreamManager;
import com.welvavia.rtc.api.RtcVideoTextureFilter;
import com.welvavia.rtc.api.RtcVideoTextureFilterConfig;
import com.welvavia.rtc.api.model.BuiltinTransformParams;
import com.welvavia.rtc.api.model.RtcAudioLevel;
import com.welvavia.rtc.api.model.RtcAudioProfile;
import com.welvavia.rtc.api.model.RtcPropertyAction;
import com.welvavia.rtc.api.model.VideoBrightnessParams;
import com.welvavia.rtc.api.model.stats.RtcAudioSendStats;
import com.welvavia.rtc.api.model.stats.RtcVideoRecvStats;
import com.welvavia.rtc.api.model.stats.RtcVideoSendStats;
import com.welvavia.rtc.video.CocoCaptureFrameObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import standin.rtc.NativeEngine;
import standin.rtc.RtcPeer;
import video.pano.TextureBufferImpl;
import video.pano.VideoFrame;
import video.pano.rtc.impl.screen.PanoScreenCaptureAssistantActivity;
import video.pano.rtc.impl.screen.ScreenCapturer;

@RunWith(RobolectricTestRunner.class)
public class RtcEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recorded callback calls in arrival order, such as "onChannelJoinConfirm[OK]".
     */
    private final List<String> events = new ArrayList<>();
    private RtcEngine engine;

    @Before
    public void createEngine() throws Exception {
        // Each test begins with a fresh engine. create returns the engine, or null when the config
        // is refused, as the first test shows.
        engine = RtcEngine.create(config());
    }

    @After
    public void destroyEngine() {
        // Destroying the engine and resetting NativeEngine after each test keeps channels and
        // native state away from the next test.
        RtcEngine.destroy();
        NativeEngine.reset();
    }

    /**
     * A config that create accepts, with context, a non-empty app id and the recording callback.
     * Tests change a single field of it to check refusals.
     */
    private RtcEngineConfig config() {
        RtcEngineConfig config = new RtcEngineConfig();
        config.context = app;
        config.appId = "app-1";
        config.callback = recorder(RtcEngineCallback.class);
        return config;
    }

    /** A callback that writes each call into events, e.g. "onUserJoinIndication[7, bob]". */
    private <T> T recorder(Class<T> type) {
        // The handler returns null for every call, so the proxy suits interfaces whose methods
        // return void or an object. args is null for methods without parameters, which then record
        // only their name.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            events.add(method.getName() + (args == null ? "" : text(args)));
            return null;
        }));
    }

    /**
     * Byte arrays are read as UTF-8 so message payloads show as text, and arrays recurse into list
     * form. Property actions show as type, name and value: args [7, "bob"] give "[7, bob]", and an
     * Add of mode with "quiet" bytes gives "Add mode=quiet".
     */
    private static String text(Object value) {
        if (value instanceof byte[]) {
            return new String((byte[]) value, UTF_8);
        }
        if (value instanceof Object[]) {
            return Arrays.stream((Object[]) value).map(RtcEngineTest::text).collect(Collectors.toList()).toString();
        }
        if (value instanceof RtcPropertyAction) {
            RtcPropertyAction action = (RtcPropertyAction) value;
            return action.actionType + " " + action.propName + "=" + text(action.propValue);
        }
        return String.valueOf(value);
    }

    /**
     * Runs main-looper tasks due within the next ms milliseconds of fake time; idle(0) runs only
     * those already due.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    /**
     * The join confirm arrives through the main looper, so the helper idles once after the call
     * returns OK.
     */
    private void join(String channel, long uid, RtcChannelConfig config) {
        assertEquals(OK, engine.joinChannel("token", channel, uid, config));
        idle(0);
    }

    /**
     * Checks membership only, in any order and among other events, unlike the exact list
     * comparisons elsewhere.
     */
    private void assertEvents(String... expected) {
        for (String event : expected) {
            assertTrue(event + " not in " + events, events.contains(event));
        }
    }

    /** A render that keeps the frames it is given. */
    static class Frames implements IVideoRender {
        /**
         * Frames in arrival order. last() fails on an empty list, so tests idle before reading it.
         */
        final List<VideoFrame> frames = new ArrayList<>();

        VideoFrame last() {
            return frames.get(frames.size() - 1);
        }

        /**
         * Gives width x height @ rotation, e.g. "640x360@0 OES 12". Texture buffers also get their
         * type and id; other buffers get the size part only.
         */
        String lastKind() {
            VideoFrame.Buffer buffer = last().getBuffer();
            String size = buffer.getWidth() + "x" + buffer.getHeight() + "@" + last().getRotation();
            return buffer instanceof VideoFrame.TextureBuffer
                    ? size + " " + ((VideoFrame.TextureBuffer) buffer).getType() + " " + ((VideoFrame.TextureBuffer) buffer).getTextureId()
                    : size;
        }

        @Override public void onFrame(VideoFrame frame) { frames.add(frame); }
        @Override public void setMovingDistance(int dx, int dy) {}
        @Override public void setScalingRatioWithFocus(float ratio, int x, int y) {}
        @Override public void setScalingRatio(ScalingRatio ratio) {}
        @Override public void setScalingType(ScalingType type) {}
        @Override public ScalingType getScalingType() { return ScalingType.SCALE_ASPECT_FIT; }
        @Override public void setMirror(boolean mirror) {}
        @Override public boolean getMirror() { return false; }
    }

    @Test
    public void engineIsCreatedReinitialisedAndDestroyed() throws Exception {
        assertSame(engine, RtcEngine.getInstance());
        // checkPermission lists the permissions not yet granted, in this order, and returns an
        // empty list once both are granted.
        assertEquals(Arrays.asList(CAMERA, RECORD_AUDIO), RtcEngine.checkPermission(app));
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        assertTrue(RtcEngine.checkPermission(app).isEmpty());

        // Another AEC type needs a new native engine under the same engine object.
        long handle = engine.getNativeHandle();
        RtcEngineConfig software = config();
        // Only the AEC type differs from the first config.
        software.audioAecType = Constants.AudioAecType.Software;
        assertSame(engine, RtcEngine.create(software));
        assertNotEquals(handle, engine.getNativeHandle());
        // Re-creating keeps a single connectivity receiver registered.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        join("room", 1, new RtcChannelConfig());
        assertEvents("onChannelJoinConfirm[OK]");

        RtcEngineConfig noAppId = config();
        noAppId.appId = "";
        // An empty app id makes create return null and leaves the existing engine in place.
        assertNull(RtcEngine.create(noAppId));
        assertSame(engine, RtcEngine.getInstance());

        RtcEngine.destroy();
        assertEquals(0, engine.getNativeHandle());
        // After destroy, getInstance throws. A second destroy is accepted, and a config lacking
        // context and app id is refused with null.
        assertThrows(IllegalStateException.class, RtcEngine::getInstance);
        RtcEngine.destroy();
        assertNull(RtcEngine.create(new RtcEngineConfig()));
    }

    @Test
    public void joinAndLeaveTellOfTheOtherUsers() {
        // Bob is already in the room and is still reported to this join. Carol joins after, and
        // bob's leave comes with reason Normal.
        RtcPeer bob = RtcPeer.join("room", 7, "bob");
        join("room", 1, new RtcChannelConfig());
        RtcPeer.join("room", 8, "carol");
        bob.leave();
        idle(0);
        assertEquals(Arrays.asList("onChannelJoinConfirm[OK]", "onUserJoinIndication[7, bob]",
                "onUserJoinIndication[8, carol]", "onUserLeaveIndication[7, Normal]"), events);

        // After leaving, the engine can join another channel with the same user id.
        assertEquals(OK, engine.leaveChannel());
        join("other", 1, new RtcChannelConfig());
        assertEquals("onChannelJoinConfirm[OK]", events.get(events.size() - 1));
    }

    @Test
    public void joinMistakesAreRefused() {
        RtcChannelConfig config = new RtcChannelConfig();
        // An empty token or channel name is refused before any join starts, and so is a user name
        // holding a slash or backslash.
        assertEquals(InvalidArgs, engine.joinChannel("", "room", 1, config));
        assertEquals(InvalidArgs, engine.joinChannel("token", "", 1, config));
        config.userName = "a/b";
        assertEquals(InvalidArgs, engine.joinChannel("token", "room", 1, config));
        config.userName = "a\\b";
        assertEquals(InvalidArgs, engine.joinChannel("token", "room", 1, config));
        config.userName = "ann";

        // A user id already in the channel is refused by the confirm; the engine may try again.
        RtcPeer.join("room", 5, "bob");
        join("room", 5, config);
        assertEquals(Arrays.asList("onChannelJoinConfirm[UserDuplicate]"), events);
        // The padded name is taken as "room", since bob, who is in "room", is reported to this
        // join.
        join(" room ", 6, config);
        assertEvents("onChannelJoinConfirm[OK]", "onUserJoinIndication[5, bob]");
        // A second join while already in a channel is refused with InvalidState.
        assertEquals(InvalidState, engine.joinChannel("token", "room", 6, config));
    }

    @Test
    public void localAudioReachesPeersAndRemoteAudioIsSubscribed() {
        RtcPeer bob = RtcPeer.join("room", 7, "bob").startAudio();
        RtcChannelConfig config = new RtcChannelConfig();
        // With subscribe-all off, remote audio flows only after an explicit subscribe. An unknown
        // user id still returns OK and reports UserNotFound through the callback.
        config.subscribeAudioAll = false;
        join("room", 1, config);
        assertEquals(OK, engine.startAudio());
        assertEquals(OK, engine.subscribeAudio(7));
        assertEquals(OK, engine.subscribeAudio(99));
        idle(100);
        assertEvents("onUserAudioStart[7]", "onAudioStartResult[OK]", "onUserAudioSubscribe[7, Success]",
                "onUserAudioSubscribe[99, UserNotFound]", "onFirstAudioDataReceived[7]");
        assertTrue(bob.receivedAudio().length > 0);

        assertEquals(OK, engine.muteAudio());
        // Once muted, bob's received byte count stays the same over 300 ms.
        int heard = bob.receivedAudio().length;
        idle(300);
        assertEquals(heard, bob.receivedAudio().length);
    }

    @Test
    public void audioDevicesRouteAndReportLevels() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        RtcPeer bob = RtcPeer.join("room", 7, "bob").startAudio();
        // Device selection is turned on before the join. Joining sets the audio mode to
        // in-communication, and leaving restores normal mode.
        engine.getAudioDeviceManager().enablePlayoutDeviceSelection(true);
        join("room", 1, new RtcChannelConfig());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        assertEquals(OK, engine.setLoudspeakerStatus(false));
        assertFalse(engine.isLoudspeakerOn());
        assertFalse(audio.isSpeakerphoneOn());
        engine.setLoudspeakerStatus(true);
        assertTrue(audio.isSpeakerphoneOn());
        // Choosing the earpiece as playout device turns the loudspeaker off.
        engine.getAudioDeviceManager().setPlayoutDevice(Constants.AudioDevice.Earpiece);
        assertFalse(engine.isLoudspeakerOn());

        assertEquals(OK, engine.setRecordDeviceVolume(128));
        assertEquals(128, engine.getRecordDeviceVolume());
        // 300 is outside the accepted playout volume range, while 128 is accepted for recording
        // and read back unchanged.
        assertEquals(InvalidArgs, engine.setPlayoutDeviceVolume(300));

        List<RtcAudioLevel> levels = new ArrayList<>();
        assertEquals(OK, engine.setAudioIndication(levels::add));
        bob.sendAudio(new byte[] {0, 0x40, 0, 0x40});
        idle(100);
        assertEquals(127, engine.getPlayoutLevel());
        assertEquals(7, levels.get(0).userId);
        assertTrue(levels.get(0).active);
        // With the indication removed, bob's further audio adds no level, so only the first one
        // stays.
        assertEquals(OK, engine.setAudioIndication(null));
        idle(100);
        assertEquals(1, levels.size());

        engine.leaveChannel();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void audioEffectsAndOptionsCheckTheirValues() {
        assertEquals(OK, engine.setAudioEqualization(Constants.AudioEqualizationMode.Bass));
        assertEquals(OK, engine.setAudioReverb(Constants.AudioReverbMode.VocalI));
        assertEquals(OK, engine.setAudioEarMonitoring(true));
        assertEquals(OK, engine.setOption(PanoOptionType.EnablePanoAudioProfile, new RtcAudioProfile()));
        assertEquals(OK, engine.setOption(PanoOptionType.AudioNoiseSuppressionLevel,
                Constants.AudioNoiseSuppressionLevelOption.Low));
        assertEquals(OK, engine.setOption(PanoOptionType.EnableCpuAdaption, true));
        assertEquals(OK, engine.setOption(PanoOptionType.EnableCpuAdaption, 1));

        // Each option checks the type of its value: noise suppression takes its enum, not an int,
        // and the audio profile takes an RtcAudioProfile, not a boolean. CPU adaption takes a
        // boolean or an int, but a string gives NotImplemented rather than InvalidArgs.
        assertEquals(InvalidArgs, engine.setOption(PanoOptionType.AudioNoiseSuppressionLevel, 2));
        assertEquals(InvalidArgs, engine.setOption(PanoOptionType.AudioVoiceChangerMode, "Male"));
        assertEquals(InvalidArgs, engine.setOption(PanoOptionType.ScreenOptimization, 1));
        assertEquals(InvalidArgs, engine.setOption(PanoOptionType.EnablePanoAudioProfile, true));
        assertEquals(NotImplemented, engine.setOption(PanoOptionType.EnableCpuAdaption, "on"));
    }

    @Test
    public void audioProcessorsAndExternalAudioCarryTheData() {
        RtcPeer bob = RtcPeer.join("room", 7, "bob").startAudio();
        join("room", 1, new RtcChannelConfig());
        engine.startAudio();
        // Writes 1 into every byte of the captured buffer by absolute index, which leaves the
        // buffer's position unchanged.
        RtcAudioExProcessor ones = (buffer, size, nts, format) -> {
            for (int i = 0; i < size; i++) {
                buffer.put(i, (byte) 1);
            }
            return 0;
        };
        assertEquals(OK, engine.setMediaProcessor(MediaProcessorType.AudioCaptureExProcessor, ones, null));
        idle(100);
        byte[] heard = bob.receivedAudio();
        // Bob's last received byte is a 1, so captured audio passes through the processor before
        // it is sent.
        assertEquals(1, heard[heard.length - 1]);
        // Null removes the processor; an object that is not a processor is refused with Failed.
        assertEquals(OK, engine.setMediaProcessor(MediaProcessorType.AudioCaptureExProcessor, null, null));
        assertEquals(Failed, engine.setMediaProcessor(MediaProcessorType.AudioRenderExProcessor, "processor", null));

        RtcAudioDataFormat format = new RtcAudioDataFormat();
        assertEquals(OK, engine.getExternalAudioRecorder().setEnableStatus(true, 0, 0));
        assertEquals(OK, engine.getExternalAudioRecorder().pushData("pcm!".getBytes(UTF_8), format));
        idle(100);
        heard = bob.receivedAudio();
        // Pushed PCM is sent as is: its four bytes are the last four bob received.
        assertEquals("pcm!", new String(heard, heard.length - 4, 4, UTF_8));

        RtcExternalAudioPlayer player = engine.getExternalAudioPlayer();
        assertEquals(OK, player.setEnableStatus(true, 0, 0));
        bob.sendAudio(new byte[] {5, 0, 6, 0});
        idle(100);
        byte[] pulled = new byte[6];
        assertEquals(OK, player.pullData(pulled, format));
        // Pulling six bytes when bob sent four gives those four, then zeros.
        assertArrayEquals(new byte[] {5, 0, 6, 0, 0, 0}, pulled);
    }

    @Test
    public void audioMixingReportsItsStates() throws Exception {
        File music = new File(app.getCacheDir(), "music.pcm");
        try (FileOutputStream out = new FileOutputStream(music)) {
            out.write(new byte[16000]);
        }
        RtcAudioMixingMgr mixer = engine.getAudioMixingMgr();
        mixer.setCallback(recorder(RtcAudioMixingMgr.Callback.class));
        assertEquals(NotExist, mixer.createAudioMixingTask(1, new File(app.getCacheDir(), "none.pcm").getPath()));
        assertEquals(OK, mixer.createAudioMixingTask(1, music.getPath()));
        // 16000 bytes of PCM are reported as 500 ms, that is 32 bytes per millisecond.
        assertEquals(500, mixer.getAudioMixingDuration(1));

        RtcAudioMixingConfig config = new RtcAudioMixingConfig();
        config.cycle = 2;
        assertEquals(OK, mixer.startAudioMixingTask(1, config));
        idle(300);
        assertEquals(300, mixer.getCurrentAudioMixingTimestamp(1));
        mixer.pauseAudioMixing(1);
        idle(300);
        assertEquals(300, mixer.getCurrentAudioMixingTimestamp(1));
        mixer.resumeAudioMixing(1);
        // At 300 ms, seeking to 400 and playing 100 ms more reaches 500, the end of the file. With
        // cycle 2 the timestamp wraps to 0 and nothing beyond Started has been reported.
        assertEquals(OK, mixer.seekAudioMixing(1, 400));
        idle(100);
        assertEquals(0, mixer.getCurrentAudioMixingTimestamp(1));
        assertEquals(Arrays.asList("onAudioMixingStateChanged[1, Started]"), events);
        // The second 500 ms pass ends the task and reports Finished.
        idle(500);
        assertEquals(Arrays.asList("onAudioMixingStateChanged[1, Started]", "onAudioMixingStateChanged[1, Finished]"), events);
        assertEquals(OK, mixer.destroyAudioMixingTask(1));
    }

    @Test
    public void cameraVideoGoesThroughTheEffects() {
        RtcPeer.join("room", 7, "bob").startVideo(VideoProfileType.Low);
        join("room", 1, new RtcChannelConfig());
        Frames local = new Frames();
        Frames remote = new Frames();
        engine.setLocalVideoRender(local);
        assertEquals(OK, engine.startVideo(VideoProfileType.Standard, true));
        idle(100);
        assertEvents("onVideoStartResult[OK]", "onUserVideoStart[7, Low]");
        int camera = ((VideoFrame.TextureBuffer) local.last().getBuffer()).getTextureId();
        // Standard gives 640x360 camera frames as an OES texture, reaching the local render as
        // captured.
        assertEquals("640x360@0 OES " + camera, local.lastKind());

        assertEquals(OK, engine.setFaceBeautify(true));
        // Turning beautify on a second time fails.
        assertEquals(Failed, engine.setFaceBeautify(true));
        assertEquals(OK, engine.switchCamera());
        idle(100);
        // With beautify on, frames reach the render as an RGB texture.
        assertTrue(local.lastKind(), local.lastKind().startsWith("640x360@0 RGB "));
        engine.setFaceBeautify(false);

        // Brightness on then off leaves the OES texture free for an external filter.
        VideoBrightnessParams brightness = new VideoBrightnessParams();
        brightness.enable = true;
        assertEquals(OK, engine.setOption(PanoOptionType.VideoBrightnessAdjuster, brightness));
        brightness.enable = false;
        assertEquals(OK, engine.setOption(PanoOptionType.VideoBrightnessAdjuster, brightness));
        List<String> filtered = new ArrayList<>();
        RtcVideoTextureFilter filter = new RtcVideoTextureFilter() {
            @Override
            public int onVideoFrame(int textureId, int width, int height, int rotation, byte[] srcYuv) {
                filtered.add(textureId + " " + width + "x" + height);
                return 4242;
            }

            @Override
            public void releaseOnGlThread() {
            }
        };
        assertEquals(OK, engine.setMediaProcessor(MediaProcessorType.VideoTexturePreprocessor, filter,
                new RtcVideoTextureFilterConfig()));
        idle(100);
        // The id the filter returns becomes the texture of the frame passed on, and the filter saw
        // the full 640x360 size.
        assertEquals("640x360@0 RGB 4242", local.lastKind());
        assertTrue(filtered.get(0).endsWith(" 640x360"));
        // Face beautify cannot be turned on while an external filter is set.
        assertEquals(InvalidState, engine.setFaceBeautify(true));

        // A filter that asks for the YUV gets the whole I420 copy of each frame.
        RtcVideoTextureFilterConfig withYuv = new RtcVideoTextureFilterConfig();
        withYuv.withYuv = true;
        List<Integer> yuvSizes = new ArrayList<>();
        assertEquals(OK, engine.setMediaProcessor(MediaProcessorType.VideoTexturePreprocessor, new RtcVideoTextureFilter() {
            @Override
            public int onVideoFrame(int textureId, int width, int height, int rotation, byte[] srcYuv) {
                yuvSizes.add(srcYuv.length);
                return -1;
            }

            @Override
            public void releaseOnGlThread() {
            }
        }, withYuv));
        idle(100);
        // I420 holds a full-size Y plane and two quarter-size chroma planes: 640 × 360 × 3 / 2 =
        // 345600 bytes.
        assertEquals(Integer.valueOf(640 * 360 * 3 / 2), yuvSizes.get(0));

        engine.setRemoteVideoRender(7, remote);
        // Bob sends Low, so asking for HD720P still yields his 320x180 frames.
        assertEquals(OK, engine.subscribeVideo(7, VideoProfileType.HD720P));
        idle(200);
        assertEvents("onUserVideoSubscribe[7, Success]", "onFirstVideoDataReceived[7]", "onFirstVideoFrameRendered[7]");
        assertEquals("320x180@0", remote.lastKind());
        assertEquals(OK, engine.unsubscribeVideo(7));
        int received = remote.frames.size();
        engine.stopVideo();
        int sent = local.frames.size();
        idle(300);
        // After unsubscribe and stopVideo, neither render gets any more frames.
        assertEquals(received, remote.frames.size());
        assertEquals(sent, local.frames.size());
    }

    @Test
    public void snapshotsWriteThePictureOrFail() {
        join("room", 1, new RtcChannelConfig());
        engine.setLocalVideoRender(new Frames());
        engine.startVideo(VideoProfileType.Standard, true);
        idle(100);
        String path = new File(app.getCacheDir(), "me.png").getPath();
        RtcSnapshotVideoOption option = new RtcSnapshotVideoOption();
        option.format = Constants.ImageFileFormat.PNG;
        assertEquals(OK, engine.snapshotVideo(path, 0, option));
        // Both calls are accepted, but only index 0 completes with true; its file is a
        // 640-pixel-wide PNG, while index 9 completes with false.
        assertEquals(OK, engine.snapshotVideo(path + ".x", 9, option));
        idle(0);
        assertEvents("onVideoSnapshotCompleted[true, 0, " + path + "]", "onVideoSnapshotCompleted[false, 9, " + path + ".x]");
        assertEquals(640, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void screenIsSharedAfterConsentAndReceivedFromPeers() {
        RtcPeer.join("room", 7, "bob").startScreen();
        join("room", 1, new RtcChannelConfig());
        List<RtcVideoSendStats> sent = new ArrayList<>();
        // Keeps only the screen send stats, to see that shared screen data goes out.
        engine.setMediaStatsObserver((RtcMediaStatsObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RtcMediaStatsObserver.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onScreenSendStats")) {
                        sent.add((RtcVideoSendStats) args[0]);
                    }
                    return null;
                }));

        assertEquals(OK, engine.startScreen());
        // startScreen opens the assistant activity, which asks for consent through a start for
        // result; the test answers that request by hand.
        Intent launch = shadowOf(app).getNextStartedActivity();
        Activity assistant = Robolectric.buildActivity(PanoScreenCaptureAssistantActivity.class, launch).create().get();
        ShadowActivity.IntentForResult consent = shadowOf(assistant).getNextStartedActivityForResult();
        shadowOf(assistant).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        idle(1000);
        assertEvents("onScreenStartResult[OK]");
        assertTrue(sent.get(0).bytesSent > 0);
        assertEquals(OK, engine.stopScreen());

        // Subscribing to bob's screen is refused until a render for it is set.
        assertEquals(InvalidState, engine.subscribeScreen(7));
        Frames screen = new Frames();
        engine.setRemoteScreenRender(7, screen);
        assertEquals(OK, engine.subscribeScreen(7));
        idle(100);
        assertEvents("onUserScreenStart[7]", "onUserScreenSubscribe[7, Success]", "onFirstScreenDataReceived[7]");
        assertEquals("1280x720@0", screen.lastKind());

        engine.startScreen();
        assistant = Robolectric.buildActivity(PanoScreenCaptureAssistantActivity.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        shadowOf(assistant).receiveResult(shadowOf(assistant).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEvents("onScreenStartResult[AuthFailed]");

        // A consent screen that cannot be started counts as a refusal.
        events.clear();
        engine.startScreen();
        launch = shadowOf(app).getNextStartedActivity();
        // From here on, starting an activity that cannot be resolved throws, so the assistant's
        // consent request fails.
        shadowOf(app).checkActivities(true);
        Robolectric.buildActivity(PanoScreenCaptureAssistantActivity.class, launch).create();
        assertEquals(Arrays.asList("onScreenStartResult[AuthFailed]"), events);
    }

    /** Counts, by capturer, the screen frames that reach the native side. */
    @Implements(ScreenCapturer.class)
    public static class ScreenFrames {
        /**
         * Static, so the list is shared by every capturer in the test and is cleared by the test
         * before counting.
         */
        static final List<Long> frames = new ArrayList<>();

        @Implementation
        protected static void nativeOnFrameCaptured(long observer, ByteBuffer[] data, ScreenCapturer.ImageFormat format,
                                                    long timestampNs) {
            // Records the observer handle of each captured frame instead of passing the frame on.
            frames.add(observer);
        }
    }

    @Test
    @Config(shadows = ScreenFrames.class)
    public void screenCaptureStartedWhilePausedReplacesTheOldCapture() {
        ScreenCapturer.screenCaptureIntent = new Intent();
        ScreenCapturer capturer = new ScreenCapturer(5);
        capturer.setMaxCaptureSize(1280, 720);
        capturer.setCaptureFps(5);
        assertEquals(0, capturer.start());
        idle(1000);
        // Frames from one second of a single running capture.
        int once = ScreenFrames.frames.size();
        assertEquals(0, capturer.pause());
        // Starting again while paused replaces the old capture rather than adding a second. One
        // second after the restart gives as many frames as the first second did.
        assertEquals(0, capturer.start());
        ScreenFrames.frames.clear();
        idle(1000);
        assertEquals(once, ScreenFrames.frames.size());
        assertEquals(0, capturer.stop());
    }

    @Test
    public void streamManagerRunsExtraCameraStreams() {
        RtcPeer.join("room", 7, "bob").startVideo(VideoProfileType.Standard);
        join("room", 1, new RtcChannelConfig());
        RtcVideoStreamManager streams = engine.getVideoStreamManager();
        assertEquals(OK, streams.setCallback(recorder(RtcVideoStreamManager.Callback.class)));
        String back = engine.getVideoDeviceManager().getCaptureDeviceList()[0].deviceId;
        // A device id not in the list gives a negative stream id.
        assertTrue(streams.createVideoStream("Camera 9, Facing up") < 0);
        int id = streams.createVideoStream(back);
        assertEquals(back, streams.getCaptureDevice(id));
        Frames local = new Frames();
        Frames remote = new Frames();
        streams.setLocalVideoRender(id, local);
        assertEquals(OK, streams.startVideo(id, VideoProfileType.Low));
        streams.setRemoteVideoRender(7, 0, remote);
        assertEquals(OK, streams.subscribeVideo(7, 0, VideoProfileType.Standard));
        idle(100);
        assertEvents("onVideoStartResult[" + id + ", OK]", "onUserVideoSubscribe[7, 0, Success]",
                "onFirstVideoDataReceived[7, 0]");
        // The extra stream sends the back camera at Low, 320x180, as an OES texture. Bob's stream
        // 0 arrives at Standard, 640x360.
        assertTrue(local.lastKind(), local.lastKind().startsWith("320x180@0 OES"));
        assertEquals("640x360@0", remote.lastKind());

        String path = new File(app.getCacheDir(), "bob.jpg").getPath();
        assertEquals(OK, streams.snapshotVideo(7, 0, path, new RtcSnapshotVideoOption()));
        idle(0);
        assertEvents("onVideoSnapshotCompleted[7, 0, true, " + path + "]");
        assertEquals(OK, streams.stopVideo(id));
        assertEquals(OK, streams.destroyVideoStream(id));
        // setOption on a destroyed stream returns NotExist.
        assertEquals(NotExist, streams.setOption(id, PanoOptionType.PanoOptionBuiltinTransform, null));
    }

    @Test
    public void streamFilterStaysOnWhileAnotherEffectNeedsIt() {
        join("room", 1, new RtcChannelConfig());
        RtcVideoStreamManager streams = engine.getVideoStreamManager();
        int id = streams.createVideoStream(engine.getVideoDeviceManager().getCaptureDeviceList()[0].deviceId);
        Frames local = new Frames();
        streams.setLocalVideoRender(id, local);
        streams.startVideo(id, VideoProfileType.Low);
        VideoBrightnessParams brightness = new VideoBrightnessParams();
        brightness.enable = true;
        BuiltinTransformParams transform = new BuiltinTransformParams();
        transform.enable = true;
        assertEquals(OK, streams.setOption(id, PanoOptionType.VideoBrightnessAdjuster, brightness));
        assertEquals(OK, streams.setOption(id, PanoOptionType.PanoOptionBuiltinTransform, transform));

        // The transform goes off; brightness still draws the frames.
        transform.enable = false;
        assertEquals(OK, streams.setOption(id, PanoOptionType.PanoOptionBuiltinTransform, transform));
        idle(100);
        // An RGB texture shows the frames still pass through the drawing filter; plain camera
        // frames arrive as OES.
        assertTrue(local.lastKind(), local.lastKind().startsWith("320x180@0 RGB "));

        // Brightness goes off; the transform, on again, still draws them.
        transform.enable = true;
        assertEquals(OK, streams.setOption(id, PanoOptionType.PanoOptionBuiltinTransform, transform));
        brightness.enable = false;
        assertEquals(OK, streams.setOption(id, PanoOptionType.VideoBrightnessAdjuster, brightness));
        idle(100);
        assertTrue(local.lastKind(), local.lastKind().startsWith("320x180@0 RGB "));
    }

    private static VideoFrame cameraFrame() {
        // A 640x360 OES camera texture with id 1 and an identity transform.
        return new VideoFrame(new TextureBufferImpl(640, 360, VideoFrame.TextureBuffer.Type.OES, 1, new Matrix()), 0, 0);
    }

    /** Sends one camera frame through a 2D external filter, releases the observer and waits for its teardown. */
    private static int textureSeenBeforeRelease(CocoCaptureFrameObserver observer) throws InterruptedException {
        // One-element arrays let the anonymous filter hand back the texture id and the GL thread
        // it ran on.
        int[] seen = new int[1];
        Thread[] glThread = new Thread[1];
        observer.setExternalFilter(new RtcVideoTextureFilter() {
            @Override
            public int onVideoFrame(int textureId, int width, int height, int rotation, byte[] srcYuv) {
                seen[0] = textureId;
                glThread[0] = Thread.currentThread();
                return -1;
            }

            @Override
            public void releaseOnGlThread() {
            }
        }, Constants.TextureType.Texture2D, false);
        observer.onVideoFrameFilter(cameraFrame());
        observer.release();
        // Waits up to two seconds for the released GL thread to end, so the next call meets a
        // torn-down observer.
        glThread[0].join(2000);
        return seen[0];
    }

    @Test
    public void releasedCaptureFilterMakesItsPassesAfresh() throws Exception {
        CocoCaptureFrameObserver observer = new CocoCaptureFrameObserver(null);
        observer.enableInternalFilter(true);
        observer.setDoBuiltinTransform(true);
        int transformed = textureSeenBeforeRelease(observer);
        // After a release the passes are built again, so the texture handed to the filter differs
        // from the one before.
        assertNotEquals(transformed, textureSeenBeforeRelease(observer));

        // Without the internal filter, the camera texture is first drawn to a 2D one.
        observer.enableInternalFilter(false);
        // Here too the texture seen differs across a release, so the 2D target is also made
        // afresh.
        int converted = textureSeenBeforeRelease(observer);
        assertNotEquals(converted, textureSeenBeforeRelease(observer));
    }

    @Test
    public void frameBeforeTheTeardownOfAReleasedFilterKeepsItsNewThread() throws Exception {
        CocoCaptureFrameObserver observer = new CocoCaptureFrameObserver(null);
        // Holds the teardown of the released filter until the frame sent after the release has
        // been handled.
        CountDownLatch frameSent = new CountDownLatch(1);
        Thread[] glThread = new Thread[1];
        observer.setExternalFilter(new RtcVideoTextureFilter() {
            @Override
            public int onVideoFrame(int textureId, int width, int height, int rotation, byte[] srcYuv) {
                if (glThread[0] == null) {
                    // Keeps only the first GL thread, the one the release tears down.
                    glThread[0] = Thread.currentThread();
                }
                return -1;
            }

            @Override
            public void releaseOnGlThread() {
                // The teardown goes on only after the next frame has started a new GL thread.
                try {
                    frameSent.await(5, SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, Constants.TextureType.Texture2D, false);
        observer.onVideoFrameFilter(cameraFrame());
        observer.release();
        // This frame arrives after the release but while the teardown is still held, so it has to
        // run on a new GL thread.
        observer.onVideoFrameFilter(cameraFrame());
        frameSent.countDown();
        glThread[0].join(2000);

        observer.enableInternalFilter(true);
        // A daemon thread, so a frame stuck waiting cannot keep the test JVM alive.
        Thread next = new Thread(() -> observer.onVideoFrameFilter(cameraFrame()));
        next.setDaemon(true);
        next.start();
        next.join(2000);
        // After two seconds, neither the third frame's thread nor the released GL thread may still
        // be running.
        assertFalse("the next frame waits on a quit GL thread", next.isAlive());
        assertFalse("the released GL thread still runs", glThread[0].isAlive());
    }

    @Test
    public void videoDevicesAreListedAndTurned() {
        RtcVideoDeviceManager devices = engine.getVideoDeviceManager();
        assertEquals("[Camera 0, Facing back, Camera 1, Facing front]", Arrays.stream(devices.getCaptureDeviceList())
                .map(device -> device.deviceName).collect(Collectors.toList()).toString());
        assertEquals(InvalidArgs, devices.setDeviceOrientation("Camera 5, Facing front", 90));
        // Only listed device names are accepted.
        assertEquals(OK, devices.setDeviceOrientation("Camera 1, Facing front", 90));

        join("room", 1, new RtcChannelConfig());
        Frames local = new Frames();
        engine.setLocalVideoRender(local);
        engine.startVideo(VideoProfileType.Lowest, true);
        idle(100);
        // Lowest gives 160x90 frames, and the 90-degree orientation set for the front camera shows
        // in their rotation. Setting null resets it to 0.
        assertTrue(local.lastKind().startsWith("160x90@90 "));
        devices.setDeviceOrientation("Camera 1, Facing front", null);
        idle(100);
        assertTrue(local.lastKind().startsWith("160x90@0 "));
    }

    @Test
    public void mediaStatsReachTheObserver() {
        RtcPeer.join("room", 7, "bob").startAudio().startVideo(VideoProfileType.Standard);
        join("room", 1, new RtcChannelConfig());
        List<Object> stats = new ArrayList<>();
        engine.setMediaStatsObserver((RtcMediaStatsObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RtcMediaStatsObserver.class}, (proxy, method, args) -> stats.add(args[0]) ? null : null));
        engine.startAudio();
        engine.setLocalVideoRender(new Frames());
        engine.startVideo(VideoProfileType.Standard, true);
        engine.subscribeVideo(7, VideoProfileType.Standard);
        idle(1000);

        RtcAudioSendStats audio = find(stats, RtcAudioSendStats.class);
        assertEquals(Constants.AudioCodecType.OPUS, audio.codecType);
        assertTrue(audio.bytesSent > 0);
        RtcVideoSendStats video = find(stats, RtcVideoSendStats.class);
        assertEquals(640, video.width);
        assertEquals(Constants.VideoCodecType.H264, video.codecType);
        assertTrue(video.framerate > 0);
        RtcVideoRecvStats received = find(stats, RtcVideoRecvStats.class);
        assertEquals(7, received.userId);
        // Bob's Standard video arrives at 360 pixels high.
        assertEquals(360, received.height);

        engine.setMediaStatsObserver(null);
        stats.clear();
        idle(1000);
        assertTrue(stats.isEmpty());
    }

    private static <T> T find(List<Object> stats, Class<T> type) {
        // The first stats object of the type, or an AssertionError when none arrived.
        return type.cast(stats.stream().filter(type::isInstance).findFirst().orElseThrow(AssertionError::new));
    }

    @Test
    public void networkTestRatesTheCurrentNetwork() {
        RtcNetworkManager network = engine.getNetworkManager();
        List<Constants.QualityRating> ratings = new ArrayList<>();
        assertEquals(OK, network.startNetworkTest("all", quality -> ratings.add(quality.rating)));
        idle(1000);
        // The default network is rated Good.
        assertEquals(Arrays.asList(Constants.QualityRating.Good), ratings);

        // The engine hears of the switch to Wi-Fi through the connectivity broadcast.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        network.startNetworkTest("all", quality -> ratings.add(quality.rating));
        idle(1000);
        // Over Wi-Fi the same test rates Excellent.
        assertEquals(Constants.QualityRating.Excellent, ratings.get(1));

        network.startNetworkTest("all", quality -> ratings.add(quality.rating));
        // Stopping the test before its result arrives means no third rating.
        assertEquals(OK, network.stopNetworkTest());
        idle(1000);
        assertEquals(2, ratings.size());
    }

    @Test
    public void messageServiceDeliversTopicsMessagesAndProperties() {
        RtcPeer bob = RtcPeer.join("room", 7, "bob");
        bob.subscribe("news");
        RtcMessageService messages = engine.getMessageService();
        // The callback is set before the join, and events are cleared after it, so only message
        // events remain.
        messages.setCallback(recorder(RtcMessageService.Callback.class));
        join("room", 1, new RtcChannelConfig());
        events.clear();

        assertEquals(OK, messages.subscribe("news"));
        assertEquals(OK, messages.publish("news", "hello".getBytes(UTF_8)));
        assertEquals(OK, messages.sendMessage(7, "to bob".getBytes(UTF_8)));
        // Sending to a user who is not in the channel returns NotFound.
        assertEquals(NotFound, messages.sendMessage(99, "lost".getBytes(UTF_8)));
        assertEquals(OK, messages.broadcastMessage("all".getBytes(UTF_8), false));
        assertEquals(OK, messages.broadcastMessage("others".getBytes(UTF_8), true));
        bob.sendMessage(1, "from bob".getBytes(UTF_8));
        assertEquals(OK, messages.setProperty("mode", "quiet".getBytes(UTF_8)));
        assertEquals(OK, messages.setProperty("mode", "loud".getBytes(UTF_8)));
        assertEquals(OK, messages.setProperty("mode", null));
        idle(0);
        // The publisher also gets its own topic message, and a broadcast with false reaches this
        // user too. The broadcast with true and the direct message to bob do not come back.
        // Property changes report Add, Update and Remove in turn.
        assertEquals(Arrays.asList("onSubscribeResult[news, OK]", "onTopicMessage[news, 1, hello]", "onUserMessage[1, all]",
                "onUserMessage[7, from bob]", "onPropertyChanged[[Add mode=quiet]]", "onPropertyChanged[[Update mode=loud]]",
                "onPropertyChanged[[Remove mode=null]]"), events);
        // Bob received every payload sent to him, whether by topic, direct message or broadcast.
        assertEquals("[hello, to bob, all, others]", text(bob.messages.toArray()));

        engine.leaveChannel();
        idle(0);
        // Leaving the channel makes the message service unavailable.
        assertEquals("onServiceStateChanged[Unavailable, OK]", events.get(events.size() - 1));
    }
}
