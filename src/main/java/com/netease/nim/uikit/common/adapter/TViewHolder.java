package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a TAdapter: inflated once from getResId, then refreshed with each item it shows.
 * Subclasses need a no-argument constructor.
 */
public abstract class TViewHolder {

    protected Context context;

    protected TAdapter adapter;

    /**
     * Set in getView; findView needs it first.
     */
    private View view;

    protected abstract int getResId();

    /**
     * Looks up the row's views, once.
     */
    protected abstract void inflate();

    /**
     * Called every time a row is shown. Rows are reused, so every view must be reset.
     */
    protected abstract void refresh(Object item);

    View getView(LayoutInflater inflater, ViewGroup parent) {
        view = inflater.inflate(getResId(), parent, false);
        // Runs after view is set, so inflate can call findView.
        inflate();
        return view;
    }

    protected <T extends View> T findView(int resId) {
        return view.findViewById(resId);
    }

    public TAdapter getAdapter() {
        return adapter;
    }
}
