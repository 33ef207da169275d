/*
 * Lists capture devices and sets camera orientation and mirror correction for a native engine
 * instance. The device list comes from native code called with the handle fixed at construction.
 * Orientation and mirroring are handed to CustomizedOrientation and reported as OK.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcVideoDeviceManager;
import com.welvavia.rtc.api.model.RtcDeviceInfo;

import video.pano.CustomizedOrientation;

public class RtcVideoDeviceMgrImpl implements RtcVideoDeviceManager {
    @Override
    public RtcDeviceInfo[] getCaptureDeviceList() {
        return getCaptureDeviceList(mNativeHandle);
    }

    @Override
    public Constants.QResult setDeviceOrientation(String deviceId, Integer degree) {
        // A camera id must pass the check and then parse as a decimal int, so "2" reaches the int
        // overload as 2. An id that fails either step returns InvalidArgs without touching
        // orientation.
        String cameraId = RtcVideoStreamMgrImpl.getCameraId(deviceId);
        if (!RtcVideoStreamMgrImpl.verifyCameraId(cameraId)) {
            return Constants.QResult.InvalidArgs;
        }

        int num;
        try {
            num = Integer.parseInt(cameraId);
        } catch (NumberFormatException ignore) {
            return Constants.QResult.InvalidArgs;
        }
        return setDeviceOrientation(num, degree);
    }

    public Constants.QResult setDeviceOrientation(int deviceId, Integer degree) {
        CustomizedOrientation.setDeviceOrientation(deviceId, degree);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult setMirrorCorrection(boolean enable) {
        CustomizedOrientation.setMirrorCorrection(enable);
        return Constants.QResult.OK;
    }

    private final long mNativeHandle;
    private static final String TAG = "[pano]";

    RtcVideoDeviceMgrImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    private native RtcDeviceInfo[] getCaptureDeviceList(long nativeHandle);
}
