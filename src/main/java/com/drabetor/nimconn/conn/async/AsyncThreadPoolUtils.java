package com.drabetor.nimconn.conn.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background pool that runs the HTTP requests.
 */
public class AsyncThreadPoolUtils {
    /**
     * A cached pool reuses idle threads and creates a new one whenever none is free, with no upper
     * bound.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
