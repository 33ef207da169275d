/*
 * Shows a string resource briefly, using the context that ContextHolder.init stored.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.util;

import android.widget.Toast;

public class ToastUtils {

    public static void showToast(int resId) {
        Toast.makeText(ContextHolder.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
