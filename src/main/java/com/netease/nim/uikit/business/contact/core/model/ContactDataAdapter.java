package com.netease.nim.uikit.business.contact.core.model;

/**
 * The adapter of a contact list.
 */
public class ContactDataAdapter {
}
