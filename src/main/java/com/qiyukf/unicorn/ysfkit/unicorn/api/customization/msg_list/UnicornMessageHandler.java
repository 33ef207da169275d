package com.qiyukf.unicorn.ysfkit.unicorn.api.customization.msg_list;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Custom handling of a message type in the message list; returns true when it consumed the message.
 */
public interface UnicornMessageHandler {
    /**
     * Called for each message; returning false leaves the message unconsumed.
     */
    boolean onMessage(Context context, IMMessage message, boolean isRead);
}
