/*
 * One shared instance reads and writes strings in the private preferences file "redpacket" of the
 * context passed in; a missing key returns the caller's default.
 */
package com.velnetor.normallib.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's preferences.
 */
public class SPManager {
    private static final SPManager instance = new SPManager();

    public static SPManager getInstance() {
        return instance;
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public void putString(Context context, String key, String value) {
        // apply writes to disk in the background, so this returns at once.
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("redpacket", Context.MODE_PRIVATE);
    }
}
