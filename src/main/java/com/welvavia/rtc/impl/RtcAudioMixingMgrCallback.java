package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;

/**
 * Lets native mixing-state changes be routed to a Java listener by task handle.
 */
public interface RtcAudioMixingMgrCallback {
    void onAudioMixingStateChanged(long handle, Constants.AudioMixingState audioMixingState);
}
