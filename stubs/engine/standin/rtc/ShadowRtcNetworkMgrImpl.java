// Part of the native engine stand-in: the natives of RtcNetworkMgrImpl.
package standin.rtc;

import com.welvavia.rtc.impl.RtcNetworkMgrImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static standin.rtc.NativeEngine.OK;
import static standin.rtc.NativeEngine.of;

@Implements(RtcNetworkMgrImpl.class)
public class ShadowRtcNetworkMgrImpl {
    @Implementation
    protected int startNetworkTest(long handle, String type, RtcNetworkMgrImpl observer) {
        return of(handle).startNetworkTest(observer);
    }

    @Implementation
    protected int stopNetworkTest(long handle) {
        of(handle).networkTest = null;
        return OK;
    }
}
