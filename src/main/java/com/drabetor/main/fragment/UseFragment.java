package com.drabetor.main.fragment;

import android.os.Bundle;
import android.view.View;

import com.drabetor.main.model.MainTab;

/**
 * Entries for the screens that no other screen opens, one addEntry line each.
 */
public class UseFragment extends MainTabFragment {

    public UseFragment() {
        super(MainTab.USE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // one line per screen: addEntry(R.string.title, listener that starts it)
    }
}
