/*
 * Backs a ListView with an AbsContactDataList. setData swaps the list and notifies the view,
 * getCount reports 0 until data is set, and getView reuses simple_list_item_1 rows. getItem casts
 * each entry, so the data must contain ContactItem rows only.
 */
package com.netease.nim.uikit.business.contact.core.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.ContactItem;

/**
 * The adapter of a contact list: one row per contact, showing its display name.
 */
public class ContactDataAdapter extends BaseAdapter {

    private AbsContactDataList datas;

    public void setData(AbsContactDataList datas) {
        this.datas = datas;
        // Without this notification the ListView would keep the old count and rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.getCount();
    }

    @Override
    public ContactItem getItem(int position) {
        return (ContactItem) datas.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay attached to a contact across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered; the TextView cast relies on
        // simple_list_item_1 being a single TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getContact().getDisplayName());
        return convertView;
    }
}
