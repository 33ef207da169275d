package com.drabetor.main.adapter;

import android.content.Context;

import com.drabetor.nimconn.bean.MomentItem;
import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.util.List;

/**
 * The moment feed's adapter: rows are the delegate's view holders over the caller's list.
 */
public class MomentListAdapter extends TAdapter {

    /**
     * Items are the caller's moments; the delegate, not this class, decides how each row is built.
     */
    public MomentListAdapter(Context context, List<MomentItem> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }
}
