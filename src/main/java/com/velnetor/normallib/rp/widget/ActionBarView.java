package com.velnetor.normallib.rp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velnetor.normallib.R;

/**
 * The library screens' title bar: a back icon (iv_back) and the title.
 */
public class ActionBarView extends LinearLayout {

    public ActionBarView(Context context, AttributeSet attrs) {
        // Only the XML constructor exists, so this view is inflated from layouts.
        super(context, attrs);
    }

    public View getIvBack() {
        // Looked up on each call; null when the layout has no iv_back.
        return findViewById(R.id.iv_back);
    }
}
