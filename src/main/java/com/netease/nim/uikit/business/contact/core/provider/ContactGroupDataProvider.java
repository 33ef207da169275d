/*
 * Builds the contact list items shown for the friend list. query first takes the friend accounts
 * from the contact group provider and turns them into user infos through the user info provider.
 * When a text query is given, it keeps only users that match the user search or the friend search.
 * provide then wraps each remaining user as a ContactItem.
 */
package com.netease.nim.uikit.business.contact.core.provider;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ContactGroupDataProvider {

    public static List<AbsContactItem> provide(TextQuery query) {
        List<UserInfo> userInfos = query(query);

        List<AbsContactItem> items = new ArrayList<>(userInfos.size());
        for (UserInfo u : userInfos) {
            // Each contact is wrapped with item type 5, in the order the user info provider
            // returned the users.
            items.add(new ContactItem(ContactHelper.makeContactFromUserInfo(u), 5));
        }
        LogUtil.i("CONTACT", "contact provide data size =" + items.size());
        return items;
    }

    /**
     * 通讯录列表查询
     */
    private static final List<UserInfo> query(TextQuery query) {
        List<String> accounts = NimUIKit.getContactGroupProvider().getUserInfoOfMyFriends();

        List<UserInfo> users = NimUIKit.getUserInfoProvider().getUserInfo(accounts);


        // A null query means no filtering, so every resolved friend is returned.
        if (query == null) {
            return users;
        }

        // Filtering removes misses in place through the iterator, so the list returned by
        // getUserInfo is itself changed. A user stays if either hitUser or hitFriend matches.
        Iterator<UserInfo> iterator = users.iterator();
        while (iterator.hasNext()) {
            UserInfo u = iterator.next();
            boolean hit = ContactSearch.hitUser(u, query) || ContactSearch.hitFriend(u, query);

            if (!hit) {
                iterator.remove();
            }
        }

        return users;
    }
}
