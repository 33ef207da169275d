/*
 * Builds an alert with a title, a message, a positive button and a negative button, whose taps go
 * to one listener that the caller supplies.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class EasyAlertDialogHelper {

    /**
     * The positive button calls doOkAction and the negative button calls doCancelAction. Nothing
     * else in this class calls them.
     */
    public interface OnDialogActionListener {

        void doCancelAction();

        void doOkAction();
    }

    /**
     * The caller shows it; either button closes it after telling the listener.
     */
    public static EasyAlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                       CharSequence okStr, CharSequence cancelStr, boolean cancelable,
                                                       final OnDialogActionListener listener) {
        EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // When this is false, the back key does not close the dialog, so the user must pick one of
        // the two buttons.
        dialog.setCancelable(cancelable);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.doOkAction();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.doCancelAction();
            }
        });
        return dialog;
    }
}
