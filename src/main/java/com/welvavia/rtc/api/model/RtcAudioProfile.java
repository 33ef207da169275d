/*
 * Groups the sample rate, channel layout and quality for audio, and a new instance starts at
 * AudioSampleRate48KHz, Mono and the Default quality, so a caller sets only the values it wants
 * changed.
 */
package com.welvavia.rtc.api.model;

import com.welvavia.rtc.api.Constants.PanoAudioChannel;
import com.welvavia.rtc.api.Constants.PanoAudioProfileQuality;
import com.welvavia.rtc.api.Constants.PanoAudioSampleRate;

public class RtcAudioProfile {
    public PanoAudioSampleRate sampleRate;
    public PanoAudioChannel channel;
    public PanoAudioProfileQuality profileQuality;

    public RtcAudioProfile() {
        sampleRate = PanoAudioSampleRate.AudioSampleRate48KHz;
        channel = PanoAudioChannel.Mono;
        profileQuality = PanoAudioProfileQuality.Default;
    }
}
