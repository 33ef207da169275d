package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;

/**
 * Lets native mixing-state changes be routed to a Java listener by task id.
 */
public interface RtcAudioMixingMgrCallback {
    void onAudioMixingStateChanged(long taskId, Constants.AudioMixingState audioMixingState);
}
