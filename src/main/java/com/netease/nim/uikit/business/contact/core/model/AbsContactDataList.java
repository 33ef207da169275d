package com.netease.nim.uikit.business.contact.core.model;

/**
 * The contacts a contact list shows.
 */
public abstract class AbsContactDataList {
}
