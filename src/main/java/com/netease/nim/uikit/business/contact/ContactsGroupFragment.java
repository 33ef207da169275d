/*
 * Shows a plain list of display names that is built once, when the view is created, from the items
 * ContactDataProvider returns for a null argument.
 */
package com.netease.nim.uikit.business.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.common.fragment.TFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list of a contact group: the users that the contact-group provider names.
 */
public class ContactsGroupFragment extends TFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        // Every item is cast to ContactItem, so the provider must return only ContactItem rows
        // here. The names are copied out, so later changes show only when the view is recreated.
        for (AbsContactItem item : ContactDataProvider.provide(null)) {
            names.add(((ContactItem) item).getContact().getDisplayName());
        }
        // A bare ListView with the platform's single-TextView simple_list_item_1 row stands in for
        // an inflated layout.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        return list;
    }
}
