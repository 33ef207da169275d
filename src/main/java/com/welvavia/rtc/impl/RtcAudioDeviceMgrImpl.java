/*
 * Implements the audio device manager interface over two back ends. Routing and speaker selection
 * go to a Java AudioDeviceManager created from the global application context. Mute, volume, level
 * and device-test calls go to native methods that take the handle stored at construction, and
 * their integer results become QResult values. The routing calls report OK whatever the Java
 * manager does. stop and releaseDeviceManager both only stop the Java manager, and neither touches
 * the native handle.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcAudioDeviceManager;

import video.pano.rtc.audio.AudioDeviceManager;
import video.pano.rtc.impl.GlobalRef;

public class RtcAudioDeviceMgrImpl implements RtcAudioDeviceManager {

    /**
     * The handle is stored unchanged and sent first in every native call, while the Java device
     * manager is built here from GlobalRef's application context.
     */
    RtcAudioDeviceMgrImpl(long nativeHandle) {
        this.mNativeHandle = nativeHandle;
        mDeviceMgr = AudioDeviceManager.create(GlobalRef.applicationContext);
    }

    void start(int scenario, int audioMode) {
        // The third argument is fixed at false and the listener body is empty, so device-selection
        // changes are not passed on by this class.
        mDeviceMgr.start(scenario, audioMode, false, new AudioDeviceManager.AudioManagerEvents() {
            @Override
            public void onAudioSelectedDeviceChanged(int selectedDevice) {

            }
        });
    }

    void stop() {
        mDeviceMgr.stop();
    }


    /**
     * Has the same effect as stop(): the Java manager is stopped and nothing else is released.
     */
    void releaseDeviceManager() {
        mDeviceMgr.stop();
    }

    // Device values: 0 = speakerphone, 2 = earpiece
    @Override
    public Constants.QResult setLoudspeakerStatus(boolean enableSpeaker) {
        // Changes the default device rather than calling selectAudioDevice the way
        // setPlayoutDevice does.
        mDeviceMgr.setDefaultAudioDevice(enableSpeaker ? 0 : 2);
        return Constants.QResult.OK;
    }

    @Override
    public boolean isLoudspeakerOn() {
        // Returns true only while the selected code is 0, so a wired headset (1) or Bluetooth (3)
        // selection reads as false even after setLoudspeakerStatus(true).
        return mDeviceMgr.getSelectedAudioDevice() == 0;
    }

    @Override
    public Constants.QResult setMicrophoneMuteStatus(boolean isMute) {
        return Constants.QResult.valueOf(setMicrophoneMuteStatus(this.mNativeHandle, isMute));
    }

    @Override
    public Constants.QResult setRecordDeviceVolume(int volume) {
        return Constants.QResult.valueOf(setRecordDeviceVolume(this.mNativeHandle, volume));
    }

    @Override
    public int getRecordDeviceVolume() {
        return getRecordDeviceVolume(this.mNativeHandle);
    }

    @Override
    public Constants.QResult setPlayoutDeviceVolume(int volume) {
        return Constants.QResult.valueOf(setPlayoutDeviceVolume(this.mNativeHandle, volume));
    }

    @Override
    public int getPlayoutDeviceVolume() {
        return getPlayoutDeviceVolume((this.mNativeHandle));
    }

    /**
     * Public but not an interface override, it passes both file paths unchanged to the native
     * device test.
     */
    public Constants.QResult startAudioDeviceTest(String recordPath, String playPath) {
        return Constants.QResult.valueOf(startAudioDeviceTest(this.mNativeHandle, recordPath, playPath));
    }

    public Constants.QResult stopAudioDeviceTest() {
        return Constants.QResult.valueOf(stopAudioDeviceTest(this.mNativeHandle));
    }

    @Override
    public int getRecordingLevel() { return getRecordingLevel((this.mNativeHandle)); }

    @Override
    public int getPlayoutLevel() { return getPlayoutLevel((this.mNativeHandle)); }

    @Override
    public Constants.QResult setPlayoutDevice(Constants.AudioDevice device) {
        // Maps the enum to device codes: Speakerphone 0, WiredHeadset 1, Earpiece 2, Bluetooth 3.
        // Any other constant becomes -1 and is still passed to selectAudioDevice, and a null
        // device throws NullPointerException at the switch.
        int deviceValue;
        switch (device) {
            case Speakerphone:
                deviceValue = 0;
                break;
            case Earpiece:
                deviceValue = 2;
                break;
            case WiredHeadset:
                deviceValue = 1;
                break;
            case Bluetooth:
                deviceValue = 3;
                break;
            default:
                deviceValue = -1;
                break;
        }
        mDeviceMgr.selectAudioDevice(deviceValue);
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult enablePlayoutDeviceSelection(boolean enable) {
        mDeviceMgr.enableAudioDeviceSelection(enable);
        return Constants.QResult.OK;
    }

    public void setAudioMode(int mode) {
        this.mDeviceMgr.setAudioMode(mode);
    }

    private final AudioDeviceManager mDeviceMgr;
    private native int setMicrophoneMuteStatus(long nativeHandle, boolean isMute);
    private native int setRecordDeviceVolume(long nativeHandle, int volume);
    private native int getRecordDeviceVolume(long nativeHandle);
    private native int setPlayoutDeviceVolume(long nativeHandle, int volume);
    private native int getPlayoutDeviceVolume(long nativeHandle);
    private native int startAudioDeviceTest(long nativeHandle, String recordPath, String playPath);
    private native int stopAudioDeviceTest(long nativeHandle);
    private native int getRecordingLevel(long nativeHandle);
    private native int getPlayoutLevel(long nativeHandle);

    private final long mNativeHandle;
    private static final String TAG = "[pano]";
}
