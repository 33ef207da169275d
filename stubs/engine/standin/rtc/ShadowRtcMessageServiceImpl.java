// Part of the native engine stand-in: the natives of RtcMessageServiceImpl.
package standin.rtc;

import com.welvavia.rtc.impl.RtcMessageServiceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.rtc.NativeEngine.INVALID_STATE;
import static standin.rtc.NativeEngine.NOT_EXIST;
import static standin.rtc.NativeEngine.OK;
import static standin.rtc.NativeEngine.of;

@Implements(RtcMessageServiceImpl.class)
public class ShadowRtcMessageServiceImpl {
    @Implementation
    protected int setCallback(long handle, RtcMessageServiceImpl service) {
        NativeEngine engine = of(handle);
        engine.messages = service;
        if (service != null && engine.joined) {
            engine.main.post(() -> service.onServiceStateChanged(1, OK));
        }
        return OK;
    }

    @Implementation
    protected int subscribe(long handle, String topic) {
        NativeEngine engine = of(handle);
        if (!engine.joined) {
            return INVALID_STATE;
        }
        engine.topics.add(topic);
        RtcMessageServiceImpl service = engine.messages;
        if (service != null) {
            engine.main.post(() -> service.onSubscribeResult(topic, OK));
        }
        return OK;
    }

    @Implementation
    protected int unsubscribe(long handle, String topic) {
        return of(handle).topics.remove(topic) ? OK : NOT_EXIST;
    }

    @Implementation
    protected int publish(long handle, String topic, byte[] content) {
        return of(handle).publish(topic, content);
    }

    @Implementation
    protected int sendMessage(long handle, long uid, byte[] content) {
        return of(handle).send(uid, content);
    }

    @Implementation
    protected int broadcastMessage(long handle, byte[] content, boolean excludeSelf) {
        return of(handle).broadcast(content, excludeSelf);
    }

    @Implementation
    protected int setProperty(long handle, String name, byte[] content) {
        return of(handle).setProperty(name, content);
    }
}
