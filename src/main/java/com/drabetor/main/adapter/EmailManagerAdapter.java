package com.drabetor.main.adapter;

import android.content.Context;

import com.drabetor.nimconn.bean.EmailManager;
import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.util.List;

/**
 * The mail list of the inbox and sent screens; rows are EmailManagerViewHolder.
 */
public class EmailManagerAdapter extends TAdapter {

    /**
     * Takes the caller's mail list and the delegate that picks each row's view holder.
     */
    public EmailManagerAdapter(Context context, List<EmailManager> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }
}
