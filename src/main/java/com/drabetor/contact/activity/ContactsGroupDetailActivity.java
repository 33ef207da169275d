/*
 * Opens a screen listing the members of one contact group. start turns each ContactGroup into its
 * faccid string and passes those ids and the group name as intent extras. onCreate reads them
 * back, substituting an empty list when the extra is missing, and onInit hands both to a
 * ContactGroupHomeFragment.
 */
package com.drabetor.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drabetor.R;
import com.drabetor.contact.fragment.ContactGroupHomeFragment;
import com.drabetor.nimconn.bean.ContactGroup;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人群组详细信息
 */
public class ContactsGroupDetailActivity extends UI {
    private static final String Extra_Account_List="extra_account_list";
    private static final String Extra_Group_Name="extra_group_name";

    private ContactGroupHomeFragment contactListFragment;

    private ArrayList<String> accountList;
    private String groupName;

    /**
     * A null accountList still starts the activity, just with an empty id list in the extra.
     */
    public static final void start(Context context, List<ContactGroup> accountList,String groupName) {
        ArrayList<String> list=new ArrayList<>();
        if(accountList!=null) {
            for(ContactGroup contactGroup:accountList){
                list.add(contactGroup.getFaccid());
            }
        }

        Intent intent = new Intent();
        intent.setClass(context, ContactsGroupDetailActivity.class);
        intent.putStringArrayListExtra(Extra_Account_List,list);
        intent.putExtra(Extra_Group_Name,groupName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        this.accountList=getIntent().getStringArrayListExtra(Extra_Account_List);
        // Guards against an intent built without this extra, so the fragment below always receives
        // a non-null list.
        if(accountList==null)accountList=new ArrayList<>();
        groupName=this.getIntent().getStringExtra(Extra_Group_Name);

        this.onInit();
    }
    private void onInit() {
        // The fragment is created once: not after the activity is destroyed, nor when the fragment
        // manager has restored it (with its group list inside) into the recreated activity.
        if (this.contactListFragment == null && !this.isDestroyedCompatible()
                && getSupportFragmentManager().findFragmentById(R.id.contact_home_fragment) == null) {
            // The fragment gets the ids and name through its constructor, not through fragment
            // arguments.
            this.contactListFragment = new ContactGroupHomeFragment(accountList,groupName);
            this.switchFragmentContent(this.contactListFragment);
        }

    }
}
