/*
 * Lets the user build or edit a message template made of a title and a list of field rows, where
 * each row pairs free label text with a type chosen from a list the server provides. onCreate
 * wires the toolbar's done button and the add-field button, and then loadData fetches the type
 * list. The passed template's title and rows are drawn only after that list arrives, because
 * addTag needs labelTypeList to fill each row's spinner. Each row keeps its chosen type ID as the
 * spinner's tag, and commitData reads the rows back from the body layout in order, checks them and
 * sends the whole template.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetor.normallib.base.utils.ToastUtil;
import com.drabetor.R;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.MessageTemplate;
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

/**
 * 编辑自定义模版详情
 */
public class CustomTipEditActivity extends UI implements View.OnClickListener {

    private TextView vMsgtplTitle; // 标题
    private LinearLayout vMsgtplBodyLayout; // 字段
    private Button vMsgtplBtnAddTag; // 添加字段
    /**
     * Label types from the server, in spinner order; a spinner position is used directly as an
     * index into this list, both when picking a preset row and in onItemSelected.
     */
    private List<MessageTemplateLabeltype> labelTypeList = new ArrayList<MessageTemplateLabeltype>();
    /**
     * Template passed in through the intent, or null when none was passed, in which case no
     * template ID goes with the save request.
     */
    private MessageTemplate messageTemplate;

    /**
     * 跳转到编辑页面
     */
    public static void startActivity(Context context, MessageTemplate data) {
        Intent intent = new Intent();
        intent.setClass(context, CustomTipEditActivity.class);
        // The template goes in as a Serializable extra; loadData reads it back under the same
        // "msgtpl" key.
        intent.putExtra("msgtpl", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tip_edit);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.customtip_edit_title;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);

        // The toolbar's right-hand text view serves as the done button and starts the save.
        TextView button = findView(R.id.action_bar_right_clickable_textview);
        button.setText(R.string.done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitData();
            }
        });

        // initView must run first so the title view and body layout exist by the time the tag-list
        // response fills them.
        initView();
        loadData();
    }

    private void loadData() {
        // The template is read before the request is sent so that the callback can render it.
        messageTemplate = (MessageTemplate) getIntent().getSerializableExtra("msgtpl");
        AsyncHttpRequest.sendData(this, RequestData.getRequestByCustomtipTaglist(), new AsyncObserverCallback() {
            @Override
            public void response(Response rspData) {
                DialogMaker.dismissProgressDialog();
                // A failure, or a reply for another command, shows the server's message. A
                // successful reply without a labelTypeList leaves the page empty and shows
                // nothing.
                if (rspData.isSuccess() && rspData.getCommandID() == RequestData.COMMAND_CUSTOMTIP_TAGLIST) {
                    List<MessageTemplateLabeltype> list = rspData.getListWithKey("labelTypeList", MessageTemplateLabeltype.class);
                    if (list != null) {
                        labelTypeList.clear();
                        labelTypeList.addAll(list);

                        // 加载编辑模版
                        if (messageTemplate != null) {
                            vMsgtplTitle.setText(messageTemplate.getTemplatename());
                            if (messageTemplate.getProps() != null) {
                                // Each saved field becomes one row, in stored order, with its type
                                // preselected by addTag.
                                for (MessageTemplateProp msgtpl_prop : messageTemplate.getProps()) {
                                    addTag(msgtpl_prop);
                                }
                            }
                        }


                    }

                } else {
                    Toast.makeText(CustomTipEditActivity.this, rspData.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);


    }


    private void initView() {
        vMsgtplTitle = findView(R.id.customtip_edit_msgtpl_title);

        vMsgtplBodyLayout = findView(R.id.customtip_edit_msgtpl_body);
        vMsgtplBtnAddTag = findView(R.id.customtip_edit_msgtpl_addtag);
        // Clicks reach this activity's onClick, which appends an empty row.
        vMsgtplBtnAddTag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customtip_edit_msgtpl_addtag:
                // A null prop gives a row with an empty label, and its spinner starts on the first
                // type.
                addTag(null);
                break;
        }
    }

    /**
     * Inflates one field row and fills its spinner with every label type name; for an existing
     * prop it also selects the type whose ID matches and fills in the label. Example: with type
     * IDs [3, 5, 7] and a prop of type 5, position becomes 1. If no ID matches, position stays 0,
     * the first type; if several match, the last one wins.
     */
    private void addTag(MessageTemplateProp prop) {
        // Inflating with a null parent drops the row root's layout_ attributes, so the row gets
        // the body layout's default layout params when it is added.
        View view = LayoutInflater.from(this).inflate(R.layout.customtip_edit_prop, null);
        final Spinner spinner = view.findViewById(R.id.customtip_edit_msgtpl_label_input);
        List<String> nameList = new ArrayList<String>();
        int position = 0;
        for (int i = 0; i < labelTypeList.size(); i++) {
            MessageTemplateLabeltype labelType = labelTypeList.get(i);
            nameList.add(labelType.getName());
            if (prop!=null && prop.getTypeid()==labelType.getTypeid()){
                position = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, nameList); //selected item will look like a spinner set from XML
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen type ID is stored as the spinner's tag, where commitData reads it.
                // Until this listener first fires, or if the type list is empty, the tag stays
                // null and saving is refused for that row.
                if (position<labelTypeList.size()){
                    spinner.setTag(labelTypeList.get(position).getTypeid());
                }
                // The shown selection is restyled on every pick, right-aligned in grey at 14sp.
                TextView textView = (TextView) view;
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                textView.setTextColor(getResources().getColor(R.color.color_grey_999999));
                textView.setTextSize(14);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (prop!=null){
            // Selecting the matched position lets the listener store that type's ID as the tag.
            spinner.setSelection(position);
            ((EditText) view.findViewById(R.id.customtip_edit_msgtpl_label)).setText(prop.getLabelname());
        }
        vMsgtplBodyLayout.addView(view);
    }


    // 保存模版数据
    private void commitData() {
        // Validation stops at the first problem and shows a toast for it. The order is: empty
        // title, no rows, then for each row in display order an empty label or a missing type.
        showKeyboard(false);
        // 校验数据
        String title = vMsgtplTitle.getText().toString();
        if (StringUtil.isEmpty(title)) {
            ToastUtil.showToast(CustomTipEditActivity.this, getString(R.string.customtip_edit_msgtpl_title_hint));
            return;
        }

        if (vMsgtplBodyLayout.getChildCount() == 0) {
            ToastUtil.showToast(CustomTipEditActivity.this, getString(R.string.customtip_edit_msgtpl_tag_add_hint));
            return;
        }

        List<MessageTemplateProp> msgtpl_prop = new ArrayList<MessageTemplateProp>();
        // Rows are read in the body layout's child order, and that becomes the field order sent to
        // the server.
        for (int i = 0; i < vMsgtplBodyLayout.getChildCount(); i++) {
            View view = vMsgtplBodyLayout.getChildAt(i);
            TextView labelView = view.findViewById(R.id.customtip_edit_msgtpl_label);
            String label = labelView.getText().toString();
            if (StringUtil.isEmpty(label)) {
                ToastUtil.showToast(CustomTipEditActivity.this, getString(R.string.customtip_edit_msgtpl_tag_hint));
                return;
            }
            Object value = view.findViewById(R.id.customtip_edit_msgtpl_label_input).getTag();
            if (value==null){
                ToastUtil.showToast(CustomTipEditActivity.this, getString(R.string.customtip_edit_msgtpl_tag_prop_hint));
                return;
            }
            // Only onItemSelected sets this tag, and it sets it to the selected type's ID.
            int typeid = (Integer) value;
            MessageTemplateProp prop = new MessageTemplateProp();
            prop.setTypeid(typeid);
            prop.setLabelname(label);
            msgtpl_prop.add(prop);
        }
        if (msgtpl_prop.size() == 0) {
            ToastUtil.showToast(CustomTipEditActivity.this, getString(R.string.customtip_edit_msgtpl_tag_add_hint));
            return;
        }
        // Existing prop rows are sent as a whole new list together with the template ID from the
        // intent extra; without that extra no ID goes, and the server saves a new template. The page
        // closes only on success with command ID 29; the server message is shown in every case.
        AsyncHttpRequest.sendData(this, RequestData.getRequestByCustomtipAdd(title, msgtpl_prop, messageTemplate == null ? null : messageTemplate.getTemplateid()), new AsyncObserverCallback() {
            @Override
            public void response(Response rspData) {
                DialogMaker.dismissProgressDialog();
                Toast.makeText(CustomTipEditActivity.this, rspData.getReturnmsg(), Toast.LENGTH_SHORT).show();
                if (rspData.isSuccess() && rspData.getCommandID() == RequestData.COMMAND_CUSTOMTIP_ADD) {
                    // On failure the page stays open and every row keeps its edits.
                    finish();
                }
            }
        }, null);
    }
}
