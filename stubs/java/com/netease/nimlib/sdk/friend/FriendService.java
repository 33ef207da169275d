/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.friend;

public interface FriendService {
    boolean isMyFriend(String account);
}
