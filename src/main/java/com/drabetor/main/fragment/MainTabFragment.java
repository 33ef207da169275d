package com.drabetor.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drabetor.R;
import com.drabetor.main.model.MainTab;

/**
 * One bottom tab of the main screen, showing the layout its MainTab names.
 */
public abstract class MainTabFragment extends Fragment {

    private final MainTab tab;

    protected MainTabFragment(MainTab tab) {
        this.tab = tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching: the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(tab.layoutId, container, false);
    }

    /**
     * Appends a row to the tab's layout (call from onViewCreated): the text, running the action
     * when tapped.
     */
    protected void addEntry(int textId, View.OnClickListener action) {
        // getView() is null before onCreateView returns and after the view is destroyed, so
        // calling this then throws. The tab's layout must contain main_tab_entries.
        ViewGroup root = getView().findViewById(R.id.main_tab_entries);
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.main_tab_entry, root, false);
        entry.setText(textId);
        entry.setOnClickListener(action);
        root.addView(entry);
    }
}
