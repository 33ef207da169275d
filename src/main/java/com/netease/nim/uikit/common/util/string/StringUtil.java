/*
 * Treats a null or zero-length string as empty, through TextUtils.
 */
package com.netease.nim.uikit.common.util.string;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isEmpty(String input) {
        return TextUtils.isEmpty(input);
    }
}
