/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk;

/** Receives the events it is registered for, on the main thread. */
public interface Observer<T> {
    void onEvent(T t);
}
