package com.netease.nim.uikit.common.fragment;

import androidx.fragment.app.Fragment;

/**
 * A fragment that knows the container it goes into (see UI.addFragment).
 */
public abstract class TFragment extends Fragment {

    /**
     * 0 until set. UI.addFragment and switchFragmentContent use it as the container's view id.
     */
    private int containerId;

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }
}
