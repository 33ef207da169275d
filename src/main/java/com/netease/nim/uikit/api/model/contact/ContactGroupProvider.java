package com.netease.nim.uikit.api.model.contact;

import java.util.List;

/**
 * Supplies the accounts of the contact group being shown.
 */
public interface ContactGroupProvider {

    /**
     * Returns account strings only; looking up the users is left to the caller.
     */
    List<String> getUserInfoOfMyFriends();
}
