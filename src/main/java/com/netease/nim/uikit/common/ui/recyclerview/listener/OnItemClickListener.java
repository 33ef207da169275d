/*
 * Feeds every touch the recycler view passes in to a GestureDetector that is created on first use.
 * Single taps become onItemClick and long presses become onItemLongClick, each with the adapter,
 * the child under the finger and that child's adapter position. Events are only observed and never
 * consumed, so scrolling and the children's own click handling keep working.
 */
package com.netease.nim.uikit.common.ui.recyclerview.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;

/**
 * Tells taps and long presses on a recycler view's items, with the item's adapter position.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Created from the first recycler view that calls onInterceptTouchEvent, and it keeps that
     * view for later lookups. Attach each instance to only one recycler view.
     */
    private GestureDetector gestureDetector;

    public abstract void onItemClick(IRecyclerView adapter, View view, int position);

    public void onItemLongClick(IRecyclerView adapter, View view, int position) {
    }

    public void onItemChildClick(IRecyclerView adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    // A child that has no adapter position, such as one being animated out, is
                    // skipped.
                    if (child != null && rv.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                        onItemClick((IRecyclerView) rv.getAdapter(), child, rv.getChildAdapterPosition(child));
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && rv.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                        onItemLongClick((IRecyclerView) rv.getAdapter(), child, rv.getChildAdapterPosition(child));
                    }
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the event to the recycler view and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
