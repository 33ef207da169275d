package com.netease.nim.uikit.common.ui.recyclerview.loadmore;

/**
 * The fetch and load more view of a message list.
 */
public class MsgListFetchLoadMoreView extends LoadMoreView {
}
