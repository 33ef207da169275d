/*
 * Keeps the month header row's text view, found once when the holder is created, so the adapter
 * can set its text on each bind.
 */
package com.netease.nim.uikit.business.session.viewholder.media;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.R;

/**
 * The month header row of a file list.
 */
public class DateViewHolder extends RecyclerView.ViewHolder {

    public TextView dateText;

    public DateViewHolder(View itemView) {
        super(itemView);
        dateText = itemView.findViewById(R.id.date_tip);
    }
}
