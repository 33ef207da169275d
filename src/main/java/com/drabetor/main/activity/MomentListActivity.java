/*
 * Shows a list of moments, either for one account passed in the launch intent or for the friends
 * feed when none is given. The title and the right toolbar button are set up once in onCreate, and
 * the list is fetched again on every onResume. The asynchronous response refills a list object the
 * adapter was built over, then notifies the adapter. The activity is also its own adapter
 * delegate, giving every row the same view holder.
 */
package com.drabetor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetor.R;
import com.drabetor.main.adapter.MomentListAdapter;
import com.drabetor.main.viewholder.MomentItemViewHolder;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.MomentItem;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class MomentListActivity extends UI implements TAdapterDelegate{

    /**
     * 控件加载
     */
    private ListView momentListView;
    private TextView toolbarView;
    private MomentListAdapter momentListAdapter;
    /**
     * The adapter is built over this same list object, so loadData changes it in place and never
     * reassigns it, then calls notifyDataSetChanged.
     */
    private List<MomentItem> momentList = new ArrayList<>();

    private static final String Extra_Moment_Account = "extra_moment_account";
    /**
     * Null or empty means friends-feed mode; otherwise it is the account whose moments are shown.
     */
    private String account;

    /**
     * An empty account adds no extra, so the activity opens in friends-feed mode; SINGLE_TOP
     * reuses an instance already on top of the task.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, MomentListActivity.class);
        if(!StringUtil.isEmpty(account)) {
            intent.putExtra(Extra_Moment_Account, account);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_momentlist);
        account = getIntent().getStringExtra(Extra_Moment_Account);
        ToolBarOptions options = new NimToolBarOptions();
        // If the account's user info is not in the cache, neither titleString nor titleId is set.
        if(!StringUtil.isEmpty(account)) {
            NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(account);
            if(userInfo != null) options.titleString = userInfo.getName() + "的朋友圈";
        } else {
            options.titleId = R.string.moment_list_title;
        }
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);
        toolbarView = findView(R.id.action_bar_right_clickable_textview);
        // The "new moment" button appears only on the friends feed, not when viewing a single
        // account.
        if(!StringUtil.isEmpty(account)) {
            toolbarView.setVisibility(View.GONE);
        } else {
            toolbarView.setVisibility(View.VISIBLE);
            toolbarView.setText(R.string.moment_new);
            toolbarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MomentAddActivity.start(MomentListActivity.this);
                }
            });
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from MomentAddActivity.
        loadData();
    }

    private void initView() {
        momentListView = findView(R.id.momentlist_view);
        momentListAdapter = new MomentListAdapter(this, momentList, this);
        momentListView.setAdapter(momentListAdapter);
    }

    private void loadData() {
        // The account-specific request is chosen whenever account is non-empty, matching the title
        // and button logic in onCreate.
        Request requestData = !StringUtil.isEmpty(account) ? RequestData.getRequestByMomentListWithSelf(0, account) :
                                                        RequestData.getRequestByMomentListWithFriend(0);

        AsyncHttpRequest.sendData(this, requestData, new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                // A successful response carrying a different command ID is treated as an error, so
                // its return message is toasted instead of touching the list.
                if(!response.isSuccess() || (response.getCommandID() != RequestData.COMMAND_MOMENT_LIST)) {
                    Toast.makeText(MomentListActivity.this, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                } else {
                    List<MomentItem> items = response.getListWithKey("momentsList", MomentItem.class);
                    // A missing list leaves the previous items on screen; an empty one clears them.
                    if(items != null) {
                        momentList.clear();
                        momentList.addAll(items);
                        momentListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, null);
    }

    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int i) {
        // Every position gets the same holder class, which is consistent with getViewTypeCount
        // returning 1.
        return MomentItemViewHolder.class;
    }

    @Override
    public boolean enabled(int i) {
        // Returns false for every position, so rows are not enabled as clickable items.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
