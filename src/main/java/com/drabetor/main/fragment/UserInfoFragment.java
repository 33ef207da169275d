package com.drabetor.main.fragment;

import com.drabetor.main.model.MainTab;

public class UserInfoFragment extends MainTabFragment {

    public UserInfoFragment() {
        super(MainTab.USERINFO);
    }
}
