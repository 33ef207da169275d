/*
 * Shows every file message of one chat session, grouped under month headers. startActivity passes
 * the source message as an intent extra, and onCreate reads it back. findViews then binds a
 * RecyclerView to an adapter that shares the fileItems list. queryFiles asks MsgService for the
 * session's file messages. Its success callback, addMediaItem, appends a header row whenever the
 * month changes, then one row per message, and refreshes the adapter. findViews must run before
 * queryFiles, because the callback writes into fileItems and adapter.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.adapter.HisMsgFileAdapter;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

public class WatchFileMenuActivity extends UI {

    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    private RecyclerView recyclerView;
    private HisMsgFileAdapter adapter;
    /**
     * The adapter holds this same list object, so rows appended here appear once
     * notifyDataSetChanged is called.
     */
    private List<HisMsgFileAdapter.FileItem> fileItems;
    private IMMessage message;

    public static void startActivity(Context context, IMMessage message) {
        Intent intent = new Intent();
        intent.setClass(context, WatchFileMenuActivity.class);
        // onCreate reads this back with getSerializableExtra; only the message's session id and
        // session type are used later.
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nim_watch_pic_video_menu_activity);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.watch_file_title;
        options.navigateId = R.drawable.nim_actionbar_white_back_icon;
        setToolBar(R.id.toolbar, options);
        // message must be set before queryFiles, which reads its session id and type; findViews
        // must run before it too, since the query callback fills fileItems and calls the adapter.
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        findViews();
        queryFiles();
    }

    private void findViews() {
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fileItems = new ArrayList<>();
        adapter = new HisMsgFileAdapter(this,fileItems);
        recyclerView.setAdapter(adapter);
    }

    private void queryFiles() {
        List<MsgTypeEnum> types = new ArrayList<>();
        types.add(MsgTypeEnum.file);
        // The anchor is an empty message in the same session with time 0; nothing but the session
        // id and type is taken from the source message.
        IMMessage anchor = MessageBuilder.createEmptyMessage(message.getSessionId(), message.getSessionType(), 0);
        // Only the file type is requested, in QUERY_OLD direction, with Integer.MAX_VALUE as the
        // limit, so the count is not capped in practice.
        NIMClient.getService(MsgService.class).queryMessageListByTypes(types, anchor,
                0, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE, false).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {
                addMediaItem(param);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * timeStr starts empty, so the first message always gets a header. For messages in months
     * 202403, 202403, 202402 the rows become: header, item, item, header, item. A header row
     * carries the same message with isDate true plus its time.
     */
    private void addMediaItem(List<IMMessage> params) {
        if (params != null && params.size() >= 0) {
            String timeStr = "";
            for (IMMessage param : params) {
                String time = TimeUtil.getDateTimeString(param.getTime(), "yyyyMM");
                if (!TextUtils.equals(time, timeStr)) {
                    HisMsgFileAdapter.FileItem fileItem = new HisMsgFileAdapter.FileItem(param, true);
                    fileItem.setTime(param.getTime());
                    fileItems.add(fileItem);
                    timeStr = time;
                }
                HisMsgFileAdapter.FileItem fileItem = new HisMsgFileAdapter.FileItem(param, false);
                fileItems.add(fileItem);
            }
            // A single full refresh runs after all rows are appended, rather than one per insert.
            adapter.notifyDataSetChanged();
        }
    }
}
