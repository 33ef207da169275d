package video.pano.rtc.impl;

import android.content.Context;
import android.util.Log;

/**
 * SDK logger. The n* variants are the ones the native log also records; here all go to logcat.
 */
public class PLogger {
    /** Logs go to logcat, which needs no setup. */
    public static void initLogger(Context context) {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * ni, nw and ne forward to i, w and e, with the tag passed to logcat as given.
     */
    public static void ni(String tag, String msg) {
        i(tag, msg);
    }

    public static void nw(String tag, String msg) {
        w(tag, msg);
    }

    public static void ne(String tag, String msg) {
        e(tag, msg);
    }
}
