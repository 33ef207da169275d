/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.NimCore;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** The message implementation. */
public class c implements IMMessage {
    private final String uuid;
    private String from;
    private final String to;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private final String content;
    private MsgAttachment attachment;
    /** A custom message's attachment as JSON, built through the app's parser when first asked for. */
    private String attachJson;
    private final long time;
    private MsgStatusEnum status;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;

    /** to: the receiving account or team. */
    public c(String uuid, String from, String to, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
             MsgAttachment attachment, long time) {
        this.uuid = uuid;
        this.from = from;
        this.to = to;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
        this.time = time;
        status = from != null && from.equals(NimCore.account()) ? MsgStatusEnum.success : MsgStatusEnum.unread;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    /** Seen from the logged-in account: a one-to-one message to it belongs to the sender's session. */
    @Override
    public String getSessionId() {
        return sessionType == SessionTypeEnum.P2P && to.equals(NimCore.account()) ? from : to;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return from;
    }

    @Override
    public void setFromAccount(String account) {
        from = account;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return from != null && from.equals(NimCore.account()) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }

    public String getTo() {
        return to;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public void setAttachJson(String json) {
        attachJson = json;
    }

    @Override
    public MsgAttachment getAttachment() {
        if (attachment == null && attachJson != null) {
            attachment = NimCore.parseAttachment(attachJson);
        }
        return attachment;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum status) {
        attachStatus = status;
    }

    @Override
    public boolean isTheSame(IMMessage message) {
        return message != null && uuid.equals(message.getUuid());
    }

    @Override
    public String toString() {
        return content;
    }
}
