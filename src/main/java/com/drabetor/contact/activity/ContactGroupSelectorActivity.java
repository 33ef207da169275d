/*
 * Lets the user pick one contact group for a given friend account and submit it to the server. The
 * starting group ID and the account arrive as intent extras. onResume fetches the group list, then
 * selectPosition shows check marks on every group and checks the one matching currSelGroupId. The
 * done button sends the chosen group and account and closes the screen on success. The toolbar
 * create action opens GroupEditActivity, and returning to this screen reloads the list.
 */
package com.drabetor.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupSelectorActivity extends UI implements TAdapterDelegate {
	private static final String EXTRA_NFGID = "extra_group_nfgid";
	private static final String EXTRA_ACCOUNT = "extra_group_account";

	private ListView groupListView;
	private ContactGroupListAdapter groupListAdapter;
	private List<ContactGroup> groupList = new ArrayList<ContactGroup>();
	/**
	 * Never null after onCreate, because a missing extra is replaced by the empty string; it is
	 * sent as is on submit.
	 */
	private String currSelGroupId = "";
	/**
	 * Unlike currSelGroupId, this is not defaulted and may be null; onSubmitSet refuses to send
	 * while it is empty.
	 */
	private String account = "";
	private Button vSelectorBtn;

	/**
	 * 启动
	 *
	 * @param context
	 */
	public static final void start(Context context, String nfgid, String account) {
		Intent intent = new Intent();
		intent.setClass(context, ContactGroupSelectorActivity.class);
		intent.putExtra(EXTRA_NFGID, nfgid);
		intent.putExtra(EXTRA_ACCOUNT, account);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);
		currSelGroupId = getIntent().getStringExtra(EXTRA_NFGID);
		if (StringUtil.isEmpty(currSelGroupId)) currSelGroupId = "";
		account = getIntent().getStringExtra(EXTRA_ACCOUNT);

		ToolBarOptions options = new NimToolBarOptions();
		options.titleId = R.string.groupselector_title;
		setToolBar(R.id.toolbar, R.id.toolbar_title, options);
		final TextView rightCreate = findView(R.id.action_bar_right_clickable_textview);
		rightCreate.setText(R.string.create);
		rightCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupEditActivity.start(ContactGroupSelectorActivity.this, null, null);
			}
		});
		onInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadGroupList();
	}

	private void onInit() {
		groupListView = findView(R.id.grouplist_listview);
		vSelectorBtn = findView(R.id.contactgroup_selector_done);
		// The adapter holds groupList itself, so refilling it in place shows up after
		// notifyDataSetChanged.
		groupListAdapter = new ContactGroupListAdapter(this, groupList, this);
		groupListView.setAdapter(groupListAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

			}
		});

		vSelectorBtn.setVisibility(View.VISIBLE);
		vSelectorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitSet();
			}
		});
	}

	/**
	 * 加载分组列表
	 */
	private void loadGroupList() {
		AsyncObserverCallback callback = new AsyncObserverCallback() {

			@Override
			public void response(Response r) {
				// Uses a different request and response key from the group list screen; any other
				// command ID shows the return message.
				if (r.isSuccess() && r.getCommandID() == RequestData.COMMAND_GROUP_ONLYGROUP) {
					List<ContactGroup> items = r.getListWithKey("groupList", ContactGroup.class);
					if (items != null) {
						groupList.clear();
						groupList.addAll(items);
						// Reapplies the check marks to the newly added items using the remembered
						// id, then refreshes the adapter.
						selectPosition(currSelGroupId);
					}
				} else {
					Toast.makeText(ContactGroupSelectorActivity.this,
							r.getReturnmsg(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		AsyncHttpRequest.sendData(this,
				RequestData.getRequestByGroupGetOnly(), callback, null);
	}

	@Override
	public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
		return ContactGroupViewHolder.class;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean enabled(int position) {
		// Reports every row to the adapter as disabled.
		return false;
	}

	/**
	 * Marks every group as checkable and checks only those whose id equals nfgid, updating
	 * currSelGroupId when one matches. With no match, all groups are unchecked and the previous id
	 * is kept. Example: with ids a, b, c and nfgid b, only b ends up checked.
	 */
	public void selectPosition(String nfgid){
		for(ContactGroup contactGroup : groupList){
			contactGroup.setShowCheck(true);
			if (contactGroup.getNfgid().equals(nfgid)) {
				contactGroup.setChecked(true);
				currSelGroupId = nfgid;
			} else {
				contactGroup.setChecked(false);
			}
		}
		groupListAdapter.notifyDataSetChanged();
	}

	/**
	 * 提交分组
	 */
	private void onSubmitSet() {
		// Checks only the account; currSelGroupId is sent even when it is empty.
		if (StringUtil.isEmpty(account)) {
			ToastHelper.showToast(this, "好友不能为空");
		} else {
			AsyncObserverCallback callback = new AsyncObserverCallback() {
				@Override
				public void response(Response r) {
					if (r.isSuccess() && r.getCommandID() == RequestData.COMMAND_GROUP_SETFRIEND) {
						ToastHelper.showToast(ContactGroupSelectorActivity.this, "设置分组成功");
						// Finishes only on a success with the matching command ID; on failure the
						// screen stays open so the user can retry.
						finish();
					} else {
						Toast.makeText(ContactGroupSelectorActivity.this, r.getReturnmsg(), Toast.LENGTH_SHORT).show();
					}
				}
			};
			AsyncHttpRequest.sendData(this,
					RequestData.getRequestByGroupSetFriend(currSelGroupId, account), callback, null);
		}
	}
}
