/*
 * Shows the user's saved (collected) messages in a list and lets them pick one to hand back to the
 * caller. onCreate reads the launch flag and builds the RecyclerView with a MsgAdapter that is
 * bound to the shared items list. onResume queries the collect list, clears items, decodes each
 * entry's Base64 data into an IMMessage and refreshes the adapter. Tapping a row re-encodes that
 * message as a Base64 string, sets it as an RESULT_OK result and finishes, so the choice only
 * reaches a caller that used startActivityForResult.
 */
package com.drabetor.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabetor.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.helper.ConvertSerializeHelper;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;
import com.netease.nim.uikit.common.ui.recyclerview.listener.OnItemClickListener;
import com.netease.nim.uikit.common.ui.recyclerview.loadmore.MsgListFetchLoadMoreView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.CollectInfo;
import com.netease.nimlib.sdk.msg.model.CollectInfoPage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有消息类型收藏列表
 */

public class CollectActivity extends UI {

    /**
     * Key of the result extra; its value is the Base64 string from convertToStringByBase64, the
     * same encoding addCollects decodes from collect data.
     */
    public final static String EXTRA_IMMESSAGE = "extra_immessage";

    private final static String EXTRA_ISSEND = "extra_issend";

    /**
     * The adapter is built over this same list object, so clearing or adding here followed by
     * notifyDataSetChanged is what updates the screen, and click positions index into it.
     */
    private List<IMMessage> items;

    private RecyclerView collectListView;

    private MsgAdapter adapter;

    // 启动时传入的发送标识
    private boolean isSend = false;

    /**
     * Opens the list without a request code, so a selection still closes the screen but returns
     * its result to no caller.
     */
    public static void startActivity(Context context, boolean isSend) {
        Intent intent = new Intent();
        intent.setClass(context, CollectActivity.class);
        intent.putExtra(EXTRA_ISSEND, isSend);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, boolean isSend, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CollectActivity.class);
        intent.putExtra(EXTRA_ISSEND, isSend);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.input_panel_fav;
        options.navigateId = R.drawable.actionbar_dark_back_icon;
        setToolBar(R.id.toolbar, options);
        isSend = getIntent().getBooleanExtra(EXTRA_ISSEND, false);
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list each time the screen comes back into view,
        // not just on first creation.
        loadCollectData();
    }

    private void findViews() {
        collectListView = findView(R.id.collectListview);
        collectListView.setLayoutManager(new LinearLayoutManager(this));
        collectListView.requestDisallowInterceptTouchEvent(true);
        collectListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        items = new ArrayList<IMMessage>();
        adapter = new MsgAdapter(collectListView, items, null);
        adapter.setFetchMoreView(new MsgListFetchLoadMoreView());
        adapter.setLoadMoreView(new MsgListFetchLoadMoreView());
        collectListView.setAdapter(adapter);
        collectListView.addOnItemTouchListener(listener);

    }

    /**
     * 分页查询收藏列表
     */
    private void loadCollectData() {
        // A null anchor with the current time and QUERY_OLD asks for the newest collects going
        // back in time, capped at 100; no later page is ever requested, so only those 100 can
        // appear.
        NIMClient.getService(MsgService.class).queryCollect(null, System.currentTimeMillis(), 100, QueryDirectionEnum.QUERY_OLD).setCallback(new RequestCallback<CollectInfoPage>() {
            @Override
            public void onSuccess(CollectInfoPage param) {
                // A null page leaves the previous items on screen and only shows a toast.
                if (param == null) {
                    ToastHelper.showToast(CollectActivity.this, "从服务的分页查询收藏列表为空");
                } else {
                    // 每次回到页面都会重新查询第一页，先清掉旧数据
                    items.clear();
                    addCollects(param.getCollectList());
                }
            }

            // Failures and exceptions are ignored, so the list keeps whatever it last showed.
            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * 添加数据
     */
    private void addCollects(List<CollectInfo> collectList){
        for(CollectInfo info : collectList){
            try{
                // A decode that throws is caught below and a null result is skipped; either way
                // that collect is dropped and the loop goes on, e.g. 5 collects with 1 undecodable
                // show 4 rows.
                IMMessage imMessage = (IMMessage) ConvertSerializeHelper.convertToObjectByBase64(info.getData());
                if(imMessage == null){
                    continue;
                }
                items.add(imMessage);
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        // One refresh after the whole batch, rather than one per added item.
        adapter.notifyDataSetChanged();
    }

    /**
     * String 2 byte[]
     */
    private byte[] getByte(String m) {
        // Starting from an empty array means any serialization failure returns zero bytes instead
        // of null.
        byte[] buf = new byte[0];
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(m);
            buf = byteOut.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return buf;
    }

    private OnItemClickListener listener = new OnItemClickListener() {

        @Override
        public void onItemClick(IRecyclerView adapter, View view, int position) {
            // The click position is used directly as an index into items.
            selectCollect(items.get(position));
        }

        @Override
        public void onItemLongClick(IRecyclerView adapter, View view, int position) {

        }

        @Override
        public void onItemChildClick(IRecyclerView adapter, View view, int position) {

        }

    };

    /**
     * select collect and return it as the result
     */
    private void selectCollect(IMMessage imMessage) {
        Intent intent = new Intent();
        // Encodes with the inverse of the helper addCollects uses to decode.
        intent.putExtra(EXTRA_IMMESSAGE,ConvertSerializeHelper.convertToStringByBase64(imMessage));
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
