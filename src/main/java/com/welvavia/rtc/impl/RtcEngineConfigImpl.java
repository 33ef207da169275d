/*
 * Holds the start-up values the native engine reads through the getters. Code in this package
 * fills it through the setters. The getters are marked for native lookup, so their names must stay
 * as they are. Each field is a plain string, boolean or int, so native code reads primitives
 * rather than Java enums. Each enum's code is its ordinal, so reordering or inserting constants
 * changes the numbers native code receives.
 */
package com.welvavia.rtc.impl;

import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

/**
 * Engine settings read by native code when the engine is initialised. The nested enums are the
 * native codes of the audio settings.
 */
public class RtcEngineConfigImpl {
    /**
     * The codes follow declaration order: Off 0, Default 1, Software 2, BuiltIn 3.
     */
    public enum RTCAudioAecType {
        kAudioAecOff, kAudioAecDefault, kAudioAecSoftware, kAudioAecBuiltIn;

        public int getValue() { return ordinal(); }
    }

    public enum RTCAudioSoftwareAecType {
        kAudioSoftwareAecDefault;

        public int getValue() { return ordinal(); }
    }

    public enum RTCAudioAgcType {
        kAudioAgcDefault;

        public int getValue() { return ordinal(); }
    }

    public enum RTCAudioNsType {
        kAudioNsDefault;

        public int getValue() { return ordinal(); }
    }

    public enum RTCAudioNsLevel {
        kAudioNsLvlDefault;

        public int getValue() { return ordinal(); }
    }

    public enum RTCAudioLayer {
        kPlatformDefaultAudio;

        public int getValue() { return ordinal(); }
    }

    /**
     * appId and serverURI start as empty strings, so their getters return null only if a setter
     * was given null.
     */
    private String appId = "";
    private String serverURI = "";
    private boolean videoHWEncode;
    private boolean videoHWDecode;
    /**
     * Starts as code 1 (kAudioAecDefault). Both hardware video flags start false.
     */
    private int audioAecType = RTCAudioAecType.kAudioAecDefault.getValue();
    /**
     * Starts at 0. No enum in this class defines its codes.
     */
    private int audioScenario;

    @CalledByNative @Keep
    public String getAppId() { return appId; }
    @CalledByNative @Keep
    public String getServerURI() { return serverURI; }
    @CalledByNative @Keep
    public boolean getVideoHWEncode() { return videoHWEncode; }
    @CalledByNative @Keep
    public boolean getVideoHWDecode() { return videoHWDecode; }
    @CalledByNative @Keep
    public int getAudioAecType() { return audioAecType; }
    @CalledByNative @Keep
    public int getAudioScenario() { return audioScenario; }

    /**
     * The setters are package-private and check nothing, so any int reaches native code unchanged.
     */
    void setAppId(String appId) { this.appId = appId; }
    void setServerURI(String serverURI) { this.serverURI = serverURI; }
    void setVideoHWEncode(boolean enable) { this.videoHWEncode = enable; }
    void setVideoHWDecode(boolean enable) { this.videoHWDecode = enable; }
    void setAudioAecType(int aecType) { this.audioAecType = aecType; }
    void setAudioScenario(int scenario) { this.audioScenario = scenario; }
}
