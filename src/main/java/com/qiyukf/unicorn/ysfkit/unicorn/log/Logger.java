/*
 * Writes to Android's log: info lines under the fixed tag "ysf", warnings under a tag the caller
 * supplies.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "ysf";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
