/*
 * showDoubleBtnDialog builds a DoubleBtnDialog, whose constructor adds two buttons to the base
 * dialog's content. It then sets the title, message and cancelable flag through the base's chained
 * setters and shows it. Each button reports its index to the listener.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Dialogs of the kit, built on DialogBase.
 */
public class UnicornDialog {

    public interface OnClickListener {
        void onClick(int which);
    }

    /**
     * A dialog with a confirm button (which = 0) and a cancel button (which = 1); either one closes it.
     */
    public static void showDoubleBtnDialog(Context context, CharSequence title, CharSequence message, boolean cancelable, OnClickListener listener) {
        new DoubleBtnDialog(context).setTitle(title).setMessage(message).setCancelable(cancelable).setListener(listener).show();
    }

    static class DoubleBtnDialog extends DialogBase<DoubleBtnDialog> {

        DoubleBtnDialog(Context context) {
            super(context);
            // Added in this order, so OK comes before Cancel in the content layout.
            addButton(android.R.string.ok, 0);
            addButton(android.R.string.cancel, 1);
        }

        private void addButton(int textId, final int which) {
            Button button = new Button(context);
            button.setText(textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs; with a null listener a tap
                    // just closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(which);
                    }
                }
            });
            // Zero width with weight 1 lets the two buttons share the row's width equally.
            dialog.dialogContent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
