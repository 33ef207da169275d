package com.netease.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * User profiles as the IM SDK holds them in memory.
 */
public class NimUserInfoCache {

    /**
     * Stores nothing itself; each lookup asks the IM SDK's UserService, so the answer is whatever
     * the SDK holds then.
     */
    private static final NimUserInfoCache instance = new NimUserInfoCache();

    public static NimUserInfoCache getInstance() {
        return instance;
    }

    /**
     * Null for an account the IM SDK does not know.
     */
    public NimUserInfo getUserInfo(String account) {
        return NIMClient.getService(UserService.class).getUserInfo(account);
    }
}
