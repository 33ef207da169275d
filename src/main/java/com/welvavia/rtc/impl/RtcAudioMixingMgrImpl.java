/*
 * Bridges the audio-mixing API to native code. Each task call passes the stored handle plus the
 * caller's task id to a native method and turns the integer result into a QResult, except the
 * duration and timestamp queries, which return the native long as is. Start and update copy the
 * public config into a fresh RtcAudioMixingConfigImpl, the form the native side reads. State
 * changes reaching onAudioMixingStateChanged go to whichever callback setCallback last stored, and
 * are dropped when none is set.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcAudioMixingConfig;
import com.welvavia.rtc.api.RtcAudioMixingMgr;

/**
 * taskId names the mixing task; mNativeHandle identifies the native engine object and is sent
 * first in every native call.
 */
public class RtcAudioMixingMgrImpl implements RtcAudioMixingMgr, RtcAudioMixingMgrCallback {

    /**
     * Only stores the handle, and nothing is checked or allocated here.
     */
    RtcAudioMixingMgrImpl(long nativeHandle) {
        this.mNativeHandle = nativeHandle;
    }

    @Override
    public Constants.QResult setCallback(RtcAudioMixingMgr.Callback callback) {
        // Replaces any earlier callback, and passing null turns delivery off. The call always
        // returns OK.
        this.mCallback = callback;
        return Constants.QResult.OK;
    }

    @Override
    public Constants.QResult createAudioMixingTask(long taskId, String path) {
        return Constants.QResult.valueOf(createAudioMixingTask(this.mNativeHandle, taskId, path));
    }

    @Override
    public Constants.QResult destroyAudioMixingTask(long taskId) {
        return Constants.QResult.valueOf(destroyAudioMixingTask(this.mNativeHandle, taskId));
    }

    @Override
    public Constants.QResult startAudioMixingTask(long taskId, RtcAudioMixingConfig config) {
        // A new config object is built on each call, so native code gets a copy of the values at
        // this moment, and later edits to the caller's config change nothing until
        // updateAudioMixingTask. A null config throws NullPointerException on the first field
        // read.
        RtcAudioMixingConfigImpl impl = new RtcAudioMixingConfigImpl();
        impl.setEnablePublish(config.enablePublish);
        impl.setPublishVolume(config.publishVolume);
        impl.setEnableLoopback(config.enableLoopback);
        impl.setLoopbackVolume(config.loopbackVolume);
        impl.setCycle(config.cycle);
        impl.setReplaceMicrophone(config.replaceMicrophone);
        return Constants.QResult.valueOf(startAudioMixingTask(this.mNativeHandle, taskId, impl));
    }

    @Override
    public Constants.QResult updateAudioMixingTask(long taskId, RtcAudioMixingConfig config) {
        // Uses the same field-by-field copy as startAudioMixingTask, so a field added to the
        // config must be copied in both places.
        RtcAudioMixingConfigImpl impl = new RtcAudioMixingConfigImpl();
        impl.setEnablePublish(config.enablePublish);
        impl.setPublishVolume(config.publishVolume);
        impl.setEnableLoopback(config.enableLoopback);
        impl.setLoopbackVolume(config.loopbackVolume);
        impl.setCycle(config.cycle);
        impl.setReplaceMicrophone(config.replaceMicrophone);
        return Constants.QResult.valueOf(updateAudioMixingTask(this.mNativeHandle, taskId, impl));
    }

    @Override
    public Constants.QResult stopAudioMixingTask(long taskId) {
        return Constants.QResult.valueOf(stopAudioMixingTask(this.mNativeHandle, taskId));
    }

    @Override
    public Constants.QResult resumeAudioMixing(long taskId) {
        return Constants.QResult.valueOf(resumeAudioMixing(this.mNativeHandle, taskId));
    }

    @Override
    public Constants.QResult pauseAudioMixing(long taskId) {
        return Constants.QResult.valueOf(pauseAudioMixing(this.mNativeHandle, taskId));
    }

    @Override
    public long getAudioMixingDuration(long taskId) {
        // Returns the native long directly, without QResult conversion.
        return getAudioMixingDuration(this.mNativeHandle, taskId);
    }

    @Override
    public long getCurrentAudioMixingTimestamp(long taskId) {
        return getCurrentAudioMixingTimestamp(this.mNativeHandle, taskId);
    }

    @Override
    public Constants.QResult seekAudioMixing(long taskId, long ms) {
        // ms is the seek position and is passed unchanged to native code.
        return Constants.QResult.valueOf(seekAudioMixing(this.mNativeHandle, taskId, ms));
    }

    @Override
    public void onAudioMixingStateChanged(long taskId, Constants.AudioMixingState audioMixingState) {
        // Reading the field once into a local keeps the null check and the call on the same
        // object, even if setCallback runs between them on another thread.
        RtcAudioMixingMgr.Callback callback = mCallback;
        if (callback != null) {
            callback.onAudioMixingStateChanged(taskId, audioMixingState);
        }
    }

    private native int createAudioMixingTask(long handle, long taskId, String path);
    private native int destroyAudioMixingTask(long handle, long taskId);
    private native int startAudioMixingTask(long handle, long taskId, RtcAudioMixingConfigImpl config);
    private native int updateAudioMixingTask(long handle, long taskId, RtcAudioMixingConfigImpl config);
    private native int stopAudioMixingTask(long handle, long taskId);
    private native int resumeAudioMixing(long handle, long taskId);
    private native int pauseAudioMixing(long handle, long taskId);
    private native long getAudioMixingDuration(long handle, long taskId);
    private native long getCurrentAudioMixingTimestamp(long handle, long taskId);
    private native int seekAudioMixing(long handle, long taskId, long ms);

    private final long mNativeHandle;
    /**
     * Written by setCallback and read on each state change, and it starts as null, so events are
     * dropped until a callback is set.
     */
    private RtcAudioMixingMgr.Callback mCallback;
    private static final String TAG = "[pano]";
}
