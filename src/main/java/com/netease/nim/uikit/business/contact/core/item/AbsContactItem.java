package com.netease.nim.uikit.business.contact.core.item;

/**
 * A row of a contact list, of the type its list shows it as.
 */
public abstract class AbsContactItem {

    /**
     * The row's type as its list decides it; ContactItem returns the value it was built with.
     */
    public abstract int getItemType();
}
