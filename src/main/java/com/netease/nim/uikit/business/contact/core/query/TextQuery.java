package com.netease.nim.uikit.business.contact.core.query;

/**
 * The text a contact list is searched for.
 */
public class TextQuery {

    /**
     * Matched by ContactSearch as a substring, ignoring case.
     */
    public final String text;

    public TextQuery(String text) {
        this.text = text;
    }
}
