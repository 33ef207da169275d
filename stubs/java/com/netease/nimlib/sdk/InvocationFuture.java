/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk;

/** The result of an SDK call, delivered to the callback on the main thread. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
