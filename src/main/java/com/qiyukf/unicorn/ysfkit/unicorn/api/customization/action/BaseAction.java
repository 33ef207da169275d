package com.qiyukf.unicorn.ysfkit.unicorn.api.customization.action;

import android.graphics.Color;

/**
 * An entry of the input's "more" panel: an icon (a resource, or an image URL when the resource is
 * 0) and a title (a string resource, or the literal title when the id is 0). Tapping it calls
 * onClick.
 */
public abstract class BaseAction {

    private final int iconResId;
    private final String imageUrl;
    private final int titleId;
    private final String title;

    protected BaseAction(int iconResId, String imageUrl, int titleId, String title) {
        this.iconResId = iconResId;
        this.imageUrl = imageUrl;
        this.titleId = titleId;
        this.title = title;
    }

    /**
     * Called on the UI thread when the action's grid cell is tapped.
     */
    public abstract void onClick();

    public int getIconResId() {
        return iconResId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Subclasses override this to colour the title; dark grey by default.
     */
    public int getActionFontColor() {
        return Color.DKGRAY;
    }
}
