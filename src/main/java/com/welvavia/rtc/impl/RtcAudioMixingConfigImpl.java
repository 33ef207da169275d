/*
 * Carries one audio-mixing task's settings into native code. RtcAudioMixingMgrImpl copies each
 * field of the public RtcAudioMixingConfig in through the package-private setters, and native code
 * reads them back through the annotated getters.
 */
package com.welvavia.rtc.impl;

import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

public class RtcAudioMixingConfigImpl {
    @CalledByNative
    @Keep
    public boolean getEnablePublish() {
        return enablePublish;
    }

    @CalledByNative
    @Keep
    public int getPublishVolume() {
        return publishVolume;
    }

    @CalledByNative
    @Keep
    public boolean getEnableLoopback() {
        return enableLoopback;
    }

    @CalledByNative
    @Keep
    public int getLoopbackVolume() {
        return loopbackVolume;
    }

    @CalledByNative
    @Keep
    public int getCycle() {
        return cycle;
    }

    @CalledByNative
    @Keep
    public boolean getReplaceMicrophone() {
        return replaceMicrophone;
    }

    void setEnablePublish(boolean enablePublish) {
        this.enablePublish = enablePublish;
    }

    void setPublishVolume(int publishVolume) {
        this.publishVolume = publishVolume;
    }

    void setEnableLoopback(boolean enableLoopback) {
        this.enableLoopback = enableLoopback;
    }

    void setLoopbackVolume(int loopbackVolume) {
        this.loopbackVolume = loopbackVolume;
    }

    void setCycle(int cycle) {
        this.cycle = cycle;
    }

    void setReplaceMicrophone(boolean replaceMicrophone) {
        this.replaceMicrophone = replaceMicrophone;
    }

    /**
     * Defaults are publish on at volume 100, loopback on at volume 0, one cycle, and the
     * microphone not replaced. They matter only for an object built without the setters, since the
     * manager sets all six fields.
     */
    private boolean enablePublish = true;
    private int publishVolume = 100;
    private boolean enableLoopback = true;
    private int loopbackVolume = 0;
    private int cycle = 1;
    private boolean replaceMicrophone = false;
}
