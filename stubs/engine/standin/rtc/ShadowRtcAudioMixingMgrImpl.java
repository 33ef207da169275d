// Part of the native engine stand-in: the natives of RtcAudioMixingMgrImpl. A mixing file is read
// as 16-bit 16 kHz mono PCM, which gives its duration; playback follows the media clock.
package standin.rtc;

import com.welvavia.rtc.impl.RtcAudioMixingConfigImpl;
import com.welvavia.rtc.impl.RtcAudioMixingMgrImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.rtc.NativeEngine.INVALID_ARGS;
import static standin.rtc.NativeEngine.NOT_EXIST;
import static standin.rtc.NativeEngine.OK;
import static standin.rtc.NativeEngine.of;

@Implements(RtcAudioMixingMgrImpl.class)
public class ShadowRtcAudioMixingMgrImpl {
    @Implementation
    protected int createAudioMixingTask(long handle, long taskId, String path) {
        return of(handle).createMix(taskId, path);
    }

    @Implementation
    protected int destroyAudioMixingTask(long handle, long taskId) {
        return of(handle).mixes.remove(taskId) != null ? OK : NOT_EXIST;
    }

    @Implementation
    protected int startAudioMixingTask(long handle, long taskId, RtcAudioMixingConfigImpl config) {
        return of(handle).startMix(taskId, config.getCycle());
    }

    @Implementation
    protected int updateAudioMixingTask(long handle, long taskId, RtcAudioMixingConfigImpl config) {
        NativeEngine.Mix mix = of(handle).mixes.get(taskId);
        if (mix == null) {
            return NOT_EXIST;
        }
        mix.cycles = config.getCycle();
        return OK;
    }

    @Implementation
    protected int stopAudioMixingTask(long handle, long taskId) {
        NativeEngine engine = of(handle);
        NativeEngine.Mix mix = engine.mixes.get(taskId);
        if (mix == null) {
            return NOT_EXIST;
        }
        if (mix.running) {
            engine.finishMix(taskId, mix);
        }
        return OK;
    }

    @Implementation
    protected int pauseAudioMixing(long handle, long taskId) {
        return pause(handle, taskId, true);
    }

    @Implementation
    protected int resumeAudioMixing(long handle, long taskId) {
        return pause(handle, taskId, false);
    }

    private int pause(long handle, long taskId, boolean paused) {
        NativeEngine.Mix mix = of(handle).mixes.get(taskId);
        if (mix == null) {
            return NOT_EXIST;
        }
        mix.paused = paused;
        return OK;
    }

    @Implementation
    protected long getAudioMixingDuration(long handle, long taskId) {
        NativeEngine.Mix mix = of(handle).mixes.get(taskId);
        return mix == null ? 0 : mix.duration;
    }

    @Implementation
    protected long getCurrentAudioMixingTimestamp(long handle, long taskId) {
        NativeEngine.Mix mix = of(handle).mixes.get(taskId);
        return mix == null ? 0 : mix.position;
    }

    @Implementation
    protected int seekAudioMixing(long handle, long taskId, long ms) {
        NativeEngine.Mix mix = of(handle).mixes.get(taskId);
        if (mix == null) {
            return NOT_EXIST;
        }
        if (ms < 0 || ms > mix.duration) {
            return INVALID_ARGS;
        }
        mix.position = ms;
        return OK;
    }
}
