/*
 * Holds per-channel settings that native code reads through the annotated getters: token,
 * gslbResponse, 1v1 mode, service flags, user name and whether all audio is subscribed. Code in
 * this package fills them through the package-private setters.
 */
package com.welvavia.rtc.impl;

import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

public class RtcChannelConfigImpl {
    @CalledByNative
    @Keep
    public String getToken() {
        return  token;
    }

    @CalledByNative
    @Keep
    public String getGslbResponse() {
        return gslbResponse;
    }

    @CalledByNative
    @Keep
    public boolean getMode_1v1() {
        return mode_1v1;
    }

    @CalledByNative
    @Keep
    public int getServiceFlags() {
        return serviceFlags;
    }

    @CalledByNative
    @Keep
    public String getUserName() {
        return userName;
    }

    @CalledByNative
    @Keep
    public boolean getSubscribeAudioAll() {
        return subscribeAudioAll;
    }

    void setToken(String token) {
        this.token = token;
    }

    void setGslbResponse(String gslbResponse) {
        this.gslbResponse = gslbResponse;
    }

    void setMode_1v1(boolean mode_1v1) {
        this.mode_1v1 = mode_1v1;
    }

    void setServiceFlags(int serviceFlags) {
        this.serviceFlags = serviceFlags;
    }

    void setUserName(String userName) {
        this.userName = userName;
    }

    void setSubscribeAudioAll(boolean subscribeAudioAll) {
        this.subscribeAudioAll = subscribeAudioAll;
    }

    /**
     * cid has no native-annotated getter and is read only from this package.
     */
    long getCid() {
        return cid;
    }

    void setCid(long cid) {
        this.cid = cid;
    }

    /**
     * The strings default to empty rather than null, so a getter returns null only if a setter
     * stored null.
     */
    private String token = "";
    private String gslbResponse = "";
    private boolean mode_1v1 = false;
    private int serviceFlags = 0;
    private String userName = "";
    /**
     * Audio from all users is subscribed unless a caller turns it off.
     */
    private boolean subscribeAudioAll = true;
    private long cid = 0;
}
