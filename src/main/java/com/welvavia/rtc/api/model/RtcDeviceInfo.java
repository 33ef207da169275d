/*
 * Pairs a device id with a device name; both start null.
 */
package com.welvavia.rtc.api.model;

public class RtcDeviceInfo {
    public String deviceId;
    public String deviceName;
}
