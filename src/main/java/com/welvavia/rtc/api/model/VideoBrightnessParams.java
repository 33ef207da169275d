/*
 * Holds brightness settings with an enable flag; new instances start disabled with brightness and
 * smoothness 0.
 */
package com.welvavia.rtc.api.model;

public class VideoBrightnessParams {
    public boolean enable;
    public float brightness;
    public float smoothness;

    public VideoBrightnessParams() {
        enable = false;
        brightness = 0;
        smoothness = 0;
    }
}
