/*
 * Holds the UI kit's shared state in static fields. init sets the context and a user info
 * provider, and the contact group provider and session listener come from their setters. Until
 * init runs, getContext and getUserInfoProvider return null. The other two stay null until they
 * are set.
 */
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nim.uikit.api.model.contact.ContactGroupProvider;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class NimUIKitImpl {

    private static Context context;

    private static UserInfoProvider userInfoProvider;

    private static ContactGroupProvider contactGroupProvider;

    private static SessionEventListener sessionListener;

    /**
     * Needs the IM SDK initialised first: user info comes from its UserService.
     */
    public static void init(Context context) {
        // The application context is kept instead of the given one, so an activity passed in is
        // not held in this static field.
        NimUIKitImpl.context = context.getApplicationContext();
        userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                // Asks the IM SDK's UserService on every call; nothing is cached here.
                return NIMClient.getService(UserService.class).getUserInfo(account);
            }

            @Override
            public List<UserInfo> getUserInfo(List<String> accounts) {
                // The SDK's result is copied into a new ArrayList that the caller owns.
                return new ArrayList<UserInfo>(NIMClient.getService(UserService.class).getUserInfoList(accounts));
            }
        };
    }

    public static Context getContext() {
        return context;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static ContactGroupProvider getContactGroupProvider() {
        return contactGroupProvider;
    }

    public static void setContactGroupProvider(ContactGroupProvider provider) {
        contactGroupProvider = provider;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }
}
