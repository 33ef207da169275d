package com.netease.nim.uikit.common.ui.recyclerview.adapter;

/**
 * The adapter that the recycler view's item listeners report taps of.
 */
public interface IRecyclerView {
}
