/*
 * Shows the phone's own contacts in a list and marks which of their numbers the server knows. On
 * creation the list view is bound to an adapter over a shared list and a progress dialog is shown.
 * A one-second delayed message then calls loadLocalPhoneList, and the toolbar's refresh button
 * shows the dialog and calls the same method again. loadLocalPhoneList rebuilds the rows from the
 * device contacts with status "0" and sends their numbers to the server. Its callback copies
 * status and accid from matching returned entries, refreshes the adapter and closes the dialog.
 * The activity itself is the adapter delegate and supplies a single row type.
 */
package com.drabetor.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.drabetor.R;
import com.drabetor.contact.viewholder.LocalPhoneViewHolder;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.LocalPhone;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本机通讯录列表
 */
public class ContactLocalPhoneListActivity extends UI implements TAdapterDelegate {

    private ListView localPhoneListView;

    /**
     * The same instance is handed to the adapter in onInit, so loadLocalPhoneList clears and
     * refills it in place; assigning a new list here would leave the adapter showing the old rows.
     */
    private List<LocalPhone> localPhoneList = new ArrayList<>();

    private LocalPhoneListAdapter localPhoneListAdapter;

    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ContactLocalPhoneListActivity.class);

        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localphonelist);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.localphone_list;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);

        // The toolbar's right-hand text view becomes a refresh button, and it shows the same
        // progress dialog as the first load, which only the server callback dismisses.
        TextView refreshView = findView(R.id.action_bar_right_clickable_textview);
        refreshView.setText(R.string.refresh_btn);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMaker.showProgressDialog(ContactLocalPhoneListActivity.this,"正在同步手机通讯录",false);
                loadLocalPhoneList();
            }
        });

        this.onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onInit() {
        this.localPhoneListView = findView(R.id.localphone_listview);
        localPhoneListAdapter = new LocalPhoneListAdapter(this, localPhoneList, this);
        this.localPhoneListView.setAdapter(localPhoneListAdapter);

        DialogMaker.showProgressDialog(this,"正在同步手机通讯录",false);

        //延时加载数据
        Handler handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                loadLocalPhoneList();
            }
        };
        // The no-argument Handler binds to the looper of the thread running onInit, which is the
        // main thread here, so the contacts are read and the request is sent on the UI thread
        // about 1000 ms later.
        handler.sendEmptyMessageDelayed(0,1000);


    }

    /**
     * 加载通信录列表
     */
    private void loadLocalPhoneList() {
        List<Map<String, String>> hashMapList = ContactHelper.ReadAllContacts(this);//读取所有联系人

        List<String> phoneList = new ArrayList<>();
        this.localPhoneList.clear();
        // Each contact map yields one number for the request and one row defaulting to status "0";
        // a map without a "phone" entry adds null to both lists, and the matching step skips such
        // rows.
        for (Map<String, String> data : hashMapList) {
            phoneList.add(data.get("phone"));
                LocalPhone localPhone=new LocalPhone();
                localPhone.setName(data.get("name"));
                localPhone.setPhone(data.get("phone"));
                localPhone.setStatus("0");
            this.localPhoneList.add(localPhone);

        }

        AsyncObserverCallback callBack = new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                // A failure, and also a success that carries another command ID, falls to the
                // toast branch; in every case the dialog is dismissed at the end.
                if (response.isSuccess() && response.getCommandID() == RequestData.COMMAND_LOCAL_PHONELIST) {
                    List<LocalPhone> localPhoneResultList = response.getListWithKey("syncphoneresult", LocalPhone.class);
                    if (localPhoneResultList != null) {
                        // Each local row takes status and accid from the first returned entry with
                        // an equal phone string, e.g. a row with "123" and results ["456","123"]
                        // takes the second entry's values, while unmatched rows keep status "0".
                        for (LocalPhone lpL : localPhoneList) {
                            if(lpL.getPhone()==null)continue;
                            for (LocalPhone lpR : localPhoneResultList) {
                                if (lpL.getPhone().equals(lpR.getPhone())) {
                                    lpL.setStatus(lpR.getStatus());
                                    lpL.setAccid(lpR.getAccid());
                                    break;
                                }
                            }
                        }
                        // The adapter is notified only when the server returned a result list.
                        localPhoneListAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(ContactLocalPhoneListActivity.this, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }

                DialogMaker.dismissProgressDialog();

            }
        };
        // The phone number list is built into a request only on API 26 (O) and above; on older
        // versions null is passed as the request.
        AsyncHttpRequest.sendData(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? RequestData.getRequestBySyncLocalPhone(phoneList) : null,
                callBack, null);
    }


    /**
     * Every position uses LocalPhoneViewHolder, which is consistent with the single view type and
     * all-enabled rows below.
     */
    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
        return LocalPhoneViewHolder.class;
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
