/*
 * Lets the user create a group or rename an existing one through the same name field and done
 * button. The mode comes from the intent: start adds the name and id extras only when both are
 * non-empty, and isGroupAdd treats a missing or empty value in either as create mode. That mode
 * picks the toolbar title, decides whether the field is pre-filled, and chooses which request
 * submitData sends. A successful response to either request finishes the activity, and a failure
 * shows the server's message.
 */
package com.drabetor.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetor.R;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.widget.ClearableEditTextWithIcon;
import com.netease.nim.uikit.common.util.string.StringUtil;

/**
 * 群组编辑
 */
public class GroupEditActivity extends UI {
    //创建群组：isEmpty(groupid)==true，修改群组: isEmpty(groupid)==false
    private static final String EXTRA_GROUP_ID = "extra_groupid";
    private static final String EXTRA_GROUP_NAME = "extra_groupname";

    /**
     * 启动群组编辑页面，
     *
     * @param context
     * @param groupName：如果传入是的空值则是添加模式，如果是非空值，则是编辑模式
     */
    public static final void start(Context context, String groupName, String groupId) {
        Intent intent = new Intent();
        intent.setClass(context, GroupEditActivity.class);
        // Passing only one of the two values opens create mode, because neither extra is then set.
        if (!StringUtil.isEmpty(groupName) && !StringUtil.isEmpty(groupId)) {
            intent.putExtra(EXTRA_GROUP_NAME, groupName);
            intent.putExtra(EXTRA_GROUP_ID, groupId);
        }
        context.startActivity(intent);
    }


    private ClearableEditTextWithIcon editTextWithIcon;

    private String groupName;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupedit);

        // Either value is null when start left the extras out, and isGroupAdd reads that as create
        // mode.
        this.groupName = this.getIntent().getStringExtra(EXTRA_GROUP_NAME);
        this.groupId = this.getIntent().getStringExtra(EXTRA_GROUP_ID);

        //新建群组，或：编辑群组
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = isGroupAdd() ? R.string.groupadd_title : R.string.groupedit_title;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);

        TextView doneTextView = findView(R.id.action_bar_right_clickable_textview);
        doneTextView.setText(R.string.done);
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //提交数据，
                submitData();
            }
        });

        this.onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onInit() {
        this.editTextWithIcon = findView(R.id.groupedit_name_edit);
        if (!isGroupAdd()) {
            this.editTextWithIcon.setText(groupName);
        }
    }

    private void submitData() {

        // This local shadows the groupName field, so the field keeps the name the screen opened
        // with while the request carries the edited text.
        String groupName = editTextWithIcon.getText().toString();
        // An empty name shows the hint toast and sends no request.
        if (StringUtil.isEmpty(groupName)) {
            ToastHelper.showToast(GroupEditActivity.this, R.string.groupadd_hint);
            return;
        }

        AsyncObserverCallback callBack = new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                // A success with any other command ID leaves the screen open; both expected
                // commands simply finish.
                if (response.isSuccess()) {
                    if (response.getCommandID() == RequestData.COMMAND_GROUP_ADDGROUP) {
                        finish();
                    } else if (response.getCommandID() == RequestData.COMMAND_GROUP_UPDATEGROUP) {
                        finish();
                    }
                } else {
                    Toast.makeText(GroupEditActivity.this, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // An update sends the unchanged groupId together with the newly typed name.
        AsyncHttpRequest.sendData(this,
                this.isGroupAdd() ? RequestData.getRequestByGroupAddGroup(groupName)
                        : RequestData.getRequestByGroupUpdateGroup(groupId, groupName),
                callBack, null);
    }

    private boolean isGroupAdd() {
        return StringUtil.isEmpty(this.groupName) || StringUtil.isEmpty(this.groupId);
    }

}
