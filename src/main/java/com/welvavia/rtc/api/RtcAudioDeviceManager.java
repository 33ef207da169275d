/*
 * Audio device control: playout device selection, loudspeaker and microphone mute, device volumes,
 * and current recording and playout levels. Setters report results as Constants.QResult.
 */
package com.welvavia.rtc.api;

public interface RtcAudioDeviceManager {
    Constants.QResult setPlayoutDevice(Constants.AudioDevice device);

    // Speaker
    boolean isLoudspeakerOn();
    Constants.QResult setLoudspeakerStatus(boolean enabled);
    Constants.QResult setMicrophoneMuteStatus(boolean mute);

    Constants.QResult enablePlayoutDeviceSelection(boolean enabled);

    Constants.QResult setPlayoutDeviceVolume(int volume);
    Constants.QResult setRecordDeviceVolume(int volume);

    int getRecordDeviceVolume();
    int getPlayoutDeviceVolume();
    int getRecordingLevel();
    int getPlayoutLevel();
}
