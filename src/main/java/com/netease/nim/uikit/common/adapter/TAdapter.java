/*
 * ListView adapter over a list it keeps by reference. The delegate names a view holder class for
 * each position, and getItemViewType numbers those classes. getView creates a holder by reflection
 * the first time, tags it on the row view, and refreshes it with the item whenever the row is
 * shown or recycled. Changes to the caller's list appear after notifyDataSetChanged.
 */
package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter over the caller's own list, whose rows are view holders chosen by the delegate.
 */
public class TAdapter extends BaseAdapter {

    private final Context context;

    /**
     * The caller's list, not copied; null counts as empty in getCount.
     */
    private final List<?> items;

    private final TAdapterDelegate delegate;

    /**
     * Maps each class to its type number, filled on demand. Numbers start at 0 and must stay below
     * delegate.getViewTypeCount(), which ListView requires.
     */
    private final Map<Class<?>, Integer> viewTypes = new HashMap<>();

    public TAdapter(Context context, List<?> items, TAdapterDelegate delegate) {
        this.context = context;
        this.items = items;
        this.delegate = delegate;
    }

    public Context getContext() {
        return context;
    }

    public List<?> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when the data changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount();
    }

    /**
     * Each view holder class gets the next type number on first use.
     */
    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = delegate.viewHolderAtPosition(position);
        Integer type = viewTypes.get(clazz);
        if (type == null) {
            // The first class seen gets 0, a second class gets 1, and asking again for the first
            // returns 0.
            type = viewTypes.size();
            viewTypes.put(clazz, type);
        }
        return type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled, so the delegate can make individual rows
        // unclickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.enabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TViewHolder holder;
        // No recycled row: the holder is created through its no-argument constructor, and its
        // context and adapter are set before getView, because inflate may use them.
        if (convertView == null) {
            try {
                holder = delegate.viewHolderAtPosition(position).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            holder.context = context;
            holder.adapter = this;
            convertView = holder.getView(LayoutInflater.from(context), parent);
            convertView.setTag(holder);
        } else {
            // Recycled row: ListView passes back only views of the same type, so the tagged holder
            // is of the right class.
            holder = (TViewHolder) convertView.getTag();
        }
        // Refresh runs on both paths, so a reused row never keeps the previous item's data.
        holder.refresh(getItem(position));
        return convertView;
    }
}
