package com.drabetor.main.fragment;

import com.drabetor.main.model.MainTab;

public class SessionListFragment extends MainTabFragment {

    public SessionListFragment() {
        super(MainTab.RECENT_CONTACTS);
    }
}
