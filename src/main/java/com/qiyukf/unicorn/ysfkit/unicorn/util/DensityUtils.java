/*
 * Converts dp to pixels and reads the status and navigation bar heights from the platform's own
 * dimension resources.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.util;

import android.content.res.Resources;

/**
 * Sizes from the system resources, which need no context.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        // Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, cast to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public static int getNavBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    private static int getSystemDimension(String name) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        // An identifier of 0 means the platform has no such dimension, so the height is 0.
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
