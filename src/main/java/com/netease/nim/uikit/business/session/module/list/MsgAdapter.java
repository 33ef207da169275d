/*
 * Feeds IMMessage rows to a RecyclerView by turning each message's view holder class into a view
 * type number and back. getViewType registers a class the first time it sees it, and
 * createItemView looks the number up in that same table, so a type has to be assigned before a
 * view of it is created.
 */
package com.netease.nim.uikit.business.session.module.list;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A message list: each message shown by the view holder registered for it.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage> {

    /**
     * A class's index in this list is its view type: the first class seen gets 0, the next 1, and
     * so on. The list only grows.
     */
    private final List<Class<? extends MsgViewHolderBase>> viewHolders = new ArrayList<>();

    /**
     * container: the session shown, null for a list outside one.
     */
    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data);
    }

    @Override
    protected int getViewType(IMMessage message) {
        Class<? extends MsgViewHolderBase> viewHolder = MsgViewHolderFactory.getViewHolderByType(message);
        // A class already present keeps its first index, so view types stay stable for the
        // adapter's lifetime.
        if (!viewHolders.contains(viewHolder)) {
            viewHolders.add(viewHolder);
        }
        return viewHolders.indexOf(viewHolder);
    }

    @Override
    protected ItemView<IMMessage> createItemView(int viewType) {
        try {
            // Every holder class needs a public constructor that takes
            // BaseMultiItemFetchLoadAdapter; if one is missing, the failure surfaces as
            // IllegalStateException.
            return viewHolders.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
