package com.netease.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;

/**
 * The logged-in account's friends, as the IM SDK keeps them.
 */
public class FriendDataCache {

    /**
     * Holds nothing itself: every lookup goes to the IM SDK's FriendService, so results follow the
     * SDK's current state.
     */
    private static final FriendDataCache instance = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return instance;
    }

    /**
     * Null when the account is no friend.
     */
    public Friend getFriendByAccount(String account) {
        return NIMClient.getService(FriendService.class).getFriendByAccount(account);
    }
}
