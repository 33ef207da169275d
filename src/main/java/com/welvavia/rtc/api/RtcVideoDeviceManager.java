/*
 * Declares capture device listing, per-device orientation and a mirror-correction switch.
 */
package com.welvavia.rtc.api;

import com.welvavia.rtc.api.model.RtcDeviceInfo;

public interface RtcVideoDeviceManager {
    RtcDeviceInfo[] getCaptureDeviceList();
    Constants.QResult setDeviceOrientation(String deviceID, Integer orientation);

    Constants.QResult setMirrorCorrection(boolean enabled);
}
