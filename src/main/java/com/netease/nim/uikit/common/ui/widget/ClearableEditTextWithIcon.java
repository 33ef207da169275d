/*
 * Puts a clear icon in the end compound-drawable slot whenever a TextWatcher sees non-empty text,
 * and removes it when the text is empty. A touch released over the icon's area at the right edge
 * empties the field.
 */
package com.netease.nim.uikit.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A text field that shows a clear icon at its end while it holds text; a tap on the icon empties it.
 */
public class ClearableEditTextWithIcon extends EditText {

    private final Drawable clearIcon;

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        // setCompoundDrawables needs bounds already set. Here the icon is a square as large as the
        // text size.
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Drawable[] drawables = getCompoundDrawables();
                // Only the right slot changes; the left, top and bottom drawables are kept.
                setCompoundDrawables(drawables[0], drawables[1], s.length() > 0 ? clearIcon : null, drawables[3]);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a 300 px field with 20 px right padding and a 40 px icon, releases at x of 240 or
        // more clear the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            // Consuming the release skips the normal handling for this touch.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
