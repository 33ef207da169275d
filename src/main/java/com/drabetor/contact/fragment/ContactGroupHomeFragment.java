package com.drabetor.contact.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabetor.R;
import com.drabetor.common.ui.fragment.BaseFragment;
import com.netease.nim.uikit.api.model.contact.ContactGroupProvider;
import com.netease.nim.uikit.business.contact.ContactsGroupFragment;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupHomeFragment extends BaseFragment {
    /**
     * Argument keys: the list and title are kept in the arguments, which the fragment manager
     * gives back to the fragment it recreates with the activity.
     */
    private static final String Extra_Account_List = "extra_account_list";
    private static final String Extra_Title = "extra_title";

    private View rootView;
    private ContactsGroupFragment fragment;
    private List<String> accountList;
    private String title;

    /**
     * The constructor the fragment manager calls when the hosting activity is recreated.
     */
    public ContactGroupHomeFragment() {
        setContainerId(R.id.contact_home_fragment);
    }

    /**
     * The list and title are kept in the arguments and read back in onCreate; a null list is only
     * replaced later, when the provider first asks for it.
     */
    public ContactGroupHomeFragment(List<String> accountList, String title) {
        this();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(Extra_Account_List, accountList == null ? null : new ArrayList<String>(accountList));
        arguments.putString(Extra_Title, title);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountList = getArguments() != null ? getArguments().getStringArrayList(Extra_Account_List) : null;
        title = getArguments() != null ? getArguments().getString(Extra_Title) : null;
    }

    public boolean onClick(View v) {
        return true;
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contact_home_fragment_main, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews runs here, not in onCreateView, because it needs the hosting activity, which
        // must be a UI.
        setToolbar(R.id.toolbar, R.id.toolbar_title, title, true);
        findViews();
    }

    private void findViews() {
        // The provider is set before the group fragment is added, so that fragment reads this
        // fragment's account list.
        NimUIKitImpl.setContactGroupProvider(new ContactGroupProvider() {
            @Override
            public List<String> getUserInfoOfMyFriends() {
                if (accountList == null) {
                    // Stored back into the field, so every later call returns the same list.
                    accountList = new ArrayList<String>();
                }
                return accountList;
            }
        });
        fragment = new ContactsGroupFragment();
        fragment.setContainerId(R.id.main_tab_pager);
        // Keep the instance addFragment returns, which may differ from the one passed in.
        fragment = (ContactsGroupFragment) ((UI) getActivity()).addFragment(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
