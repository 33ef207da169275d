package com.netease.nim.uikit.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * What the app does on taps in a session; handed to NimUIKit.setSessionListener.
 */
public interface SessionEventListener {

    /**
     * The sender's head of the message was tapped: show that user.
     */
    void onAvatarClicked(Context context, IMMessage message);
}
