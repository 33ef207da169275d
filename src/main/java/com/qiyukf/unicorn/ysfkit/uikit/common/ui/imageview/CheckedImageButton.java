/*
 * Keeps a checked flag and a background and an image for each state. Every setter reapplies the
 * current state's look through setChecked. For the image, a bitmap wins over a resource id. An id
 * of 0 with no bitmap applies nothing and leaves whatever was shown before.
 */
package com.qiyukf.unicorn.ysfkit.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image button with a normal and a checked look (background and image).
 */
public class CheckedImageButton extends ImageView {

    private boolean checked;
    private int normalBkResId;
    private int checkedBkResId;
    private int normalImageId;
    private int checkedImageId;
    private Bitmap normalImage;
    private Bitmap checkedImage;

    public CheckedImageButton(Context context) {
        super(context);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // With 0 for this state, the previous state's background stays on screen.
        int bkResId = checked ? checkedBkResId : normalBkResId;
        if (bkResId != 0) {
            setBackgroundResource(bkResId);
        }
        Bitmap image = checked ? checkedImage : normalImage;
        int imageId = checked ? checkedImageId : normalImageId;
        if (image != null) {
            setImageBitmap(image);
        } else if (imageId != 0) {
            setImageResource(imageId);
        }
    }

    public void setNormalBkResId(int resId) {
        normalBkResId = resId;
        setChecked(checked);
    }

    public void setCheckedBkResId(int resId) {
        checkedBkResId = resId;
        setChecked(checked);
    }

    public void setNormalImageId(int resId) {
        normalImageId = resId;
        // Clearing the bitmap lets the new id show, since setChecked prefers a bitmap.
        normalImage = null;
        setChecked(checked);
    }

    public void setCheckedImageId(int resId) {
        checkedImageId = resId;
        checkedImage = null;
        setChecked(checked);
    }

    public void setNormalImage(Bitmap bitmap) {
        normalImage = bitmap;
        setChecked(checked);
    }

    public void setCheckedImage(Bitmap bitmap) {
        checkedImage = bitmap;
        setChecked(checked);
    }

    public void setPaddingValue(int padding) {
        setPadding(padding, padding, padding, padding);
    }
}
