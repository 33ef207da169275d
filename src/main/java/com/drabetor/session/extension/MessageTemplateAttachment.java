package com.drabetor.session.extension;

import com.drabetor.nimconn.bean.MessageTemplate;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * What a message template message carries: the template with its filled-in values.
 */
public class MessageTemplateAttachment implements MsgAttachment {

    /**
     * Final: the template is fixed once the attachment is built.
     */
    private final MessageTemplate messageTemplate;

    public MessageTemplateAttachment(MessageTemplate messageTemplate) {
        this.messageTemplate = messageTemplate;
    }

    public MessageTemplate getMessageTemplate() {
        return messageTemplate;
    }
}
