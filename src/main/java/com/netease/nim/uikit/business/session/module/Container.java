package com.netease.nim.uikit.business.session.module;

/**
 * The session that a message list shows; a list outside a session (favourites) has none.
 */
public class Container {
}
