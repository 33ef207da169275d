/*
 * Static front of the UI kit. Initialization, the context, the provider lookups and the session
 * listener are forwarded to NimUIKitImpl, and view-holder registration is forwarded to
 * MsgViewHolderFactory. Session starts go to MessageActivity with the matching session type.
 */
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.contact.ContactGroupProvider;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * The UI kit's entry points; the state lives in NimUIKitImpl.
 */
public class NimUIKit {

    public static void init(Context context) {
        NimUIKitImpl.init(context);
    }

    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }

    public static UserInfoProvider getUserInfoProvider() {
        return NimUIKitImpl.getUserInfoProvider();
    }

    public static ContactGroupProvider getContactGroupProvider() {
        return NimUIKitImpl.getContactGroupProvider();
    }

    public static void setSessionListener(SessionEventListener listener) {
        NimUIKitImpl.setSessionListener(listener);
    }

    /**
     * Message lists show messages with this attachment class through this view holder.
     */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        // Registration is keyed by attachment class, so each custom attachment type maps to
        // exactly one holder class here.
        MsgViewHolderFactory.register(attach, viewHolder);
    }

    public static void startP2PSession(Context context, String account) {
        // One-to-one sessions are keyed by the peer's account and team sessions by the team id,
        // and both open MessageActivity. SessionListFragment chooses between the two by the
        // session's type.
        MessageActivity.start(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String tid) {
        MessageActivity.start(context, tid, SessionTypeEnum.Team);
    }
}
