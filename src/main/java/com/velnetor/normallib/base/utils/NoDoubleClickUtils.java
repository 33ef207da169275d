package com.velnetor.normallib.base.utils;

import android.os.SystemClock;

public class NoDoubleClickUtils {
    /**
     * Starting at -1000 lets the first tap through, even right after boot.
     */
    private static long lastClick = -1000;

    /** True for a tap within a second of the last one counted. */
    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < 1000) {
            return true;
        }
        // Only counted taps move the window, so taps inside it do not extend it.
        lastClick = now;
        return false;
    }
}
