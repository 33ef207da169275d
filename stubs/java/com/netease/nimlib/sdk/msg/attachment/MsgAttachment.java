/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** What a non-text message carries. */
public interface MsgAttachment extends Serializable {
}
