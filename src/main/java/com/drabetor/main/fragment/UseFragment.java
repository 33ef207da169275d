package com.drabetor.main.fragment;

import com.drabetor.main.model.MainTab;

public class UseFragment extends MainTabFragment {

    public UseFragment() {
        super(MainTab.USE);
    }
}
