package com.netease.nim.uikit.business.contact.core.model;

/**
 * One entry of a contact list.
 */
public interface IContact {

    /**
     * The account that identifies the contact.
     */
    String getContactId();

    /**
     * The name the contact is shown by.
     */
    String getDisplayName();
}
