/*
 * Builds a titled menu dialog from items added in order, each with its own callback; show turns
 * the two lists into a standard AlertDialog.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled menu: each item runs its own listener when tapped.
 */
public class CustomAlertDialog {

    public interface onSeparateItemClickListener {

        void onClick();
    }

    private final Context context;

    private String title;

    /**
     * addItem fills items and listeners together, so index i in one always matches index i in the
     * other.
     */
    private final List<String> items = new ArrayList<>();

    private final List<onSeparateItemClickListener> listeners = new ArrayList<>();

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addItem(String item, onSeparateItemClickListener listener) {
        items.add(item);
        listeners.add(listener);
    }

    public void show() {
        // Each call to show builds a new dialog from the current items.
        new AlertDialog.Builder(context).setTitle(title).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row and selects the listener added with that
                // item; a tap on the list also dismisses the dialog.
                listeners.get(which).onClick();
            }
        }).show();
    }
}
