/*
 * Static holder for the application context and the logged-in account, shared process-wide.
 * setContext keeps the application context of whatever is passed, and clear resets only the
 * account.
 */
package com.drabetor;

import android.content.Context;

/**
 * The logged-in account and the application context, held for the whole process.
 */
public class DemoCache {

    /**
     * Null until setContext runs; Preferences reads its storage through this.
     */
    private static Context context;

    private static String account;

    public static void clear() {
        // The context is kept, so preferences stay readable after logout.
        account = null;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Taking the application context keeps no activity alive through this static field.
        DemoCache.context = context.getApplicationContext();
    }
}
