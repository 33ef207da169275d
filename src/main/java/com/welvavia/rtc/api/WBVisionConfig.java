/*
 * Holds a limited flag plus width and height, defaulting to false and 0.
 */
package com.welvavia.rtc.api;

public class WBVisionConfig {
    public boolean limited;
    public int width;
    public int height;
};
