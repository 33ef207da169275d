package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The time in the device's time zone, in the SimpleDateFormat pattern.
     */
    public static String getDateTimeString(long milliseconds, String format) {
        // A new formatter each call, since a shared SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(milliseconds));
    }
}
