package com.velnetor.normallib.base.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * The library's loading dialog, one at a time.
 */
public class DialogDisplay {
    private static final DialogDisplay instance = new DialogDisplay();
    private ProgressDialog loading;

    public static DialogDisplay getInstance() {
        return instance;
    }

    /** Shows message until dialogCloseLoading; listener is the screen that asked. */
    public void dialogLoading(Context context, String message, View.OnClickListener listener) {
        // Closes any earlier dialog first, so at most one is showing.
        dialogCloseLoading(context);
        loading = new ProgressDialog(context);
        loading.setMessage(message);
        // Not cancelable, so only dialogCloseLoading removes it.
        loading.setCancelable(false);
        loading.show();
    }

    public void dialogCloseLoading(Context context) {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared whether or not it was showing, so the next call starts fresh.
        loading = null;
    }
}
