/*
 * Shows one user's card for the account passed through start: the name from the UI kit's user info
 * provider, the account, and entry rows added by addEntry. Only a friend gets the group selector
 * entry, which asks the server for the friend's current group before opening
 * ContactGroupSelectorActivity; every user gets the moment list entry.
 */
package com.drabetor.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetor.R;
import com.drabetor.main.activity.MomentListActivity;
import com.drabetor.main.model.Extras;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.ContactGroup;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * A user's card: name and account, and the entries that concern this user.
 */
public class UserProfileActivity extends UI {

    /**
     * Read from the intent in onCreate, and used later by the entries' click handlers.
     */
    private String account;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(Extras.EXTRA_ACCOUNT, account);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.user_profile_title;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);

        account = getIntent().getStringExtra(Extras.EXTRA_ACCOUNT);
        // The provider may return null for an unknown account; the name then shows empty.
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(account);
        ((TextView) findView(R.id.user_profile_name)).setText(user != null ? user.getName() : "");
        ((TextView) findView(R.id.user_profile_account)).setText(getString(R.string.user_profile_account, account));
        // The friend check runs once in onCreate, so the entry does not appear or vanish while the
        // card is open.
        if (NIMClient.getService(FriendService.class).isMyFriend(account)) addEntry(R.string.groupselector_title, v -> openGroupSelector());
        addEntry(R.string.moment_list_title, v -> MomentListActivity.start(this, account));
    }

    /**
     * Opens the group selector with the group that holds this friend now (none if no group does).
     */
    private void openGroupSelector() {
        // On failure the server's message is shown as a toast and nothing opens.
        AsyncHttpRequest.sendData(this, RequestData.getRequestByGroupGetFriendInfo(account), r -> {
            if (r.isSuccess()) {
                ContactGroup group = (ContactGroup) r.getObjectWhitKey("group", ContactGroup.class);
                // A response without a group passes null, which opens the selector with no group
                // chosen.
                ContactGroupSelectorActivity.start(this, group != null ? group.getNfgid() : null, account);
            } else {
                ToastHelper.showToast(this, r.getReturnmsg());
            }
        }, null);
    }

    /**
     * Appends an entry row: the text, running the action when tapped.
     */
    private void addEntry(int textId, View.OnClickListener action) {
        ViewGroup entries = findView(R.id.user_profile_entries);
        // Inflated against the container without attaching, so it gets the container's layout
        // params before addView.
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.main_tab_entry, entries, false);
        entry.setText(textId);
        entry.setOnClickListener(action);
        entries.addView(entry);
    }
}
