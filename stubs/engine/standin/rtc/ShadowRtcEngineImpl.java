// Part of the native engine stand-in: the natives of RtcEngineImpl.
package standin.rtc;

import android.content.Context;

import com.welvavia.rtc.api.RtcAudioExProcessor;
import com.welvavia.rtc.api.RtcAudioIndication;
import com.welvavia.rtc.impl.ProxyVideoRender;
import com.welvavia.rtc.impl.RtcAndroidConfig;
import com.welvavia.rtc.impl.RtcChannelConfigImpl;
import com.welvavia.rtc.impl.RtcEngineCallbackImpl;
import com.welvavia.rtc.impl.RtcEngineConfigImpl;
import com.welvavia.rtc.impl.RtcEngineImpl;
import com.welvavia.rtc.impl.RtcJsonStatsObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import video.pano.VideoSink;

import static standin.rtc.NativeEngine.INVALID_ARGS;
import static standin.rtc.NativeEngine.INVALID_STATE;
import static standin.rtc.NativeEngine.NOT_FOUND;
import static standin.rtc.NativeEngine.OK;
import static standin.rtc.NativeEngine.of;

@Implements(RtcEngineImpl.class)
public class ShadowRtcEngineImpl {
    private static int sNetworkType;

    @Implementation
    protected String nativeGetSdkVersion() {
        return "stand-in 1.0";
    }

    @Implementation
    protected static boolean nativeWhiteboardSupported() {
        return true;
    }

    @Implementation
    protected static void updateNetworkType(int type) {
        sNetworkType = type;
    }

    @Implementation
    protected long createRtcEngine(Context context, RtcAndroidConfig config) {
        NativeEngine engine = NativeEngine.create(context);
        engine.networkType = sNetworkType;
        return engine.handle;
    }

    @Implementation
    protected void destroyRtcEngine(long handle) {
        of(handle).destroy();
    }

    @Implementation
    protected int initRtcEngine(long handle, RtcEngineConfigImpl config, RtcEngineCallbackImpl callback) {
        if (config.getAppId() == null || config.getAppId().isEmpty()) {
            return INVALID_ARGS;
        }
        NativeEngine engine = of(handle);
        engine.callback = callback;
        engine.networkType = sNetworkType;
        return OK;
    }

    @Implementation
    protected void notifyNetworkChanged(long handle, int networkType) {
        of(handle).networkType = networkType;
    }

    @Implementation
    protected int setMediaStatsObserver(long handle, RtcJsonStatsObserver observer) {
        of(handle).statsObserver = observer;
        return OK;
    }

    @Implementation
    protected int joinChannel(long handle, String channelId, long uid, RtcChannelConfigImpl config) {
        return of(handle).join(channelId, uid, config.getSubscribeAudioAll());
    }

    @Implementation
    protected int leaveChannel(long handle) {
        return of(handle).leave();
    }

    @Implementation
    protected int startAudio(long handle) {
        return of(handle).startAudio();
    }

    @Implementation
    protected int stopAudio(long handle) {
        of(handle).audioOn = false;
        return OK;
    }

    @Implementation
    protected int muteAudio(long handle) {
        of(handle).audioMuted = true;
        return OK;
    }

    @Implementation
    protected int unmuteAudio(long handle) {
        of(handle).audioMuted = false;
        return OK;
    }

    @Implementation
    protected int subscribeAudio(long handle, long uid) {
        return of(handle).subscribeAudio(uid);
    }

    @Implementation
    protected int unsubscribeAudio(long handle, long uid) {
        NativeEngine engine = of(handle);
        engine.audioReceived.remove(uid);
        return engine.audioSubs.remove(uid) ? OK : NativeEngine.NOT_EXIST;
    }

    @Implementation
    protected int setAudioIndication(long handle, RtcAudioIndication indication) {
        of(handle).indication = indication;
        return OK;
    }

    @Implementation
    protected int setMediaProcessor(long handle, int type, RtcAudioExProcessor processor) {
        if (processor == null) {
            of(handle).processors.remove(type);
        } else {
            of(handle).processors.put(type, processor);
        }
        return OK;
    }

    @Implementation
    protected int startPreview(long handle, VideoSink view, int profile, boolean front) {
        NativeEngine engine = of(handle);
        if (!engine.useCamera(front)) {
            return NOT_FOUND;
        }
        NativeEngine.Stream stream = engine.stream(0);
        stream.sink = view;
        stream.profile = profile;
        stream.preview = true;
        return OK;
    }

    @Implementation
    protected int stopPreview(long handle) {
        NativeEngine engine = of(handle);
        NativeEngine.Stream stream = engine.stream(0);
        stream.preview = false;
        if (!stream.video) {
            engine.stopCapture(stream);
        }
        return OK;
    }

    @Implementation
    protected int startVideo(long handle, ProxyVideoRender view, int profile, boolean front) {
        NativeEngine engine = of(handle);
        if (!engine.joined) {
            return INVALID_STATE;
        }
        if (!engine.useCamera(front)) {
            return NOT_FOUND;
        }
        NativeEngine.Stream stream = engine.stream(0);
        stream.sink = view;
        stream.profile = profile;
        stream.video = true;
        engine.event(cb -> cb.onVideoStartResult(OK));
        return OK;
    }

    @Implementation
    protected int stopVideo(long handle) {
        NativeEngine engine = of(handle);
        NativeEngine.Stream stream = engine.stream(0);
        stream.video = false;
        if (!stream.preview) {
            engine.stopCapture(stream);
        }
        return OK;
    }

    @Implementation
    protected int switchCamera(long handle) {
        NativeEngine engine = of(handle);
        NativeEngine.Stream stream = engine.stream(0);
        if (!stream.video && !stream.preview) {
            return INVALID_STATE;
        }
        return engine.useCamera(!engine.frontCamera) ? OK : NOT_FOUND;
    }

    @Implementation
    protected int muteVideo(long handle) {
        of(handle).stream(0).muted = true;
        return OK;
    }

    @Implementation
    protected int unmuteVideo(long handle) {
        of(handle).stream(0).muted = false;
        return OK;
    }

    @Implementation
    protected int subscribeVideo(long handle, long uid, ProxyVideoRender view, int profile) {
        return of(handle).subscribe(uid, 0, profile, false, false, view);
    }

    @Implementation
    protected int unsubscribeVideo(long handle, long uid) {
        return of(handle).unsubscribe(uid, 0, false);
    }

    @Implementation
    protected int subscribeScreen(long handle, long uid, VideoSink view) {
        return of(handle).subscribe(uid, 0, 3, true, false, view);
    }

    @Implementation
    protected int unsubscribeScreen(long handle, long uid) {
        return of(handle).unsubscribe(uid, 0, true);
    }

    @Implementation
    protected int startScreen(long handle) {
        return of(handle).startScreen();
    }

    @Implementation
    protected int stopScreen(long handle) {
        return of(handle).stopScreen();
    }

    @Implementation
    protected int snapshotVideo(long handle, String file, long uid, int format, boolean mirror) {
        NativeEngine engine = of(handle);
        boolean done = NativeEngine.writeSnapshot(engine.lastFrame(uid, 0), file, format, mirror);
        engine.event(cb -> cb.onVideoSnapshotCompleted(done, uid, file));
        return OK;
    }

    @Implementation
    protected int switchWhiteboard(long handle, String name) {
        return of(handle).switchBoard(name);
    }

    @Implementation
    protected int queryDeviceRating(long handle) {
        return Math.min(5, Runtime.getRuntime().availableProcessors());
    }
}
