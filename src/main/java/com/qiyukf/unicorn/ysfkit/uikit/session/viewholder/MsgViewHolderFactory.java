package com.qiyukf.unicorn.ysfkit.uikit.session.viewholder;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.ysfkit.unicorn.api.customization.msg_list.UnicornMessageHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The custom message handlers, by message type.
 */
public class MsgViewHolderFactory {

    /**
     * A plain HashMap, so registering and looking up must stay on one thread.
     */
    private static final Map<MsgTypeEnum, UnicornMessageHandler> handlers = new HashMap<>();

    public static void registerMsgHandler(MsgTypeEnum type, UnicornMessageHandler handler) {
        // A later handler for the same type replaces the earlier one.
        handlers.put(type, handler);
    }

    /**
     * Null when no handler is registered for the message's type.
     */
    public static UnicornMessageHandler getMsgHandlerByType(IMMessage message) {
        return handlers.get(message.getMsgType());
    }
}
