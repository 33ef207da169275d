/*
 * Shows each item's String.valueOf text in a TextView, reusing the recycled view when it is a
 * TextView. After each row is filled it calls onRefreshView with that row's position, so
 * subclasses can hook in.
 */
package com.qiyukf.unicorn.ysfkit.uikit.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list adapter over a mutable item list; each row refresh goes through onRefreshView.
 */
public class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;

    private final List<T> items;

    public BaseListAdapter(Context context, List<T> items, ViewHolderEventListener eventListener) {
        this.context = context;
        // The list is kept by reference, so changes made through getItems appear after
        // notifyDataSetChanged.
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(String.valueOf(getItem(position)));
        onRefreshView(position);
        return view;
    }

    protected void onRefreshView(int position) {
    }
}
