package com.drabetor.main.adapter;

import android.content.Context;

import com.drabetor.nimconn.bean.MessageTemplate;
import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;

import java.util.List;

/**
 * The message template list's adapter: TAdapter over the screen's own list of templates.
 */
public class CustomTipAdapter extends TAdapter {

    /**
     * Adds nothing to TAdapter; the context, templates and delegate go straight to its
     * constructor.
     */
    public CustomTipAdapter(Context context, List<MessageTemplate> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }
}
