// Part of the native engine stand-in: the natives of RtcVideoDeviceMgrImpl.
package standin.rtc;

import com.welvavia.rtc.api.model.RtcDeviceInfo;
import com.welvavia.rtc.impl.RtcVideoDeviceMgrImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RtcVideoDeviceMgrImpl.class)
public class ShadowRtcVideoDeviceMgrImpl {
    @Implementation
    protected RtcDeviceInfo[] getCaptureDeviceList(long handle) {
        return NativeEngine.of(handle).devices();
    }
}
