/*
 * Keeps the soft keyboard's last known height in the private preferences file "ysf_kit"; a read
 * returns the caller's default until a height is saved. ContextHolder.init must have run first,
 * because the file is opened through the context it stores.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.unicorn.ysfkit.unicorn.util.ContextHolder;

/**
 * The kit's saved settings.
 */
public class Preferences {

    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";

    public static int getKeyboardHeight(int defaultHeight) {
        return getSharedPreferences().getInt(KEY_KEYBOARD_HEIGHT, defaultHeight);
    }

    public static void setKeyboardHeight(int height) {
        // apply writes to disk in the background, so this returns at once.
        getSharedPreferences().edit().putInt(KEY_KEYBOARD_HEIGHT, height).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return ContextHolder.getContext().getSharedPreferences("ysf_kit", Context.MODE_PRIVATE);
    }
}
