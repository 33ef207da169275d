/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public interface UserService {
    /** Null for an unknown account. */
    NimUserInfo getUserInfo(String account);

    /** The known ones of the accounts, in their order. */
    List<NimUserInfo> getUserInfoList(List<String> accounts);
}
