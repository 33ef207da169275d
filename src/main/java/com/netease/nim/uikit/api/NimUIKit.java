package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.contact.ContactGroupProvider;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nim.uikit.impl.NimUIKitImpl;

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
}
