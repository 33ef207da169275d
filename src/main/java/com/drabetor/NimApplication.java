/*
 * Sets up the process at launch: the context cache first, because Preferences reads it, then the
 * IM client with its custom attachment parser, the UI kit, the kit's ContextHolder, the template
 * message view holder, and a session listener that opens the sender's profile when an avatar is
 * tapped.
 */
package com.drabetor;

import android.app.Application;
import android.content.Context;

import com.drabetor.contact.activity.UserProfileActivity;
import com.drabetor.session.extension.CustomAttachParser;
import com.drabetor.session.extension.MessageTemplateAttachment;
import com.drabetor.session.viewholder.MsgViewHolderMessageTemplate;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.ysfkit.unicorn.util.ContextHolder;

public class NimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
        NIMClient.init(this);
        // Incoming custom attachments are parsed by CustomAttachParser, registered right after the
        // client is initialised.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NimUIKit.init(this);
        ContextHolder.init(this);
        // Messages carrying a MessageTemplateAttachment are drawn by MsgViewHolderMessageTemplate.
        NimUIKit.registerMsgItemViewHolder(MessageTemplateAttachment.class, MsgViewHolderMessageTemplate.class);
        NimUIKit.setSessionListener(new SessionEventListener() {
            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
                // The profile is opened for the message's sender account, not the logged-in
                // account.
                UserProfileActivity.start(context, message.getFromAccount());
            }
        });
    }
}
