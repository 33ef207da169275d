/*
 * Shows the mail list for the account's bound company mailbox. start checks the bound email and
 * passes it in the intent, and onCreate stores it and builds the list view. onResume asks the
 * server for the list each time the page comes to the front and refills the list that the adapter
 * draws from. The toolbar's right button opens the companion receiver page, and the rows are
 * display-only.
 */
package com.drabetor.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetor.DemoCache;
import com.drabetor.R;
import com.drabetor.main.adapter.EmailManagerAdapter;
import com.drabetor.main.viewholder.EmailManagerViewHolder;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.EmailManager;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class EmailManagerActivity extends UI implements TAdapterDelegate {

    /**
     * Key shared by start, which writes the address, and onCreate, which reads it.
     */
    private static final String Extra_Email_Data = "extra_email_data"; // Intent Extra 数据标识

    private ListView emailListView;

    private EmailManagerAdapter emailManagerAdapter;
    /**
     * Backing rows for the adapter, refilled in place by loadData.
     */
    private List<EmailManager> emailManagerList = new ArrayList<>();

    /**
     * Read once in onCreate; every reload queries this address.
     */
    private String email; // 企业邮箱

    private TextView toolbarView;
    /**
     * 校验当前账号绑定的企业邮箱后打开页面
     */
    public static void start(Context context) {
        // Looks up the logged-in account's profile to get its bound email.
        NimUserInfo userInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        // An empty email asks the user to bind one first, and an email ending in neither of the
        // two accepted domain suffixes is refused. Only an email that passes both checks opens the
        // page.
        if(StringUtil.isEmpty(userInfo.getEmail())){
            ToastHelper.showToast(context,"请先在个人中心绑定邮箱");
        }else if(!userInfo.getEmail().endsWith("mail-a.example") && !userInfo.getEmail().endsWith("mail-b.example")){
            ToastHelper.showToast(context,"您绑定的邮箱不是公司企业邮箱，无法使用该功能");
        }else{
            Intent intent = new Intent();
            intent.setClass(context, EmailManagerActivity.class);
            // The checked address travels as the extra that onCreate reads.
            intent.putExtra(Extra_Email_Data, userInfo.getEmail());
            ((Activity)context).startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emaillist);

        email = getIntent().getStringExtra(Extra_Email_Data);

        // Tells the user that only the last week of mail can be viewed.
        ToastHelper.showToast(this,"只可查看近一周的邮件");

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.emailmanager_sender_title;
        setToolBar(R.id.toolbar,R.id.toolbar_title, options);

        toolbarView = findView(R.id.action_bar_right_clickable_textview);
        toolbarView.setText(R.string.emailmanager_receiver_title);
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the receiver page through its own start, which repeats the email check.
                EmailManagerReceiverActivity.start(EmailManagerActivity.this);
            }
        });
        // The adapter is created here, so it exists before onResume runs the first loadData.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list, for example after returning from the
        // receiver page.
        loadData();
    }

    private void loadData() {
        AsyncHttpRequest.sendData(this, RequestData.getRequestByExmailByReceived(email), new AsyncObserverCallback() {
            @Override
            public void response(Response rspData) {
                DialogMaker.dismissProgressDialog();
                // A failure, or a reply for another command, shows the server's message and keeps
                // the current rows. A successful reply without a list changes nothing.
                if (rspData.isSuccess() && rspData.getCommandID() == RequestData.COMMAND_EXMAIL_LIST) {
                    List<EmailManager> list = rspData.getListWithKey("list", EmailManager.class);
                    if (list != null) {
                        // The same list object is cleared and refilled rather than replaced, and
                        // then the adapter is notified.
                        emailManagerList.clear();
                        emailManagerList.addAll(list);
                        emailManagerAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(EmailManagerActivity.this, rspData.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }


    private void initView() {
        emailListView = findView(R.id.email_listview);
        emailManagerAdapter = new EmailManagerAdapter(this, emailManagerList, this);
        emailListView.setAdapter(emailManagerAdapter);
        emailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping a row opens nothing; it only says that details can't be viewed through
                // the API and must be checked on the website.
                ToastHelper.showToast(getApplicationContext(),"Api不支持查看详情，请登录官网查看");
            }
        });
    }


    /**
     * There is one view type: each row at any position uses EmailManagerViewHolder and is enabled.
     */
    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
        return EmailManagerViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
