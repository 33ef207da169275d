/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.friend.model.Friend;

public interface FriendService {
    boolean isMyFriend(String account);

    /** The friend, or null when the account is not a friend of the logged-in one. */
    Friend getFriendByAccount(String account);
}
