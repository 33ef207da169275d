/*
 * Caches the views of one file-list row when the holder is created, so the adapter can fill them
 * on each bind without further lookups. It contains no logic of its own.
 */
package com.netease.nim.uikit.business.session.viewholder.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.R;

/**
 * A file row of a file list: icon, name, size with state, or a progress bar while it transfers.
 */
public class HismsgFileViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public fields that the adapter writes directly; each one is null if the row layout lacks
     * that id.
     */
    public View fileLayout;
    public ImageView fileIcon;
    public TextView fileNameLabel;
    public TextView fileStatusLabel;
    /**
     * Typed as View, so without a cast only View-level calls such as visibility are available.
     */
    public View progressBar;

    public HismsgFileViewHolder(View itemView) {
        super(itemView);
        fileLayout = itemView.findViewById(R.id.message_item_file_detail_layout);
        fileIcon = itemView.findViewById(R.id.message_item_file_icon_image);
        fileNameLabel = itemView.findViewById(R.id.message_item_file_name_label);
        fileStatusLabel = itemView.findViewById(R.id.message_item_file_status_label);
        progressBar = itemView.findViewById(R.id.message_item_file_transfer_progress_bar);
    }
}
