/*
 * Applies audio routing while running. start saves the current mode and speakerphone state, and
 * stop puts them back. Every setter funnels into updateAudioDevice. That method works out the
 * device and switches the speakerphone only while running. It records the result and reports a
 * change to the events listener.
 */
package video.pano.rtc.audio;

import android.content.Context;
import android.media.AudioManager;

import java.util.Set;

/**
 * Audio routing through AudioManager. Devices: 0 speakerphone, 1 wired headset, 2 earpiece,
 * 3 Bluetooth, -1 none. The selected device is the user's choice while selection is enabled,
 * else a wired headset when plugged in, else the default device.
 */
public class AudioDeviceManager {
    public interface AudioManagerEvents {
        default void onAudioSelectedDeviceChanged(int selectedDevice) {}
        default void onAudioDeviceChanged(int reason, Set<Integer> availableDevices) {}
    }

    private final AudioManager mAudioManager;
    private AudioManagerEvents mEvents;
    private boolean mRunning;
    private boolean mSelectionEnabled;
    private int mDefaultDevice = 0;
    /**
     * -1 means the user has made no choice.
     */
    private int mUserDevice = -1;
    /**
     * Starts at -1, so the first updateAudioDevice always reports a device.
     */
    private int mSelectedDevice = -1;
    private int mSavedMode;
    private boolean mSavedSpeakerOn;

    private AudioDeviceManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioDeviceManager create(Context context) {
        return new AudioDeviceManager(context);
    }

    /** Saves the current mode and route, then applies the given audio mode and routing. */
    public void start(int scenario, int audioMode, boolean deviceSelection, AudioManagerEvents events) {
        // A second start is ignored. Its mode, listener and saved state are not applied.
        if (mRunning) {
            return;
        }
        mEvents = events;
        // Saved before anything changes, so stop can restore the state from before start.
        mSavedMode = mAudioManager.getMode();
        mSavedSpeakerOn = mAudioManager.isSpeakerphoneOn();
        // Set before setAudioMode, because setAudioMode only acts while running.
        mRunning = true;
        setAudioMode(audioMode);
        updateAudioDevice();
    }

    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        // After stop the listener is cleared. Later setter calls still update mSelectedDevice but
        // leave AudioManager alone and report nothing.
        mAudioManager.setSpeakerphoneOn(mSavedSpeakerOn);
        mAudioManager.setMode(mSavedMode);
        mEvents = null;
    }

    public void setDefaultAudioDevice(int device) {
        mDefaultDevice = device;
        updateAudioDevice();
    }

    public int getSelectedAudioDevice() {
        return mSelectedDevice;
    }

    /**
     * Ignored while selection is disabled, so the choice is not remembered for later.
     */
    public void selectAudioDevice(int device) {
        if (mSelectionEnabled) {
            mUserDevice = device;
            updateAudioDevice();
        }
    }

    public void enableAudioDeviceSelection(boolean enable) {
        mSelectionEnabled = enable;
        if (!enable) {
            // Disabling drops the user's choice, so enabling again starts with none.
            mUserDevice = -1;
        }
        updateAudioDevice();
    }

    public void setAudioMode(int mode) {
        if (mRunning) {
            mAudioManager.setMode(mode);
        }
    }

    private void updateAudioDevice() {
        int device = mDefaultDevice;
        // Priority with a headset plugged in: selection enabled and user chose 3 gives 3;
        // selection disabled gives 1; no headset and no choice gives mDefaultDevice.
        if (mSelectionEnabled && mUserDevice != -1) {
            device = mUserDevice;
        } else if (mAudioManager.isWiredHeadsetOn()) {
            device = 1;
        }
        if (mRunning) {
            // Only the speakerphone is switched. Any device other than 0, Bluetooth included,
            // simply turns it off.
            mAudioManager.setSpeakerphoneOn(device == 0);
        }
        // Reports only a change, so repeated updates with the same outcome stay silent.
        if (device != mSelectedDevice) {
            mSelectedDevice = device;
            if (mEvents != null) {
                mEvents.onAudioSelectedDeviceChanged(device);
            }
        }
    }
}
