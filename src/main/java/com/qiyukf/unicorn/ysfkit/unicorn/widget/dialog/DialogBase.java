/*
 * A generic base for fluent dialog builders that wraps one CustomDialog built from the base
 * layout. Its setters fill the title and message or set cancelability, and each returns the
 * subclass type T so calls can chain. The listener is only stored here, and show displays the
 * wrapped dialog.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qiyukf.unicorn.ysfkit.R;

/**
 * Description  ：Dialog基类
 */
abstract class DialogBase<T extends DialogBase> {

    protected Context context;
    protected UnicornDialog.OnClickListener listener;
    protected CustomDialog dialog;

    public DialogBase(Context context) {
        this.context = context;
        dialog = new CustomDialog(context);
    }

    public T setTitle(CharSequence title) {
        // Empty or null text hides the view, so a missing title or message takes no space.
        dialog.tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        dialog.tvTitle.setText(title);
        // Unchecked cast to T, which holds only when T is the builder's own subclass.
        return (T) this;
    }

    public T setMessage(CharSequence message) {
        dialog.tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        dialog.tvMessage.setText(message);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    public T setListener(UnicornDialog.OnClickListener listener) {
        this.listener = listener;
        return (T) this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * A plain dialog around the base layout that exposes its content container, title and message
     * views for the builder to fill.
     */
    protected static class CustomDialog extends Dialog {

        ViewGroup dialogContent;

        TextView tvTitle;

        TextView tvMessage;

        public CustomDialog(@NonNull Context context) {
            super(context, R.style.ysf_dialog_default_style);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_base, null);
            dialogContent = view.findViewById(R.id.ysf_dialog_content);
            tvTitle = view.findViewById(R.id.ysf_tv_dialog_title);
            tvMessage = view.findViewById(R.id.ysf_tv_dialog_message);
            setContentView(view);
        }
    }
}
