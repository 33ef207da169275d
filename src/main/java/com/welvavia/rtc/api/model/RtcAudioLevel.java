/*
 * Reports one user's audio level and active flag, starting at 0 and false.
 */
package com.welvavia.rtc.api.model;

public class RtcAudioLevel {
    public long userId;
    public int level;
    public boolean active;

    public RtcAudioLevel() {
        userId = 0;
        level = 0;
        active = false;
    }
}
