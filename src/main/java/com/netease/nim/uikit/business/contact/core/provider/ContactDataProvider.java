package com.netease.nim.uikit.business.contact.core.provider;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;

import java.util.List;

/**
 * The contact lists' rows, for the lists outside this package: those of the contact group.
 */
public final class ContactDataProvider {

    /**
     * Same rows as ContactGroupDataProvider gives for the query; no other source is added.
     */
    public static List<AbsContactItem> provide(TextQuery query) {
        return ContactGroupDataProvider.provide(query);
    }
}
