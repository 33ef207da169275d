package com.drabetor.session.extension;

import com.drabetor.nimconn.bean.BaseBean;
import com.drabetor.nimconn.bean.MessageTemplate;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Builds the attachments of custom messages from their JSON: a filled-in message template.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        // Every custom message is read as a MessageTemplate; nothing in the JSON is checked for
        // its type.
        return new MessageTemplateAttachment((MessageTemplate) BaseBean.parse(json, MessageTemplate.class));
    }
}
