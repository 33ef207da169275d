/*
 * Maps attachment classes to the holder class that shows them. register fills one shared static
 * table, and MsgAdapter asks getViewHolderByType for each message.
 */
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Which view holder shows a message, by its attachment's class.
 */
public class MsgViewHolderFactory {

    /**
     * Keyed by exact class, so a subclass of a registered attachment is not matched. Registering
     * the same attachment again replaces its holder.
     */
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    static {
        // File attachments are registered as soon as the class loads, before any lookup.
        register(FileAttachment.class, MsgViewHolderFile.class);
    }

    public static void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    /**
     * The holder registered for the message's attachment; the text one otherwise.
     */
    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        // A message without an attachment, or whose attachment class is unregistered, gets
        // MsgViewHolderText.
        Class<? extends MsgViewHolderBase> viewHolder = message.getAttachment() == null ? null
                : viewHolders.get(message.getAttachment().getClass());
        return viewHolder != null ? viewHolder : MsgViewHolderText.class;
    }
}
