/*
 * Holds the audio and video tuning values that native code reads from Java: audio processing types
 * and levels, Android audio mode, source and stream, gain figures, hardware codec flags, AV1
 * settings, vDenoise, vFec and a device rating. The Context constructor fills every field from an
 * app-private SharedPreferences file through load, and store writes each field back under the same
 * key. Native code reads through the @CalledByNative getters, while package code changes values
 * through plain setters that affect memory only until store runs. The copy constructor gives an
 * independent snapshot that shares the Context but never touches preferences.
 */
package com.welvavia.rtc.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.welvavia.rtc.impl.RtcEngineConfigImpl.RTCAudioAecType;
import com.welvavia.rtc.impl.RtcEngineConfigImpl.RTCAudioAgcType;
import com.welvavia.rtc.impl.RtcEngineConfigImpl.RTCAudioLayer;
import com.welvavia.rtc.impl.RtcEngineConfigImpl.RTCAudioNsLevel;
import com.welvavia.rtc.impl.RtcEngineConfigImpl.RTCAudioNsType;
import com.welvavia.rtc.impl.RtcEngineConfigImpl.RTCAudioSoftwareAecType;

import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

class DocshowSettings {
    /**
     * Used only by load and store to open the preferences file; the copy constructor shares it
     * rather than taking a new one.
     */
    private final Context mContext;
    // Audio
    private int audioAecType = RTCAudioAecType.kAudioAecBuiltIn.getValue();
    /**
     * Like audioAecType above, the audio type and level fields hold the int from getValue() of
     * their RtcEngineConfigImpl type, so they can go to putInt and to native code as plain ints.
     */
    private int audioSoftAecType = RTCAudioSoftwareAecType.kAudioSoftwareAecDefault.getValue();
    private int audioAgcType = RTCAudioAgcType.kAudioAgcDefault.getValue();
    private int audioNsType = RTCAudioNsType.kAudioNsDefault.getValue();
    private int audioNsLevel = RTCAudioNsLevel.kAudioNsLvlDefault.getValue();
    /**
     * audioMode and audioSource start from Android's AudioManager.MODE_IN_COMMUNICATION and
     * MediaRecorder.AudioSource.VOICE_COMMUNICATION, which load also uses as fallbacks.
     */
    private int audioMode = AudioManager.MODE_IN_COMMUNICATION;
    private int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private int audioStream = 0;
    private int audioLayer = RTCAudioLayer.kPlatformDefaultAudio.getValue();
    private int audioNearNG = 0;
    private int audioFarNG = 0;
    private float audioNearPreG = 1;
    private float audioFarPreG = 1;
    private int apmComplexity = 5;
    // Video
    private String videoHwEncoder = "none";
    /**
     * Both hardware codec flags are strings, with "none" as initializer and as load fallback.
     */
    private String videoHwDecoder = "none";
    private int av1EncoderSetting = 2;
    private int av1DecoderSetting = 2;
    private int av1CpuFreq = 0;
    private int av1CpuCores = 1;
    private int vDenoise = 1;
    private int vFec = 0;

    private int deviceRating = 0;

    /**
     * Reads preferences at once, so a new instance shows what the last store wrote: after
     * setVFec(1) and store() on one instance, new DocshowSettings(ctx).getVFec() returns 1,
     * because apply updates the in-memory preferences before its disk write finishes.
     */
    DocshowSettings(Context ctx) {
        mContext = ctx;
        load();
    }

    /**
     * Copies every value field one by one without reading preferences; since they are ints, floats
     * and immutable Strings, later setter calls on either object leave the other unchanged.
     */
    public DocshowSettings(DocshowSettings docshowSettings) {
        this.mContext = docshowSettings.mContext;
        audioAecType = docshowSettings.audioAecType;
        audioSoftAecType = docshowSettings.audioSoftAecType;
        audioAgcType = docshowSettings.audioAgcType;
        audioNsType = docshowSettings.audioNsType;
        audioNsLevel = docshowSettings.audioNsLevel;
        audioMode = docshowSettings.audioMode;
        audioSource = docshowSettings.audioSource;
        audioStream = docshowSettings.audioStream;
        audioLayer = docshowSettings.audioLayer;
        audioNearNG = docshowSettings.audioNearNG;
        audioFarNG = docshowSettings.audioFarNG;
        audioNearPreG = docshowSettings.audioNearPreG;
        audioFarPreG = docshowSettings.audioFarPreG;
        apmComplexity = docshowSettings.apmComplexity;
        videoHwEncoder = docshowSettings.videoHwEncoder;
        videoHwDecoder = docshowSettings.videoHwDecoder;
        av1EncoderSetting = docshowSettings.av1EncoderSetting;
        av1DecoderSetting = docshowSettings.av1DecoderSetting;
        av1CpuFreq = docshowSettings.av1CpuFreq;
        av1CpuCores = docshowSettings.av1CpuCores;
        vDenoise = docshowSettings.vDenoise;
        vFec = docshowSettings.vFec;

        deviceRating = docshowSettings.deviceRating;
    }

    private void load() {
        // A key missing from the file yields the fallback passed to each get call, so on a first
        // run Av1EncoderSetting and Av1DecoderSetting read 1, apmComplexity 5 and VDenoise 1.
        SharedPreferences prefs = mContext.getSharedPreferences("PanoDocshow", Context.MODE_PRIVATE);
        // The fallback here is kAudioAecDefault, so a first run ends with that type rather than
        // the kAudioAecBuiltIn of the field initializer.
        audioAecType = prefs.getInt("AudioAecType", RTCAudioAecType.kAudioAecDefault.getValue());
        audioSoftAecType = prefs.getInt("AudioSoftAecType", RTCAudioSoftwareAecType.kAudioSoftwareAecDefault.getValue());
        audioAgcType = prefs.getInt("AudioAgcType", RTCAudioAgcType.kAudioAgcDefault.getValue());
        audioNsType = prefs.getInt("AudioNsType", RTCAudioNsType.kAudioNsDefault.getValue());
        audioNsLevel = prefs.getInt("AudioNsLevel", RTCAudioNsLevel.kAudioNsLvlDefault.getValue());
        audioMode = prefs.getInt("AudioMode", AudioManager.MODE_IN_COMMUNICATION);
        audioSource = prefs.getInt("AudioSource", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        audioStream = prefs.getInt("AudioStream", 0);
        audioLayer = prefs.getInt("AudioLayer", RTCAudioLayer.kPlatformDefaultAudio.getValue());
        audioNearNG = prefs.getInt("AudioNearNG", 0);
        audioFarNG = prefs.getInt("AudioFarNG", 0);
        // The pre-gain floats fall back to 0.0 when unset, replacing the initializer's 1; they
        // must be read with getFloat because store writes them with putFloat, and
        // SharedPreferences throws ClassCastException when the stored type differs.
        audioNearPreG = prefs.getFloat("AudioNearPreG", 0);
        audioFarPreG = prefs.getFloat("AudioFarPreG", 0);
        apmComplexity = prefs.getInt("apmComplexity", 5);

        deviceRating = prefs.getInt("DeviceRating", 0);

        videoHwEncoder = prefs.getString("VideoHwEncoder", "none");
        videoHwDecoder = prefs.getString("VideoHwDecoder", "none");
        av1EncoderSetting = prefs.getInt("Av1EncoderSetting", 1);
        av1DecoderSetting = prefs.getInt("Av1DecoderSetting", 1);
        av1CpuFreq = prefs.getInt("Av1CpuFreq", 0);
        av1CpuCores = prefs.getInt("Av1CpuCores", 1);
        vDenoise = prefs.getInt("VDenoise", 1);
        vFec = prefs.getInt("VFec", 0);
    }

    void store() {
        // Opens the same file name and mode as load, so every key written here is what load reads
        // back.
        SharedPreferences prefs = mContext.getSharedPreferences("PanoDocshow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Each key string must match its load counterpart exactly, including the lowercase
        // apmComplexity; a mismatch would not fail, load would just fall back to its default.
        editor.putInt("AudioAecType", audioAecType);
        editor.putInt("AudioSoftAecType", audioSoftAecType);
        editor.putInt("AudioAgcType", audioAgcType);
        editor.putInt("AudioNsType", audioNsType);
        editor.putInt("AudioNsLevel", audioNsLevel);
        editor.putInt("AudioMode", audioMode);
        editor.putInt("AudioSource", audioSource);
        editor.putInt("AudioStream", audioStream);
        editor.putInt("AudioLayer", audioLayer);
        editor.putInt("AudioNearNG", audioNearNG);
        editor.putInt("AudioFarNG", audioFarNG);
        editor.putFloat("AudioNearPreG", audioNearPreG);
        editor.putFloat("AudioFarPreG", audioFarPreG);
        editor.putInt("apmComplexity", apmComplexity);

        editor.putString("VideoHwEncoder", videoHwEncoder);
        editor.putString("VideoHwDecoder", videoHwDecoder);
        editor.putInt("Av1EncoderSetting", av1EncoderSetting);
        editor.putInt("Av1DecoderSetting", av1DecoderSetting);
        editor.putInt("Av1CpuFreq", av1CpuFreq);
        editor.putInt("Av1CpuCores", av1CpuCores);
        editor.putInt("VDenoise", vDenoise);
        editor.putInt("VFec", vFec);

        editor.putInt("DeviceRating", deviceRating);

        // apply updates the in-memory preferences at once and writes to disk in the background,
        // returning nothing, so a failed disk write is not reported here.
        editor.apply();
    }

    // java to jni
    @CalledByNative
    @Keep
    public
    int getAudioAecType() {
        // Like every getter here, this returns the in-memory field, so a setter call is visible to
        // native code right away, even before store. JNI finds methods by name and signature, so
        // renaming a getter or changing its return type needs a matching native change.
        return audioAecType;
    }

    @CalledByNative
    @Keep
    public
    int getAudioSoftAecType() {
        return audioSoftAecType;
    }

    @CalledByNative
    @Keep
    public
    int getAudioAgcType() {
        return audioAgcType;
    }

    @CalledByNative
    @Keep
    public
    int getAudioNsType() {
        return audioNsType;
    }

    @CalledByNative
    @Keep
    public
    int getAudioNsLevel() {
        return audioNsLevel;
    }

    @CalledByNative
    @Keep
    public
    int getAudioMode() {
        return audioMode;
    }

    @CalledByNative
    @Keep
    public
    int getAudioSource() {
        return audioSource;
    }

    @CalledByNative
    @Keep
    public
    int getAudioStream() {
        return audioStream;
    }

    @CalledByNative
    @Keep
    public
    int getAudioLayer() {
        return audioLayer;
    }

    @CalledByNative
    @Keep
    public
    int getAudioNearNG() {
        return audioNearNG;
    }

    @CalledByNative
    @Keep
    public
    int getAudioFarNG() {
        return audioFarNG;
    }

    @CalledByNative
    @Keep
    public
    float getAudioNearPreG() {
        return audioNearPreG;
    }

    @CalledByNative
    @Keep
    public
    float getAudioFarPreG() {
        return audioFarPreG;
    }

    @CalledByNative
    @Keep
    public
    int getApmComplexity() {
        return apmComplexity;
    }

    /**
     * Unlike most getters these are package-private; JNI calls ignore Java access modifiers, so
     * native code can still reach them.
     */
    @CalledByNative
    @Keep
    String getVideoHwEncoderFlag() {
        return videoHwEncoder;
    }

    @CalledByNative
    @Keep
    String getVideoHwDecoderFlag() {
        return videoHwDecoder;
    }

    @CalledByNative
    @Keep
    int getAv1EncoderSetting() {
        return av1EncoderSetting;
    }

    @CalledByNative
    @Keep
    int getAv1DecoderSetting() {
        return av1DecoderSetting;
    }

    @CalledByNative
    @Keep
    int getAv1CpuFreq() { return av1CpuFreq; }

    @CalledByNative
    @Keep
    int getAv1CpuCores() { return av1CpuCores; }

    @CalledByNative
    @Keep
    public
    int getVDenoise() {
        return vDenoise;
    }

    @CalledByNative
    @Keep
    public
    int getVFec() {
        return vFec;
    }

    @CalledByNative
    @Keep
    public
    int getDeviceRating() {
        return deviceRating;
    }

    // java to java
    void setAudioAecType(int audioAecType) {
        // Setters only change the in-memory field and check nothing, so any int is accepted and
        // nothing persists until store runs.
        this.audioAecType = audioAecType;
    }

    void setAudioSoftAecType(int audioSoftAecType) {
        this.audioSoftAecType = audioSoftAecType;
    }

    void setAudioAgcType(int audioAgcType) {
        this.audioAgcType = audioAgcType;
    }

    void setAudioNsType(int audioNsType) {
        this.audioNsType = audioNsType;
    }

    void setAudioNsLevel(int audioNsLevel) {
        this.audioNsLevel = audioNsLevel;
    }

    void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
    }

    void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    void setAudioStream(int audioStream) {
        this.audioStream = audioStream;
    }

    void setAudioLayer(int audioLayer) {
        this.audioLayer = audioLayer;
    }

    void setAudioNearNG(int audioNearNG) {
        this.audioNearNG = audioNearNG;
    }

    void setAudioFarNG(int audioFarNG) {
        this.audioFarNG = audioFarNG;
    }

    void setAudioNearPreG(float audioNearPreG) {
        this.audioNearPreG = audioNearPreG;
    }

    void setAudioFarPreG(float audioFarPreG) {
        this.audioFarPreG = audioFarPreG;
    }

    void setApmComplexity(int apmComplexity) {
        this.apmComplexity = apmComplexity;
    }

    /**
     * A null here comes back as is from the getter, but putString with null removes the key, so
     * after store a new instance loads "none".
     */
    void setVideoHwEncoderFlag(String videoHwEncoder) {
        this.videoHwEncoder = videoHwEncoder;
    }

    void setVideoHwDecoderFlag(String videoHwDecoder) {
        this.videoHwDecoder = videoHwDecoder;
    }

    void setAv1EncoderSetting(int av1EncoderSetting) {
        this.av1EncoderSetting = av1EncoderSetting;
    }

    void setAv1DecoderSetting(int av1DecoderSetting) {
        this.av1DecoderSetting = av1DecoderSetting;
    }

    void setAv1CpuFreq(int av1CpuFreq) { this.av1CpuFreq = av1CpuFreq; }

    void setAv1CpuCores(int av1CpuCores) { this.av1CpuCores = av1CpuCores; }

    void setVDenoise(int vDenoise) { this.vDenoise = vDenoise; }

    void setVFec(int vFec) { this.vFec = vFec; }

    /**
     * Like the setters above, this stays in memory until store writes DeviceRating.
     */
    void setDeviceRating(int deviceRating) { this.deviceRating = deviceRating; }
}
