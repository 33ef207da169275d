/*
 * A thin TAdapter subclass that passes context, item list and delegate straight to its parent and
 * adds no behaviour.
 */
package com.drabetor.contact.activity;

import android.content.Context;

import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.util.List;

public class LocalPhoneListAdapter extends TAdapter {
    public LocalPhoneListAdapter(Context context, List<?> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }
}
