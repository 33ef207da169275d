package com.netease.nim.uikit.business.contact.core.provider;

import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Whether a user matches a query: by name (hitUser) or by account (hitFriend), ignoring case.
 */
final class ContactSearch {

    static boolean hitUser(UserInfo user, TextQuery query) {
        return hit(user.getName(), query);
    }

    static boolean hitFriend(UserInfo user, TextQuery query) {
        return hit(user.getAccount(), query);
    }

    /**
     * Both sides are lowercased, so "Ann" matches the query "aN".
     */
    private static boolean hit(String text, TextQuery query) {
        // A null text never matches. An empty query matches every non-null text, since
        // contains("") is true.
        return text != null && text.toLowerCase().contains(query.text.toLowerCase());
    }
}
