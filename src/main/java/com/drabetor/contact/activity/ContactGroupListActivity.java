/*
 * Shows the user's contact groups in a list, lets them create a group, and deletes a group by id
 * on request. onCreate builds the toolbar with a create action that opens GroupEditActivity with
 * no group, then binds an adapter to groupList. onResume fetches the list from the server each
 * time the screen is shown, so groups made in the editor appear on return. The activity also acts
 * as the adapter delegate and renders every row with ContactGroupViewHolder. After a successful
 * delete it fetches the list again.
 */
package com.drabetor.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetor.R;
import com.drabetor.contact.viewholder.ContactGroupViewHolder;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.ContactGroup;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupListActivity extends UI implements TAdapterDelegate {

	private ListView groupListView;
	private ContactGroupListAdapter groupListAdapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced; assigning a new list would leave the adapter showing stale rows.
	 */
	private List<ContactGroup> groupList = new ArrayList<ContactGroup>();

	/**
	 * 启动
	 * 
	 * @param context
	 */
	public static final void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ContactGroupListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);
		ToolBarOptions options = new NimToolBarOptions();
		options.titleId = R.string.grouplist_title;
		setToolBar(R.id.toolbar, R.id.toolbar_title, options);
		final TextView rightCreate = findView(R.id.action_bar_right_clickable_textview);
		rightCreate.setText(R.string.create);
		rightCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 创建分组
				GroupEditActivity.start(ContactGroupListActivity.this, null,
						null);
			}
		});
		// Runs after setContentView so findView can locate the list view.
		onInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadGroupList();
	}

	private void onInit() {
		groupListView = findView(R.id.grouplist_listview);
		groupListAdapter = new ContactGroupListAdapter(this, groupList, this);
		groupListView.setAdapter(groupListAdapter);
	}

	/**
	 * 加载分组列表
	 */
	private void loadGroupList() {
		AsyncObserverCallback callback = new AsyncObserverCallback() {

			@Override
			public void response(Response r) {
				// A success response that carries a different command ID falls to the error branch
				// and shows its return message.
				if (r.isSuccess() && r.getCommandID() == RequestData.COMMAND_GROUP_LIST) {
					List<ContactGroup> items = r.getListWithKey("friendGroupList", ContactGroup.class);
					// If the list key is missing, the current rows are left untouched rather than
					// emptied.
					if (items != null) {
						groupList.clear();
						groupList.addAll(items);
						groupListAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(ContactGroupListActivity.this,
							r.getReturnmsg(), Toast.LENGTH_SHORT).show();
				}
			}
		};

		AsyncHttpRequest.sendData(this,
				RequestData.getRequestByGroupList(), callback, null);
	}

	@Override
	public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
		return ContactGroupViewHolder.class;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the single view holder class returned above.
		return 1;
	}

	@Override
	public boolean enabled(int position) {
		return true;
	}

	/**
	 * 删除组
	 */
	public void delGroup(final String nfgid) {
		// On success it fetches the whole list again rather than removing the row locally, so the
		// display follows the server's state.
		AsyncObserverCallback callback = new AsyncObserverCallback() {

			@Override
			public void response(Response r) {
				if (r.isSuccess() && r.getCommandID() == RequestData.COMMAND_GROUP_DELGROUP) {
					ToastHelper.showToast(ContactGroupListActivity.this, "删除成功");
					loadGroupList();
				} else {
					Toast.makeText(ContactGroupListActivity.this,
							r.getReturnmsg(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		AsyncHttpRequest.sendData(this,
				RequestData.getRequestByGroupDeleteGroup(nfgid), callback, null);
	}
}
