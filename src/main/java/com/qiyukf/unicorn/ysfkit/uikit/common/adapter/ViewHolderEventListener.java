package com.qiyukf.unicorn.ysfkit.uikit.common.adapter;

/**
 * Receives the events of a list's rows.
 */
public interface ViewHolderEventListener {
}
