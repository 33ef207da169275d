package com.qiyukf.unicorn.ysfkit.unicorn.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ThemeUtils {

    /**
     * A button background in the given colour, paler while the button is disabled.
     */
    public static Drawable createButtonBackground(int color) {
        StateListDrawable drawable = new StateListDrawable();
        // Masking the alpha byte: an opaque 0xFF3366CC becomes 0x803366CC, about half opaque, with
        // its RGB kept.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(color & 0x80FFFFFF));
        // The empty state set matches every state, so it must come after the disabled state.
        drawable.addState(new int[]{}, new ColorDrawable(color));
        return drawable;
    }
}
