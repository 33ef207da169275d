/*
 * Lets the user type a name and, once typing pauses, asks the server for matching names and lists
 * them. A tap on a name opens SearchTeamListActivity with that name and this screen's item type.
 * The text watcher stores the text in inputName and schedules message 256 on the handler. The
 * handler then runs the search, which reads inputName at that moment, so only the latest text is
 * sent. The reply callback replaces nameslist and hands it to the adapter, and the click listener
 * indexes the same list by position.
 */
package com.drabetor.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.drabetor.DemoCache;
import com.drabetor.R;
import com.drabetor.main.adapter.ContactSearchAdapter;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.JsonTools;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

public class SearchTeamMemberActivity extends UI {

    EditText searchGroupEditor;
    ListView groupListView;

    private static final String EXTRA_DATA_ITEM_TYPES = "EXTRA_DATA_ITEM_TYPES";
    private int itemType;
    private String inputName;
    /**
     * This field is swapped for a new list on every successful reply; the adapter is given each
     * new list, so its rows and the positions used by the click listener line up.
     */
    private List<String> nameslist;
    private ContactSearchAdapter contactAdapter;

    public static final void start(Context context, int itemTypes) {
        Intent intent = new Intent();
        intent.setClass(context, SearchTeamMemberActivity.class);
        intent.putExtra(EXTRA_DATA_ITEM_TYPES, itemTypes);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchteam_group_list_activity);
        nameslist = new ArrayList<>();
        // The same default as in SearchTeamListActivity applies when no item type was passed, and
        // the value is forwarded unchanged on each click.
        itemType = getIntent().getIntExtra(EXTRA_DATA_ITEM_TYPES, 131074);
        ToolBarOptions toolBarOptions = new ToolBarOptions();
        toolBarOptions.titleId = R.string.search_friends_advanced_team;
        setToolBar(R.id.toolbar, R.id.toolbar_title, toolBarOptions);
        SearchContactTextWatcher watcher = new SearchContactTextWatcher();
        searchGroupEditor = findView(R.id.search_group_editor);
        searchGroupEditor.addTextChangedListener(watcher);
        // The adapter starts out on the empty list created just above.
        contactAdapter = new ContactSearchAdapter(nameslist);
        groupListView = findView(R.id.group_list);
        groupListView.setAdapter(contactAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes nameslist directly, relying on the adapter showing that
                // same list.
                SearchTeamListActivity.start(SearchTeamMemberActivity.this,itemType,nameslist.get(position));
            }
        });

    }

    /**
     * Created when the activity is constructed, this handler delivers on that thread's looper;
     * message 256 is the only message it is sent, and every delivery triggers one search.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            searchTeamMeamber();
        }
    };

    /**
     * 实现搜索输入框的文本变化的监听，输入后文本的变化
     */
    private final class SearchContactTextWatcher implements
            TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text restarts the 200 ms timer.
            if (!TextUtils.isEmpty(s.toString())) {
                // debounce: only search once input has been stable for 200 ms
                if (handler.hasMessages(256)) {
                    handler.removeMessages(256);
                }
                // Stored before scheduling, so the delayed search sends whatever text was typed
                // last.
                inputName = s.toString();
                handler.sendEmptyMessageDelayed(256, 200);
            } else {
                // Empty input cancels any pending search and empties the shown list instead of
                // searching.
                handler.removeMessages(256);
                contactAdapter.clearList();
            }
        }
    }

    private void searchTeamMeamber() {
        // Unlike the team list request, this one carries only the account and the typed name.
        Request requestData = RequestData.getRequestByUploadFindName(DemoCache.getAccount(), inputName);
        AsyncObserverCallback asyncObserverCallback = new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                if (response.isSuccess() && response.getCommandID() == RequestData.COMMAND_FIND_TEAM_FRIEND) {
                    // The old list is cleared first, and the adapter still holds it until
                    // setNameList hands over the replacement.
                    nameslist.clear();
                    // Concatenation turns the reply value into text before it is parsed into
                    // names.
                    nameslist = JsonTools.getStringList("" + response.get("nameslist"));
                    contactAdapter.setNameList(nameslist);
                    contactAdapter.notifyDataSetChanged();
                }
            }
        };
        AsyncHttpRequest.sendData(this, requestData, asyncObserverCallback, null);

    }
}
