/*
 * Shows one message template as a list row: its name, one label-and-type line per property, and
 * edit and delete buttons that appear only for templates whose type is "1". The adapter calls
 * inflate once to find the views and attach this holder as the click listener, then refresh for
 * each bound item, which stores the template the click handlers later act on. Edit opens the
 * editing screen for that template; delete sends an asynchronous request and, on a matching
 * success reply, removes the template from the adapter's list and redraws it.
 */
package com.drabetor.main.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetor.R;
import com.drabetor.main.activity.CustomTipEditActivity;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.MessageTemplate;
import com.drabetor.nimconn.bean.MessageTemplateProp;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

public class CustomTipViewHolder extends TViewHolder implements View.OnClickListener {

    private TextView vTextTitle;

    private LinearLayout vLayoutBody;

    /**
     * Container of both buttons, shown or hidden as a unit in refresh.
     */
    private View vBtnLayout;

    private Button vBtnEdit;

    private Button vBtnDel;

    /**
     * Template stored by the latest refresh and read by both click paths; it becomes null when
     * refresh receives null, which makes delete do nothing.
     */
    private MessageTemplate messageTemplate;

    @Override
    protected int getResId() {
        return R.layout.customtip_msgitem_layout;
    }

    @Override
    protected void inflate() {
        vTextTitle = findView(R.id.customtip_msgtpl_title);
        vLayoutBody = findView(R.id.customtip_msgtpl_body);
        vBtnLayout = findView(R.id.customtip_msgtpl_btnlayout);
        vBtnEdit = findView(R.id.customtip_msgtpl_btn_edit);
        vBtnDel = findView(R.id.customtip_msgtpl_btn_del);

        // Both buttons share this holder's onClick, which tells them apart by view ID.
        vBtnEdit.setOnClickListener(this);
        vBtnDel.setOnClickListener(this);
    }

    @Override
    protected void refresh(Object item) {
        // A null item returns early, leaving the row's views as the previous bind left them.
        messageTemplate = (MessageTemplate) item;
        if (messageTemplate == null) {
            return;
        }
        vTextTitle.setText(messageTemplate.getTemplatename());
        // Rows are reused, so property lines from the previous template are removed before new
        // ones are added; without this a row would accumulate lines.
        vLayoutBody.removeAllViews();
        if (messageTemplate.getProps() != null) {
            for (MessageTemplateProp tplProp : messageTemplate.getProps()) {
                // Each property gets its own inflated line, inflated without a parent, so the
                // line's root layout attributes are not applied.
                View propView = LayoutInflater.from(context).inflate(R.layout.customtip_msgitem_prop_layout, null);
                TextView vLabelName = propView.findViewById(R.id.customtip_msgtpl_prop_label);
                TextView vInputType = propView.findViewById(R.id.customtip_msgtpl_prop_inputtype);
                vLabelName.setText(tplProp.getLabelname());
                vInputType.setText(tplProp.getTypename());
                vLayoutBody.addView(propView);
            }
        }
        // Only type "1" templates get the buttons; any other type hides them, so a reused row
        // never keeps buttons from an editable template.
        if (messageTemplate.getTemplatetype().equals("1")) {
            vBtnLayout.setVisibility(View.VISIBLE);
        } else {
            vBtnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customtip_msgtpl_btn_edit:
                CustomTipEditActivity.startActivity(context, messageTemplate);
                break;
            case R.id.customtip_msgtpl_btn_del:
                onDelMsgtpl();
                break;

            default:
                break;
        }
    }

    /**
     * The template is deleted on the server first; the list changes only once a reply arrives.
     */
    private void onDelMsgtpl() {
        if (messageTemplate == null) {
            return;
        }
        // Captured so the callback removes the template this click was for, even if the row is
        // rebound to another item before the reply arrives.
        final MessageTemplate deleted = messageTemplate;
        Request request = RequestData.getRequestByCustomtipDel(deleted.getTemplateid());
        AsyncHttpRequest.sendData(context, request, new AsyncObserverCallback() {

            @Override
            public void response(Response response) {
                // The progress dialog is dismissed and the server's message is shown for every
                // reply, whether it succeeded or not.
                DialogMaker.dismissProgressDialog();
                Toast.makeText(context, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                if (response.isSuccess()) {
                    // 30: command id of the delete response
                    if (response.getCommandID() == RequestData.COMMAND_CUSTOMTIP_DEL) {
                        // Removal goes through the adapter's shared item list, and then the whole
                        // list is redrawn.
                        adapter.getItems().remove(deleted);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, null);
    }

}
