/*
 * Lists name strings as single-line rows, reusing any row view passed back. The list is held by
 * reference: setNameList swaps it without notifying, so the caller has to call
 * notifyDataSetChanged, while clearList empties it in place and notifies.
 */
package com.drabetor.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The names a name search found, one row each.
 */
public class ContactSearchAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes show on the next redraw.
     */
    private List<String> nameList;

    public ContactSearchAdapter(List<String> nameList) {
        this.nameList = nameList;
    }

    public void setNameList(List<String> nameList) {
        this.nameList = nameList;
    }

    public void clearList() {
        // Clears the caller's list too, since it is the same object.
        nameList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return nameList == null ? 0 : nameList.size();
    }

    @Override
    public Object getItem(int position) {
        return nameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's simple_list_item_1 layout has a TextView as its root, which is what
            // the cast below relies on.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(nameList.get(position));
        return convertView;
    }
}
