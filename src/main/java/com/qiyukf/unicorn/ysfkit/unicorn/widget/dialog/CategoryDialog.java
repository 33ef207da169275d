/*
 * A dialog listing string options, either as a centered card or as a full-width popup, depending
 * on the gravity passed in. The constructor picks the style and background from that gravity and
 * inflates the view, and onCreate then sizes the window. setItems builds one row per string.
 * Tapping a row cancels the dialog and then reports that row's index to the listener, while the
 * close view only cancels.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.qiyukf.unicorn.ysfkit.R;

/**
 * Description  ：选项型dialog
 */
public class CategoryDialog extends Dialog implements View.OnClickListener {

    private int gravity;
    private UnicornDialog.OnClickListener listener;

    private View titleLayout;
    private View vClose;
    private TextView tvTitle;
    private LinearLayout container;

    public CategoryDialog(@NonNull Context context, int gravity) {
        // Gravity.CENTER selects the default dialog style, and any other gravity uses the popup
        // style.
        super(context, gravity == Gravity.CENTER ? R.style.ysf_dialog_default_style : R.style.ysf_popup_dialog_style);
        this.gravity = gravity;
        View view = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_category, null);
        if (gravity == Gravity.CENTER) {
            view.setBackgroundResource(R.drawable.ysf_dialog_bg);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ysf_white));
        }
        titleLayout = view.findViewById(R.id.ysf_dialog_category_title_layout);
        vClose = view.findViewById(R.id.ysf_dialog_category_close);
        tvTitle = view.findViewById(R.id.ysf_dialog_category_title);
        container = view.findViewById(R.id.ysf_dialog_category_item_container);
        vClose.setOnClickListener(this);

        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Centered dialogs get a fixed width from a dimension resource, and other gravities span
        // the full width. Height always wraps the content.
        params.width = gravity == Gravity.CENTER ?
                getContext().getResources().getDimensionPixelSize(R.dimen.ysf_dialog_width) : WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        getWindow().setAttributes(params);
    }

    public void setOnClickListener(UnicornDialog.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title hides the title bar, but an empty string still shows it.
        titleLayout.setVisibility(title == null ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
    }

    public void setItems(String[] items) {
        // Clears earlier rows, so repeated calls replace the list rather than append to it.
        container.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_category_item, container, false);
            TextView tvName = view.findViewById(R.id.ysf_dialog_category_item_name);
            View divider = view.findViewById(R.id.ysf_dialog_category_item_divider);
            tvName.setText(items[i]);
            // Hides the divider under the last row only. For example, three items show dividers
            // after rows 0 and 1.
            divider.setVisibility(i == items.length - 1 ? View.GONE : View.VISIBLE);
            // Copied to a final variable so each click handler reports the index its row was built
            // with.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels before calling the listener. The listener is read at click time, so
                    // setOnClickListener may be called after setItems.
                    cancel();
                    if (listener != null) {
                        listener.onClick(finalI);
                    }
                }
            });
            container.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == vClose) {
            cancel();
        }
    }
}
