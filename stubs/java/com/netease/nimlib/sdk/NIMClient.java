/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** Registers the in-memory implementation of a service interface. */
    public static <T> void register(Class<T> clazz, T service) {
        services.put(clazz, service);
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }
}
