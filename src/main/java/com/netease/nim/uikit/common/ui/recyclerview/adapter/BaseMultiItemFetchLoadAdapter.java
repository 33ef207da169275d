package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.recyclerview.loadmore.LoadMoreView;

import java.util.List;

/**
 * A recycler view adapter over a list of items of several view types, each shown by its own
 * ItemView; it keeps the views that show fetching older and loading newer items.
 */
public abstract class BaseMultiItemFetchLoadAdapter<T> extends RecyclerView.Adapter<BaseMultiItemFetchLoadAdapter.Holder<T>>
        implements IRecyclerView {

    /**
     * Shows the rows of one view type: inflated once per row, then bound to each item it shows.
     */
    public interface ItemView<T> {
        View inflate(ViewGroup parent);

        void bind(T item);
    }

    public static class Holder<T> extends RecyclerView.ViewHolder {
        private final ItemView<T> view;

        Holder(ItemView<T> view, ViewGroup parent) {
            // The ItemView inflates the row before the holder exists and stays with it, so one
            // ItemView backs one row.
            super(view.inflate(parent));
            this.view = view;
        }
    }

    protected final Context mContext;
    protected final List<T> mData;
    private LoadMoreView fetchMoreView;
    private LoadMoreView loadMoreView;

    /**
     * The caller's list is kept by reference; changes to it show once the adapter is notified.
     */
    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        mContext = recyclerView.getContext();
        mData = data;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only stored; getItemCount counts data items only, so this view adds no row.
     */
    public void setFetchMoreView(LoadMoreView fetchMoreView) {
        this.fetchMoreView = fetchMoreView;
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /**
     * Positions index straight into mData, so every item needs a type that createItemView can
     * build.
     */
    protected abstract int getViewType(T item);

    /**
     * Called once per new holder; each holder keeps the returned ItemView.
     */
    protected abstract ItemView<T> createItemView(int viewType);

    @Override
    public int getItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    public Holder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder<>(createItemView(viewType), parent);
    }

    @Override
    public void onBindViewHolder(Holder<T> holder, int position) {
        holder.view.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
