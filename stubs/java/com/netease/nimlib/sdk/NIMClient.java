/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.NimCore;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** Loads the data (seed /nim-seed.json) and registers the services; no one is logged in. */
    public static void init(Context context) {
        NimCore core = new NimCore(context);
        for (Class<?> service : NimCore.class.getInterfaces()) {
            services.put(service, core);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }
}
