/*
 * Collects an amount and a message for a single-share red packet and sends a create request with
 * both the count and the kind fixed at "1". It then polls the server each second until the create
 * reaches a final status. The amount typed in the edit field is mirrored into a label, which is
 * what onSubmitRedpacket reads. RedPacketSingleCreateCallback stores the returned id in sNReid and
 * starts mTimecountRunnable on mHandler, and each tick calls checkCreateStatus. Status "9" returns
 * the id and message to the caller through setResult and closes the screen; status "0" only stops
 * the polling.
 */
package com.drabetor.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetor.normallib.base.utils.ToastUtil;
import com.drabetor.R;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;

/**
 * The package-visible fields below are written and used by RedPacketSingleCreateCallback.
 */
public class RedPacketSingleActivity extends UI implements View.OnClickListener{

    private EditText vEditPeakAmount;
    private EditText vEditPeakMessage;
    private Button vBtnPeakSubmit;

    private TextView vTextAmount;
    /**
     * setResult happens only in sendResult, so leaving any other way gives the caller the default
     * cancelled result for requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, RedPacketSingleActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_single);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.redpacket_title;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);
        initView();
    }

    private void initView(){
        vEditPeakAmount = findView(R.id.redpacket_single_text_peak_amount);
        vEditPeakMessage = findView(R.id.redpacket_single_text_peak_message);

        vTextAmount = findView(R.id.redpacket_single_text_amount);

        vBtnPeakSubmit = findView(R.id.redpacket_single_btn_submit);
        vBtnPeakSubmit.setOnClickListener(this);
        // Copies the edit text into vTextAmount on each change; typing "20" shows "20" in the
        // label that submit reads.
        vEditPeakAmount.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                vTextAmount.setText(vEditPeakAmount.getText());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is given this listener, so the switch has a single case.
        switch (v.getId()){
            case R.id.redpacket_single_btn_submit:
                onSubmitRedpacket();
                break;
        }
    }

    private void onSubmitRedpacket(){
        // The label's string itself is sent, not the parsed value, so "0.50" passes the check as
        // 0.5 > 0 and goes out as "0.50", while "0.00" parses to 0 and is rejected.
        String amount = vTextAmount.getText().toString();
        // An empty amount, an amount of zero or less, or text that does not parse as a number
        // (such as a lone ".") is rejected.
        double value = 0;
        try {
            if (!StringUtil.isEmpty(amount)) value = Double.valueOf(amount);
        } catch (NumberFormatException e) {
        }
        if (value<=0) {
            ToastUtil.showToast(this, "请输入红包金额");
            return;
        }

        showKeyboard(false);
        // The create callback keeps the server's id and starts the polling, which ends in sendResult.
        AsyncHttpRequest.sendData(this, RequestData.getRequestByRedpacketCreate(amount, "1", "1"), new RedPacketSingleCreateCallback(this), null);
    }

    /**
     * Server id of the packet from the create reply; until it is set, checkCreateStatus does
     * nothing.
     */
    String sNReid;
    /**
     * Polling stop flag, true after status "9" or "0"; the create callback clears it so a new
     * submit polls again.
     */
    boolean isCreateSucc = false;



    /**
     * Bound to the main looper, so each tick runs on the UI thread together with the view updates.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends one poll per call. The runnable checks isCreateSucc right after this returns, before
     * the reply arrives. A final status is therefore followed by one more tick, which ends at the
     * guard here.
     */
    private void checkCreateStatus(){
        if(StringUtil.isEmpty(sNReid)){
            return;
        }
        if(isCreateSucc){
           return;
        }
        showKeyboard(false);
        Request data = RequestData.getRequestByRedpacketCreatePolling(sNReid);
        AsyncHttpRequest.sendData(this, data, new AsyncObserverCallback(){
            @Override
            public void response(Response response) {
                // A failed reply, or one for another command, shows the server's message but
                // leaves the flag false, so polling continues.
                if (response.isSuccess()&&response.getCommandID()== RequestData.COMMAND_REDPACKET_CREATE_POLLING){
                    String status = (String) response.get("transfer_status");
                    // Status "1", like any value other than "9" or "0", changes nothing, and the
                    // next tick polls again.
                    if(status.equals("1")){
                        // 等待
                    }else if(status.equals("9")){
                        // 成功
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(RedPacketSingleActivity.this, "发送成功");
                        // Set before sendResult, which finishes the activity, so the next tick
                        // stops without polling.
                        isCreateSucc=true;
                        sendResult();
                    }else if(status.equals("0")){
                        // 失败
                        DialogMaker.dismissProgressDialog();
                        isCreateSucc=true;
                        ToastUtil.showToast(RedPacketSingleActivity.this, "发送失败");
                    }
                }else{
                    Toast.makeText(RedPacketSingleActivity.this,
                            response.getReturnmsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        },null);
    }

    /**
     * When the message field is empty its hint is used instead, so the result always carries a
     * message. The id goes out under both "nreid" and "envelopesID", and the message under both
     * "envelopeMessage" and "envelopeName".
     */
    private void sendResult(){
        String msg = "";
        if(StringUtil.isEmpty(vEditPeakMessage.getText().toString())){
            msg = vEditPeakMessage.getHint().toString();
        }else {
            msg = vEditPeakMessage.getText().toString();
        }
        Intent intent = new Intent();
        intent.putExtra("nreid", sNReid);
        intent.putExtra("envelopesID", sNReid);
        intent.putExtra("envelopeMessage", msg);
        intent.putExtra("envelopeName", msg);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    /**
     * Reposts itself every 1000 ms until checkCreateStatus has seen status "9" or "0".
     */
    Runnable mTimecountRunnable = new Runnable() {

        @Override
        public void run() {
            checkCreateStatus();
            if (!isCreateSucc) mHandler.postDelayed(this, 1000);
        }
    };


}
