package com.netease.nim.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An alert with a title, a message and up to two buttons; built by EasyAlertDialogHelper.
 */
public class EasyAlertDialog extends AlertDialog {

    /**
     * Title, message and buttons are set by the helper after construction.
     */
    public EasyAlertDialog(Context context) {
        super(context);
    }
}
