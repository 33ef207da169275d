/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.uinfo.model;

/** A user profile as the IM server holds it. */
public class NimUserInfo implements UserInfo {
    private final String account;
    private final String name;
    private final String email;

    public NimUserInfo(String account, String name, String email) {
        this.account = account;
        this.name = name;
        this.email = email;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
