package com.netease.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

/**
 * Where the UI kit gets the users it shows.
 */
public interface UserInfoProvider {

    /**
     * Null for an unknown account.
     */
    UserInfo getUserInfo(String account);

    /**
     * The known ones of the accounts, in a list the caller may change.
     */
    List<UserInfo> getUserInfo(List<String> accounts);
}
