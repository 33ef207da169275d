package video.pano.rtc.impl;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the application context for the SDK classes that have no context of their own.
 */
public class GlobalRef {
    /**
     * Only the application context is kept, so it outlives activities. It is null until init is
     * called.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
