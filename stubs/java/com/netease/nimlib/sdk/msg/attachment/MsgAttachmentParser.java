/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg.attachment;

/** The app's builder of custom messages' attachments from their JSON. */
public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
