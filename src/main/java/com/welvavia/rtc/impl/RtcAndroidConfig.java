/*
 * Holds the Android-side settings that native code reads: the app Context, a shared EGL context,
 * video encoder and decoder factories, audio scenario and echo-cancellation type, a unique id and
 * docshow settings. Java code fills the object through setters, most of them package-private, and
 * native code pulls each value back through the annotated getters. No setter validates or copies
 * its argument, and any reference field not set before native code reads it comes back as null.
 */
package com.welvavia.rtc.impl;

import android.content.Context;

import com.welvavia.rtc.api.Constants;

import video.pano.EglBase;
import video.pano.VideoDecoderFactory;
import video.pano.VideoEncoderFactory;
import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

public class RtcAndroidConfig {

    @CalledByNative
    @Keep
    public Context getContext() {
        return context;
    }

    @CalledByNative
    @Keep
    public EglBase.Context getEglSharedContext() {
        return eglSharedContext;
    }

    @CalledByNative
    @Keep
    public boolean isVideoCodecHwAcceleration() {
        return videoCodecHwAcceleration;
    }

    @CalledByNative
    @Keep
    public int getAudioScenario() { return audioScenario; }

    @CalledByNative
    @Keep
    public int getAudioAecType() { return audioAecType; }

    @CalledByNative
    @Keep
    public VideoEncoderFactory getEncoderFactory() { return encoderFactory; }

    @CalledByNative
    @Keep
    public VideoDecoderFactory getDecoderFactory() { return decoderFactory; }

    @CalledByNative
    @Keep
    public String getUniqueID() { return uniqueId; }

    @CalledByNative
    @Keep
    public DocshowSettings getDocshowSettings() { return docshow; }

    /**
     * Package-private and, unlike the getters above, not marked for native callers, so only code
     * in this package reads the H.264 high-profile flag.
     */
    boolean isEnableH264HighProfile() { return enableH264HighProfile; }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setVideoCodecHwAcceleration(boolean videoCodecHwAcceleration) {
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
    }

    void setEncoderFactory(VideoEncoderFactory encoderFactory) {
        this.encoderFactory = encoderFactory;
    }

    void setDecoderFactory(VideoDecoderFactory decoderFactory) { this.decoderFactory = decoderFactory; }

    void setEglSharedContext(EglBase.Context ctx) {
        this.eglSharedContext = ctx;
    }

    public void setEnableH264HighProfile(boolean enableH264HighProfile) {
        this.enableH264HighProfile = enableH264HighProfile;
    }

    void setUniqueID(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    void setDocshowSettings(DocshowSettings docshow) {
        this.docshow = docshow;
    }

    void setAudioScenario(int scenario) { this.audioScenario = scenario; }

    void setAudioAecType(int aecType) { this.audioAecType = aecType; }

    private Context context;
    private EglBase.Context eglSharedContext;
    /**
     * Defaults are hardware codec acceleration off, audio scenario 0, and an AEC type taken from
     * the Default entry of Constants.AudioAecType when the object is built.
     */
    private boolean videoCodecHwAcceleration = false;
    private int audioScenario = 0;
    private int audioAecType = Constants.AudioAecType.Default.getValue();
    private VideoEncoderFactory encoderFactory;
    private VideoDecoderFactory decoderFactory;
    /**
     * High profile stays on unless a caller turns it off through the public setter.
     */
    private boolean enableH264HighProfile = true;
    private String uniqueId;
    private DocshowSettings docshow;
}
