package com.drabetor.common.ui.fragment;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.fragment.TFragment;

/**
 * A fragment that fills a screen of the app (its host is a UI), with the toolbar in its own view.
 */
public abstract class BaseFragment extends TFragment {

    /**
     * Sets the title, and the back icon when showBack, on the toolbar of this fragment's view.
     */
    protected void setToolbar(int toolbarId, int titleViewId, String title, boolean showBack) {
        // A back icon is shown only through NimToolBarOptions; plain options show the title alone.
        ToolBarOptions options = showBack ? new NimToolBarOptions() : new ToolBarOptions();
        // The host activity must be a UI, or the cast below throws ClassCastException.
        options.titleString = title;
        ((UI) getActivity()).setToolBar(toolbarId, titleViewId, options);
    }
}
