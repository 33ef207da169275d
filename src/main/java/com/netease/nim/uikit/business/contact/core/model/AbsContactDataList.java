/*
 * Gives index access to the list a subclass hands in: its size and the item at a position.
 */
package com.netease.nim.uikit.business.contact.core.model;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;

import java.util.List;

/**
 * The contacts a contact list shows.
 */
public abstract class AbsContactDataList {

    /**
     * Held by reference with no copy, so later changes to the passed list show through; a null
     * list makes getCount throw.
     */
    private final List<AbsContactItem> items;

    protected AbsContactDataList(List<AbsContactItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The index must lie in 0..getCount()-1, or List.get throws.
     */
    public AbsContactItem getItem(int index) {
        return items.get(index);
    }
}
