package com.qiyukf.unicorn.ysfkit.unicorn.util;

import android.content.Context;

/**
 * The application context, given once by the app at start, for the kit's helpers that take none.
 */
public class ContextHolder {

    private static Context context;

    public static void init(Context context) {
        // Keeps the application context, so the static field holds no activity.
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        // Null until init runs.
        return context;
    }
}
