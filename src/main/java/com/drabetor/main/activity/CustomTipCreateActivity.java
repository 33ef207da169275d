/*
 * Builds a new message template from a title and a set of labelled rows, each row typed by a label
 * type picked in a spinner, and submits it to the server. Label types are fetched once when the
 * screen is created. Each row added afterwards builds its spinner from whatever types are loaded
 * at that moment. Picking a type stores its type id as the spinner's tag, which commitData later
 * reads back. The done action checks title, rows, labels and types in order, stops at the first
 * failure with a hint, and closes the screen only after the server confirms the add.
 */
package com.drabetor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetor.normallib.base.utils.ToastUtil;
import com.drabetor.R;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.MessageTemplateLabeltype;
import com.drabetor.nimconn.bean.MessageTemplateProp;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomTipCreateActivity extends UI implements View.OnClickListener{
    private TextView vMsgtplTitle;
    private LinearLayout vMsgtplBodyLayout;
    private Button vMsgtplBtnAddTag;
    /**
     * Label types from the server; spinner positions index straight into this list.
     */
    private List<MessageTemplateLabeltype> labelTypeList = new ArrayList<>();

    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CustomTipCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tip_create);

        ToolBarOptions toolbarOptions = new NimToolBarOptions();
        toolbarOptions.titleId = R.string.customtip_create_title;
        setToolBar(R.id.toolbar, R.id.toolbar_title, toolbarOptions);
        TextView titleRight = findView(R.id.action_bar_right_clickable_textview);
        titleRight.setText(R.string.done);
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitData();
            }
        });


        initView();
        loadData();
    }

    /**
     * Replaces labelTypeList on a successful tag-list response; a response without the key leaves
     * it unchanged. Spinners already built are not refreshed.
     */
    private void loadData() {
        AsyncHttpRequest.sendData(this, RequestData.getRequestByCustomtipTaglist(), new AsyncObserverCallback() {
            @Override
            public void response(Response result) {
                DialogMaker.dismissProgressDialog();
                if (result.isSuccess() && result.getCommandID() == RequestData.COMMAND_CUSTOMTIP_TAGLIST) {
                    List<MessageTemplateLabeltype> _records =
                            result.getListWithKey("labelTypeList", MessageTemplateLabeltype.class);
                    if (_records != null) {
                        labelTypeList.clear();
                        labelTypeList.addAll(_records);
                    }
                } else {
                    Toast.makeText(CustomTipCreateActivity.this, result.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }


    private void initView() {
        vMsgtplTitle = findView(R.id.customtip_create_msgtpl_title);
        vMsgtplBodyLayout = findView(R.id.customtip_create_msgtpl_body);
        vMsgtplBtnAddTag = findView(R.id.customtip_create_msgtpl_addtag);
        vMsgtplBtnAddTag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.customtip_create_msgtpl_addtag) {
            addTag();
        }
    }

    /**
     * Inflates one row with a label field, a type spinner and a delete button, and appends it to
     * the body layout. If the types have not loaded yet, the spinner is empty and its tag stays
     * null, so commitData rejects the row.
     */
    private void addTag() {
        final View tagLayout = LayoutInflater.from(this).inflate(R.layout.customtip_create_prop, null);

        final Spinner spinner = tagLayout.findViewById(R.id.customtip_create_msgtpl_label_input);
        List<String> typeNames = new ArrayList<>();
        for (MessageTemplateLabeltype messageTemplateLabeltype : labelTypeList) {
            typeNames.add(messageTemplateLabeltype.getName());
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tag carries the selected type id for commitData; positions outside
                // labelTypeList leave it unset.
                if (position < labelTypeList.size()) {
                    spinner.setTag(labelTypeList.get(position).getTypeid());
                }

                // The view passed in is the closed spinner's item built from simple_spinner_item,
                // so it is cast to a TextView and restyled on each selection.
                TextView textView = (TextView) view;
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                textView.setTextColor(CustomTipCreateActivity.this.getResources().getColor(R.color.color_grey_999999));
                textView.setTextSize(14.0f);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tagLayout.findViewById(R.id.customtip_create_msgtpl_label_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting removes the row view itself, and commitData reads only the rows still
                // attached.
                vMsgtplBodyLayout.removeView(tagLayout);
            }
        });



        vMsgtplBodyLayout.addView(tagLayout);
    }

    /**
     * Checks run in order: a non-empty title, at least one row, then for each row a non-empty
     * label and a selected type. The first failure shows its hint and nothing is sent.
     */
    private void commitData() {
        showKeyboard(false);

        String mMsgtplTitle = vMsgtplTitle.getText().toString();
        if (StringUtil.isEmpty(mMsgtplTitle)) {
            ToastUtil.showToast(this, getString(R.string.customtip_create_msgtpl_title_hint));
            return;
        }

        if (vMsgtplBodyLayout.getChildCount() == 0) {
            ToastUtil.showToast(this, getString(R.string.customtip_create_msgtpl_tag_add_hint));
            return;
        }

        List<MessageTemplateProp> props = new ArrayList<>();
        for (int i=0;i<vMsgtplBodyLayout.getChildCount();i++) {
            View view = vMsgtplBodyLayout.getChildAt(i);
            String labelname = ((TextView)view.findViewById(R.id.customtip_create_msgtpl_label)).getText().toString();
            if (StringUtil.isEmpty(labelname)) {
                ToastUtil.showToast(this, getString(R.string.customtip_create_msgtpl_tag_hint));
                return;
            }

            // Type id set by the spinner's selection listener; null means no type was ever
            // selected on this row.
            Object typeid = view.findViewById(R.id.customtip_create_msgtpl_label_input).getTag();
            if (typeid == null) {
                ToastUtil.showToast(this, getString(R.string.customtip_create_msgtpl_tag_prop_hint));
                return;
            }

            MessageTemplateProp prop = new MessageTemplateProp();
            prop.setTypeid((int)typeid);
            prop.setLabelname(labelname);
            props.add(prop);
        }

        if (props.size() == 0) {
            ToastUtil.showToast(this, getString(R.string.customtip_create_msgtpl_tag_add_hint));
            return;
        }


        // The server message is shown for every response, but the screen finishes only on success
        // with the add command ID. The list screen then fetches again in its onResume.
        AsyncHttpRequest.sendData(this, RequestData.getRequestByCustomtipAdd(mMsgtplTitle, props, null), new AsyncObserverCallback() {
            @Override
            public void response(Response result) {
                DialogMaker.dismissProgressDialog();

                Toast.makeText(CustomTipCreateActivity.this, result.getReturnmsg(), Toast.LENGTH_SHORT).show();
                if (result.isSuccess() && result.getCommandID() == RequestData.COMMAND_CUSTOMTIP_ADD) {
                    finish();
                }
            }
        }, null);
    }
}
