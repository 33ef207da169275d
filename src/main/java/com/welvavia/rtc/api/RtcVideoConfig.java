/*
 * Options for RtcEngine.startVideo: Standard profile, no mirroring by default.
 */
package com.welvavia.rtc.api;

public class RtcVideoConfig {

    public Constants.VideoProfileType profileType = Constants.VideoProfileType.Standard;
    public boolean sourceMirror = false;
}
