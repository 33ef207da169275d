package com.velnetor.normallib.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class DrawableUtil {

    /** Shows the drawable right of the text, at its own size when intrinsic. */
    public static void setRightDrawable(Context context, TextView view, int drawableRes, boolean intrinsic) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        if (intrinsic) {
            // Intrinsic bounds size the drawable to its own width and height.
            setDrawableRightWithIntrinsicBounds(drawable, view);
        } else {
            // setCompoundDrawables uses the drawable's current bounds; with no bounds set, nothing
            // is drawn.
            view.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /** A null drawable removes the one shown. */
    public static void setDrawableRightWithIntrinsicBounds(Drawable drawable, TextView view) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }
}
