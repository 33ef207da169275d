/*
 * Reads and writes strings in one private SharedPreferences file named "Demo", through the context
 * that DemoCache holds, so DemoCache.setContext has to have run first. Keys that were never
 * written read as null, and saveUserPwd overwrites the stored account as well as the password.
 */
package com.drabetor.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabetor.DemoCache;

/**
 * The saved login: account, token and password.
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";
    private static final String KEY_USER_PWD = "password";

    /**
     * The account alone; saveUserPwd also writes it.
     */
    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static void saveUserPwd(String account, String pwd) {
        // The account is written first, so one call updates both account and password.
        saveUserAccount(account);
        saveString(KEY_USER_PWD, pwd);
    }

    private static void saveString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private static String getString(String key) {
        // A key never written reads as null rather than empty.
        return getSharedPreferences().getString(key, null);
    }

    private static SharedPreferences getSharedPreferences() {
        // Throws if DemoCache has no context yet, since getContext then returns null.
        return DemoCache.getContext().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }
}
