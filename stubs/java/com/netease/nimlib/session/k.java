/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.NimCore;

/** Message store operations. */
public class k {
    /** Records that the logged-in account has read the message. */
    public static void b(c message) {
        NimCore.markRead(message);
    }
}
