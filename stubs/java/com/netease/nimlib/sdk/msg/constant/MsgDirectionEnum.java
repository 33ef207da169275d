/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg.constant;

/** Out: sent by the logged-in account; In: received. */
public enum MsgDirectionEnum {
    Out, In
}
