/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.jsbridge.util;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
