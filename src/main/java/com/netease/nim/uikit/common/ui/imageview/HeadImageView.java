package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.nim.uikit.R;

/**
 * A user's head picture; users carry no picture of their own, so every one shows the default avatar.
 */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The account is ignored; every call shows the same default picture.
     */
    public void loadBuddyAvatar(String account) {
        setImageResource(R.drawable.nim_avatar_default);
    }
}
