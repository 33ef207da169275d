package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.activity.ToolBarOptions;

/**
 * Toolbar options of a screen opened from another: with a back icon.
 */
public class NimToolBarOptions extends ToolBarOptions {

    public NimToolBarOptions() {
        // Only the navigation icon changes; every other option keeps the ToolBarOptions default.
        navigateId = R.drawable.nim_actionbar_dark_back_icon;
    }
}
