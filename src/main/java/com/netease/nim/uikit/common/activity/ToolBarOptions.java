package com.netease.nim.uikit.common.activity;

/**
 * What UI.setToolBar puts on the toolbar.
 */
public class ToolBarOptions {

    /**
     * Title string resource, 0 for none.
     */
    public int titleId = 0;

    /**
     * Title text; set, it wins over titleId.
     */
    public String titleString;

    /**
     * Navigation icon that closes the screen, 0 for none.
     */
    public int navigateId = 0;
}
