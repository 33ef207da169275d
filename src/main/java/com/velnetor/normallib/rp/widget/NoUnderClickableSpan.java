package com.velnetor.normallib.rp.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link part of a text, drawn without underline, that runs span() when tapped.
 */
public abstract class NoUnderClickableSpan extends ClickableSpan {

    public abstract void span();

    @Override
    public void onClick(View widget) {
        span();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the underline is turned off; super is not called, so the link colour is not
        // applied.
        ds.setUnderlineText(false);
    }
}
