package com.drabetor.main.fragment;

import android.os.Bundle;
import android.view.View;

import com.drabetor.R;
import com.drabetor.contact.activity.ContactGroupListActivity;
import com.drabetor.contact.activity.ContactLocalPhoneListActivity;
import com.drabetor.main.activity.CustomTipActivity;
import com.drabetor.main.activity.MomentListActivity;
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
        addEntry(R.string.grouplist_title, v -> ContactGroupListActivity.start(getActivity()));
        addEntry(R.string.localphone_list, v -> ContactLocalPhoneListActivity.start(getActivity()));
        addEntry(R.string.customtip_list, v -> CustomTipActivity.startActivityForResult(getActivity(), 1));
        addEntry(R.string.moment_list_title, v -> MomentListActivity.start(getActivity(), null));
    }
}
