/*
 * Shows the teams tied to one chosen name. Name and item type arrive as intent extras from start,
 * and onCreate wires the list and adapter before calling loadTeams, so the async reply always
 * finds an adapter to fill. loadTeams sends one request carrying the current account, that name
 * and the stored user token. It turns each team id in the reply into a list row backed by the
 * local team record. A tap reads the row's contact id back out of the adapter and opens that
 * team's session.
 */
package com.drabetor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabetor.DemoCache;
import com.drabetor.R;
import com.drabetor.config.preference.Preferences;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.JsonTools;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.AbsContactDataList;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen opened with a chosen name; it lists the caller's teams that have a member of that name,
 * and a tap opens that team's session.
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
     * Callers should open this screen through this method so both extras the screen reads in
     * onCreate are set.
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
        // When the extra is missing, this default is used; the value becomes the item type of
        // every row built in loadTeams.
        itemType=getIntent().getIntExtra(EXTRA_DATA_ITEM_TYPES, 131074);
        contactName=getIntent().getStringExtra(EXTRA_DATA_NAME);
        setContentView(R.layout.group_list_activity);
        ToolBarOptions toolBarOptions = new ToolBarOptions();
        toolBarOptions.titleId = R.string.search_in_teams_list;
        setToolBar(R.id.toolbar, R.id.toolbar_title, toolBarOptions);
        lvContacts = findViewById(R.id.group_list);
        searchLayout=findViewById(R.id.search_layout);
        // The shared layout's search bar is hidden because nothing on this screen filters the
        // list.
        searchLayout.setVisibility(View.GONE);
        adapter = new ContactDataAdapter();
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        loadTeams();
    }

    private void loadTeams() {
        // The reply is handled only when it succeeds and its command id matches the in-teams
        // command; otherwise the list keeps its current contents, which start empty.
        AsyncHttpRequest.sendData(this, RequestData.getRequestByInteams(DemoCache.getAccount(), contactName, Preferences.getUserToken()), new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                if (response.isSuccess() && response.getCommandID() == RequestData.COMMAND_INTEAMS) {
                    List<AbsContactItem> items = new ArrayList<>();
                    // String concatenation turns the reply value into text before it is parsed
                    // into a list of team ids.
                    for (String tid : JsonTools.getStringList("" + response.get("teamslist"))) {
                        final Team team = NIMClient.getService(TeamService.class).queryTeamBlock(tid);
                        // Each row's contact captures the looked-up Team, so its id and display
                        // name are read from that team object rather than from the raw id string.
                        items.add(new ContactItem(new IContact() {
                            @Override
                            public String getContactId() {
                                return team.getId();
                            }

                            @Override
                            public String getDisplayName() {
                                return team.getName();
                            }
                        }, itemType));
                    }
                    // The empty braces create an anonymous subclass around the built rows.
                    datasCopy = new AbsContactDataList(items) {
                    };
                    // The adapter's data is replaced in one step with the new list.
                    adapter.setData(datasCopy);
                }
            }
        }, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The id passed on is the team id stored in the tapped row's contact.
        NimUIKit.startTeamSession(this, adapter.getItem(i).getContact().getContactId());
    }
}
