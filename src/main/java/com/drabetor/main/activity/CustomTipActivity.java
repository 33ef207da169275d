/*
 * Lets the user pick a message template from a list fetched from the server, fill in its fields,
 * and hand the filled template back to the activity that opened this screen. The list and a send
 * panel share one screen. Tapping a row hides the list and the toolbar's create action, shows the
 * panel, and builds one input row for each of the template's props. Back reverses this and fetches
 * the list again. Submitting reads each row back by position into its prop, checks required
 * fields, and finishes with RESULT_OK, carrying the template under "msgtpl".
 */
package com.drabetor.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetor.R;
import com.drabetor.main.adapter.CustomTipAdapter;
import com.drabetor.main.helper.CustomTipDatePickerHelper;
import com.drabetor.main.viewholder.CustomTipViewHolder;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.MessageTemplate;
import com.drabetor.nimconn.bean.MessageTemplateProp;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomTipActivity extends UI implements TAdapterDelegate {
    private ListView noticeListView;
    private TextView toolbarView;
    private CustomTipAdapter customTipAdapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same reference.
     */
    private List<MessageTemplate> messageTemplateList = new ArrayList<>();

    /**
     * The template chosen from the list, plus the send panel views that show it; loadMsgtplData
     * and the send button both read currMessageTemplate, so it is set before the panel is shown.
     */
    private MessageTemplate currMessageTemplate;
    private View currMsgtplView;
    private TextView currMsgtplTitle;
    private Button currMsgtplSendBtn;
    private LinearLayout currMsgtplBody;


    /**
     * The context must be an Activity, because it is cast to one so that it receives the chosen
     * template in onActivityResult under the given request code.
     */
    public static void startActivityForResult(Context context, int _req) {
        Intent intent = new Intent();
        intent.setClass(context, CustomTipActivity.class);
        ((Activity) context).startActivityForResult(intent, _req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tip_noticelist);

        ToolBarOptions toolbarOptions = new NimToolBarOptions();
        toolbarOptions.titleId = R.string.customtip_list;
        setToolBar(R.id.toolbar, R.id.toolbar_title, toolbarOptions);

        // The toolbar's right-hand text opens the create screen; it is hidden while the send panel
        // is showing.
        toolbarView = findView(R.id.action_bar_right_clickable_textview);
        toolbarView.setText(R.string.create);
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTipCreateActivity.startActivity(CustomTipActivity.this);
            }
        });

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here, not only once in onCreate, refreshes the list after the user comes back
        // from the create screen.
        loadData();
    }

    private void loadData() {
        // On a successful response with the list command ID, the whole list is replaced; a
        // response without the list key leaves the old rows in place, and any other response shows
        // the server's message.
        AsyncHttpRequest.sendData(this, RequestData.getRequestByCustomtipList(0), new AsyncObserverCallback() {
            @Override
            public void response(Response result) {
                // The progress dialog is dismissed for every response, success or failure.
                DialogMaker.dismissProgressDialog();
                if (result.isSuccess() && result.getCommandID() == RequestData.COMMAND_CUSTOMTIP_LIST) {
                    List<MessageTemplate> _records =
                            result.getListWithKey("messageTemplateList", MessageTemplate.class);
                    if (_records != null) {
                        messageTemplateList.clear();
                        messageTemplateList.addAll(_records);
                        customTipAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(CustomTipActivity.this, result.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }

    private void initView() {
        noticeListView = findView(R.id.customtip_listview);
        customTipAdapter = new CustomTipAdapter(this, messageTemplateList, this);
        noticeListView.setAdapter(customTipAdapter);
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the data are ignored; otherwise the list is swapped for the
                // send panel of the tapped template.
                if (position < messageTemplateList.size()) {
                    currMessageTemplate = messageTemplateList.get(position);
                    noticeListView.setVisibility(View.GONE);
                    currMsgtplView.setVisibility(View.VISIBLE);
                    toolbarView.setVisibility(View.GONE);
                    loadMsgtplData();
                }
            }
        });

        currMsgtplView = findView(R.id.customtip_msgtpl_send_layout);
        currMsgtplTitle = currMsgtplView.findViewById(R.id.customtip_msgtpl_send_title);
        currMsgtplBody = currMsgtplView.findViewById(R.id.customtip_msgtpl_send_body);
        currMsgtplSendBtn = currMsgtplView.findViewById(R.id.customtip_msgtpl_btn_send);
    }

    @Override
    public void onBackPressed() {
        showKeyboard(false);

        // While the send panel is showing, back returns to the list and fetches it again instead
        // of leaving the activity; otherwise normal back behaviour applies.
        if (currMsgtplView != null && currMsgtplView.getVisibility() == View.VISIBLE) {
            noticeListView.setVisibility(View.VISIBLE);
            currMsgtplView.setVisibility(View.GONE);
            toolbarView.setVisibility(View.VISIBLE);
            loadData();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Adapter delegate: every row is enabled and all rows share one view type, drawn by
     * CustomTipViewHolder.
     */
    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
        return CustomTipViewHolder.class;
    }

    /**
     * Rebuilds the send panel for currMessageTemplate with one inflated row per prop, in prop
     * order, the widget chosen by the prop's element name. Keeping that order is what lets the
     * send button pair child i with prop i. A prop whose element name matches none of the four
     * cases gets only its label.
     */
    private void loadMsgtplData() {
        // Clearing first stops rows from a previously opened template from piling up under the new
        // one.
        currMsgtplBody.removeAllViews();
        currMsgtplTitle.setText(currMessageTemplate.getTemplatename());
        if (currMessageTemplate.getProps() != null) {
            for (MessageTemplateProp prop : currMessageTemplate.getProps()) {
                View view = LayoutInflater.from(this).inflate(R.layout.customtip_send_prop, null);

                ((TextView) view.findViewById(R.id.customtip_send_msgtpl_label)).setText(prop.getLabelname());
                EditText editText = view.findViewById(R.id.customtip_send_msgtpl_label_edittext);
                if (prop.getElname().equals("input")) {
                    editText.setVisibility(View.VISIBLE);
                    editText.setSingleLine();
                } else if (prop.getElname().equals("textarea")) {
                    editText.setVisibility(View.VISIBLE);
                    editText.setSingleLine(false);
                } else if (prop.getElname().equals("datepicker")) {
                    final TextView textView = view.findViewById(R.id.customtip_send_msgtpl_label_datetime);
                    textView.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomTipDatePickerHelper.showDatePicker(CustomTipActivity.this, null, null,
                                new CustomTipDatePickerHelper.CustomTipDataResultListener() {
                                    @Override
                                    public void onDataTimeResult(int year, int month, int date, int hour, int minute) {
                                        // Parts are joined without zero padding, so hour 9 and
                                        // minute 5 read "9:5". A negative hour or minute is taken
                                        // as no time picked, and only year-month-date is kept.
                                        String strVal = year + "-" + month + "-" + date + " " + hour + ":" + minute;
                                        if (hour < 0 || minute < 0) {
                                            strVal = year + "-" + month + "-" + date;
                                        }

                                        textView.setText(strVal);
                                    }
                                }
                            );
                        }
                    });
                } else if (prop.getElname().equals("datetimepicker")) {
                    final TextView textView = view.findViewById(R.id.customtip_send_msgtpl_label_datetime);
                    textView.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same formatting as the date case, but it opens the time picker from
                            // the helper.
                            CustomTipDatePickerHelper.showTimePicker(CustomTipActivity.this, null, null,
                                new CustomTipDatePickerHelper.CustomTipDataResultListener() {
                                    @Override
                                    public void onDataTimeResult(int year, int month, int date, int hour, int minute) {
                                        String strVal = year + "-" + month + "-" + date + " " + hour + ":" + minute;
                                        if (hour < 0 || minute < 0) {
                                            strVal = year + "-" + month + "-" + date;
                                        }

                                        textView.setText(strVal);
                                    }
                                }
                            );
                        }
                    });
                }

                currMsgtplBody.addView(view);
            }
        }

        // The listener is replaced on every open, so a click always reads the template currently
        // shown.
        currMsgtplSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currMessageTemplate.getProps() != null) {
                    // Walks the props and body children together by index. Input and textarea
                    // values come from the row's EditText; date values come from its text view. A
                    // required prop (iswrite 1) whose value is blank after trimming stops the send
                    // with a toast. Props before it have already had their values written into the
                    // template by then.
                    for (int i=0;i<currMessageTemplate.getProps().size();i++) {
                        View view = currMsgtplBody.getChildAt(i);
                        MessageTemplateProp prop = currMessageTemplate.getProps().get(i);
                        if (prop.getElname().equals("input") || prop.getElname().equals("textarea")) {
                            EditText editText = view.findViewById(R.id.customtip_send_msgtpl_label_edittext);
                            String labelValue = editText.getText().toString();
                            if (prop.getIswrite() == 1 && StringUtil.isEmpty(labelValue.trim())) {
                                ToastHelper.showToast(CustomTipActivity.this, prop.getLabelname() + "不能为空");
                                return;
                            }

                            prop.setLabelValue(labelValue);
                        } else if (prop.getElname().equals("datepicker") || prop.getElname().equals("datetimepicker")) {
                            TextView textView = view.findViewById(R.id.customtip_send_msgtpl_label_datetime);
                            String labelValue = textView.getText().toString();
                            if (prop.getIswrite() == 1 && StringUtil.isEmpty(labelValue.trim())) {
                                ToastHelper.showToast(CustomTipActivity.this, prop.getLabelname() + "不能为空");
                                return;
                            }

                            prop.setLabelValue(labelValue);
                        }
                    }
                }

                // Returns the template, now holding the entered values, to the caller that started
                // this screen for a result.
                Intent intent = new Intent();
                intent.putExtra("msgtpl", currMessageTemplate);
                setResult(Activity.RESULT_OK, intent);
                showKeyboard(false);
                finish();
            }
        });
    }
}
