package com.drabetor.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drabetor.main.model.MainTab;

/**
 * One bottom tab of the main screen, showing the layout its MainTab names.
 */
public abstract class MainTabFragment extends Fragment {

    private final MainTab tab;

    protected MainTabFragment(MainTab tab) {
        this.tab = tab;
    }

    public MainTab getTab() {
        return tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(tab.layoutId, container, false);
    }
}
