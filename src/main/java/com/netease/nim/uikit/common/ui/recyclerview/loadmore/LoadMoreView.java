package com.netease.nim.uikit.common.ui.recyclerview.loadmore;

/**
 * What a list shows at its end while it fetches or loads more items.
 */
public abstract class LoadMoreView {
}
