/*
 * Collects a total amount, a count and a message for a red packet shared among several people,
 * sends a create request, then polls the server each second until the create reaches a final
 * status. The typed amount is mirrored into a label, and submit reads it back from there. A
 * clickable label carries the kind as a "1" or "0" tag that goes out with the request.
 * RedPacketMultCreateCallback stores the returned id in sNReid and starts mTimecountRunnable on
 * mHandler, which calls checkCreateStatus until isCreateSucc is set; status "9" returns the id and
 * message to the caller through setResult.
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
 * RedPacketMultCreateCallback writes sNReid and isCreateSucc and uses mHandler and
 * mTimecountRunnable, so these fields must stay visible within the package.
 */
public class RedPacketMultActivity extends UI implements View.OnClickListener{

    private EditText vEditPeakAmount;
    private EditText vEditPeakNum;
    private EditText vEditPeakMessage;
    private Button vBtnPeakSubmit;

    private TextView vTextAmount;
    private TextView vTextPeakType;
    /**
     * setResult is called only from sendResult, so leaving the screen any other way gives the
     * caller the default cancelled result for requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, RedPacketMultActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_mult);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.redpacket_title;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);
        initView();
    }

    private void initView(){
        vEditPeakAmount = findView(R.id.redpacket_mult_text_peak_amount);
        vEditPeakNum = findView(R.id.redpacket_mult_text_peak_num);
        vEditPeakMessage = findView(R.id.redpacket_mult_text_peak_message);

        vTextAmount = findView(R.id.redpacket_mult_text_amount);

        vTextPeakType = findView(R.id.redpacket_mult_text_peak_type);
        vBtnPeakSubmit = findView(R.id.redpacket_mult_btn_submit);
        vBtnPeakSubmit.setOnClickListener(this);
        vTextPeakType.setOnClickListener(this);
        // Keeps vTextAmount equal to the edit field after every change, so onSubmitRedpacket can
        // read the amount from the label; typing "8.8" shows "8.8" there.
        vEditPeakAmount.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                vTextAmount.setText(vEditPeakAmount.getText());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });

        // Sets the starting tag to "1", so the cast and equals in onClick always find a tag.
        switchRedpacket("1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.redpacket_mult_btn_submit:
                onSubmitRedpacket();
                break;
            case R.id.redpacket_mult_text_peak_type:
                // Toggles the tag: "1" becomes "0" and "0" becomes "1", and switchRedpacket writes
                // the new value back onto the view.
                String type = (String) v.getTag();
                switchRedpacket(type.equals("1")?"0":"1");
                break;
        }
    }

    /**
     * Only "1" and "0" change the label; any other value leaves both the tag and the text as they
     * were.
     */
    private void switchRedpacket(String type){
        if(type.equals("1")){
            vTextPeakType.setTag("1");
            vTextPeakType.setText("当前是普通红包, 改为拼手气红包");
        }else if(type.equals("0")){
            vTextPeakType.setTag("0");
            vTextPeakType.setText("当前是拼手气红包, 改为普通红包");
        }
    }

    private void onSubmitRedpacket(){
        // The label's string itself is sent, not the parsed double, so "12.50" passes the check as
        // 12.5 and goes out as "12.50".
        String amount = vTextAmount.getText().toString();
        // An empty amount, an amount of zero or less, or text that does not parse as a number
        // (such as a lone ".") is rejected with a toast and nothing is sent.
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
        // The create callback keeps the server's id and starts the polling, which ends in sendResult;
        // the type tag is the create's isaverage ("1" normal: even shares).
        AsyncHttpRequest.sendData(this, RequestData.getRequestByRedpacketCreate(amount,
                vEditPeakNum.getText().toString(), (String) vTextPeakType.getTag()), new RedPacketMultCreateCallback(this), null);
    }

    /**
     * Id of the created packet, set by the create callback; while it is empty, checkCreateStatus
     * sends nothing.
     */
    String sNReid;
    /**
     * Stop flag for polling. It is set true on status "9" and also on status "0", and the create
     * callback resets it to false so a later submit polls again.
     */
    boolean isCreateSucc = false;



    /**
     * Bound to the main looper, so the runnable and its reposts run on the UI thread where the
     * views are touched.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends one polling request per call, and the two guards let the runnable call it on every
     * tick. The reply is asynchronous, so the runnable tests isCreateSucc before this reply lands.
     * After a final status one more tick is therefore posted, and on that tick the guard returns
     * and the runnable stops.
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
                // A failed reply, or one for another command, only shows a toast and leaves
                // isCreateSucc false, so polling goes on at the next tick; status "1" or any value
                // other than "9" and "0" does the same.
                if (response.isSuccess()&&response.getCommandID()== RequestData.COMMAND_REDPACKET_CREATE_POLLING){
                    String status = (String) response.get("transfer_status");
                    if(status.equals("1")){
                        // 等待
                    }else if(status.equals("9")){
                        // 成功
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(RedPacketMultActivity.this, "发送成功");
                        // Set before sendResult finishes the activity, so the next tick stops
                        // without sending another poll.
                        isCreateSucc=true;
                        sendResult();
                    }else if(status.equals("0")){
                        // 失败
                        DialogMaker.dismissProgressDialog();
                        isCreateSucc=true;
                        ToastUtil.showToast(RedPacketMultActivity.this, "发送失败");
                    }
                }else{
                    Toast.makeText(RedPacketMultActivity.this,
                            response.getReturnmsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        },null);
    }

    /**
     * Falls back to the field's hint when the message is empty, so the caller always gets a
     * message. The same id is stored under two keys and the same message under two keys, and
     * finish hands control back to the caller.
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
     * Checks the status, then reposts itself every 1000 ms until isCreateSucc is set.
     */
    Runnable mTimecountRunnable = new Runnable() {

        @Override
        public void run() {
            checkCreateStatus();
            if (!isCreateSucc) mHandler.postDelayed(this, 1000);
        }
    };


}
