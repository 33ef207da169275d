/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, file, notification, custom
}
