// Part of the native engine stand-in: the natives of RtcVideoStreamMgrImpl.
package standin.rtc;

import com.welvavia.rtc.impl.ProxyVideoRender;
import com.welvavia.rtc.impl.RtcVideoStreamMgrCallback;
import com.welvavia.rtc.impl.RtcVideoStreamMgrImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.rtc.NativeEngine.INVALID_STATE;
import static standin.rtc.NativeEngine.NOT_EXIST;
import static standin.rtc.NativeEngine.NOT_FOUND;
import static standin.rtc.NativeEngine.OK;
import static standin.rtc.NativeEngine.of;

@Implements(RtcVideoStreamMgrImpl.class)
public class ShadowRtcVideoStreamMgrImpl {
    @Implementation
    protected int setCallback(long handle, RtcVideoStreamMgrCallback callback) {
        of(handle).streamCallback = callback;
        return OK;
    }

    @Implementation
    protected int createVideoStream(long handle, String device) {
        NativeEngine engine = of(handle);
        if (!engine.isCamera(device)) {
            return NOT_FOUND;
        }
        int id = engine.nextStreamId++;
        engine.streams.put(id, new NativeEngine.Stream(id, device));
        return id;
    }

    @Implementation
    protected int destroyVideoStream(long handle, int streamId) {
        NativeEngine engine = of(handle);
        NativeEngine.Stream stream = engine.streams.remove(streamId);
        if (stream == null) {
            return NOT_EXIST;
        }
        engine.stopCapture(stream);
        return OK;
    }

    @Implementation
    protected int setCaptureDevice(long handle, int streamId, String device) {
        NativeEngine engine = of(handle);
        NativeEngine.Stream stream = engine.stream(streamId);
        if (stream == null || !engine.isCamera(device)) {
            return stream == null ? NOT_EXIST : NOT_FOUND;
        }
        engine.stopCapture(stream);
        stream.device = device;
        return OK;
    }

    @Implementation
    protected String getCaptureDevice(long handle, int streamId) {
        NativeEngine.Stream stream = of(handle).stream(streamId);
        return stream == null ? null : stream.device;
    }

    @Implementation
    protected int startVideo(long handle, int streamId, ProxyVideoRender renderer, int profile) {
        NativeEngine engine = of(handle);
        NativeEngine.Stream stream = engine.stream(streamId);
        if (stream == null || !engine.joined) {
            return stream == null ? NOT_EXIST : INVALID_STATE;
        }
        stream.sink = renderer;
        stream.profile = profile;
        stream.video = true;
        engine.main.post(() -> {
            if (engine.streamCallback != null) {
                engine.streamCallback.onVideoStartResult(OK, streamId);
            }
        });
        return OK;
    }

    @Implementation
    protected int stopVideo(long handle, int streamId) {
        NativeEngine engine = of(handle);
        NativeEngine.Stream stream = engine.stream(streamId);
        if (stream == null) {
            return NOT_EXIST;
        }
        stream.video = false;
        if (!stream.preview) {
            engine.stopCapture(stream);
        }
        return OK;
    }

    @Implementation
    protected int muteVideo(long handle, int streamId) {
        return mute(handle, streamId, true);
    }

    @Implementation
    protected int unmuteVideo(long handle, int streamId) {
        return mute(handle, streamId, false);
    }

    private int mute(long handle, int streamId, boolean muted) {
        NativeEngine.Stream stream = of(handle).stream(streamId);
        if (stream == null) {
            return NOT_EXIST;
        }
        stream.muted = muted;
        return OK;
    }

    @Implementation
    protected int subscribeVideo(long handle, long uid, int streamId, ProxyVideoRender renderer, int profile) {
        return of(handle).subscribe(uid, streamId, profile, false, true, renderer);
    }

    @Implementation
    protected int unsubscribeVideo(long handle, long uid, int streamId) {
        return of(handle).unsubscribe(uid, streamId, false);
    }

    @Implementation
    protected int snapshotVideo(long handle, long uid, int streamId, String path, int format, boolean mirror) {
        NativeEngine engine = of(handle);
        boolean done = NativeEngine.writeSnapshot(engine.lastFrame(uid, streamId), path, format, mirror);
        engine.main.post(() -> {
            if (engine.streamCallback != null) {
                engine.streamCallback.onVideoSnapshotCompleted(uid, streamId, done, path);
            }
        });
        return OK;
    }
}
