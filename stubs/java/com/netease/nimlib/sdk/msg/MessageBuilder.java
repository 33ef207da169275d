/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.NimCore;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.c;

import java.util.UUID;

public class MessageBuilder {
    /** A message with no content, only good as a query anchor at the given time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return new c("", NimCore.account(), sessionId, sessionType, MsgTypeEnum.text, null, null, time);
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new c(UUID.randomUUID().toString(), NimCore.account(), sessionId, sessionType, MsgTypeEnum.text, text, null,
                System.currentTimeMillis());
    }
}
