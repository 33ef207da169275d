package com.drabetor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabetor.R;
import com.netease.nim.uikit.business.contact.core.model.AbsContactDataList;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

/**
 * Screen opened with a chosen name; it reads that name and the item types from the launching
 * intent but does not fill the list in the code shown.
 */
public class SearchTeamListActivity extends UI implements AdapterView.OnItemClickListener {

    private static final String EXTRA_DATA_ITEM_TYPES = "EXTRA_DATA_ITEM_TYPES";
    private static final String EXTRA_DATA_NAME = "EXTRA_DATA_NAME";
    private ListView lvContacts;
    private AbsContactDataList datasCopy;
    private ContactDataAdapter adapter;
    private int itemType;
    private String contactName;
    private LinearLayout searchLayout;

    /**
     * Both extras must be set here because onCreate reads them back under the same keys.
     */
    public static final void start(Context context, int itemTypes, String name) {
        Intent intent = new Intent();
        intent.setClass(context, SearchTeamListActivity.class);
        intent.putExtra(EXTRA_DATA_ITEM_TYPES, itemTypes);
        intent.putExtra(EXTRA_DATA_NAME, name);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 131074 when the caller passed no item types, matching the default used by
        // SearchTeamMemberActivity.
        itemType=getIntent().getIntExtra(EXTRA_DATA_ITEM_TYPES, 131074);
        contactName=getIntent().getStringExtra(EXTRA_DATA_NAME);
        setContentView(R.layout.group_list_activity);
        ToolBarOptions toolBarOptions = new ToolBarOptions();
        toolBarOptions.titleId = R.string.search_in_teams_list;
        setToolBar(R.id.toolbar, R.id.toolbar_title, toolBarOptions);
        lvContacts = (ListView) findViewById(R.id.group_list);
        searchLayout=(LinearLayout)findViewById(R.id.search_layout);
        // The search box is hidden because the name to search for arrives through the intent
        // rather than being typed here.
        searchLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
}
