package com.netease.nim.uikit.common.util.sys;

import android.util.DisplayMetrics;

import com.netease.nim.uikit.api.NimUIKit;

public class ScreenUtil {

    public static int getDisplayWidth() {
        return metrics().widthPixels;
    }

    public static int dip2px(float dipValue) {
        // Rounds to nearest: 10 dip at density 2.75 gives 28 px.
        return (int) (dipValue * metrics().density + 0.5f);
    }

    /**
     * Width of a dialog: the shorter side of the screen less a margin of 15%.
     */
    public static int getDialogWidth() {
        DisplayMetrics metrics = metrics();
        // A 1080x1920 screen gives 918 px.
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f);
    }

    private static DisplayMetrics metrics() {
        return NimUIKit.getContext().getResources().getDisplayMetrics();
    }
}
