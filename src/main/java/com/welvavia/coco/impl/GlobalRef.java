/*
 * Keeps process-wide static state: the application context stored by init, plus two volatile ints
 * shared across threads.
 */
package com.welvavia.coco.impl;

import android.annotation.SuppressLint;
import android.content.Context;

public class GlobalRef {
    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;
    public volatile static int audioProfile;
    public volatile static int plugInFlag;

    public static void init(Context applicationContext) {
        GlobalRef.applicationContext = applicationContext.getApplicationContext();
    }
}
