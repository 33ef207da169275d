/*
 * Shows one red packet, identified by the "nreid" extra, and lets the user take it. onCreate loads
 * the packet's details once to fill the sender name and message. A tap on the open image sends a
 * take request for the same id and shows the amount in place of the message. The id read in
 * loadData is kept in sNreid and reused by takeRedpacket, so loadData must run before any tap; the
 * close image only finishes the activity.
 */
package com.drabetor.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetor.R;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.bean.Redpacket;
import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;

public class RedPacketOpenSingleActivity extends UI implements View.OnClickListener{

    /**
     * Started without a result; the id travels as the "nreid" extra, which loadData reads back.
     */
    public static void startActivity(Context context, String nreid) {
        Intent intent = new Intent();
        intent.setClass(context, RedPacketOpenSingleActivity.class);
        intent.putExtra("nreid", nreid);
        context.startActivity(intent);
    }

    private ImageView vImgClose;
    private CircleImageView vImgHead;
    private ImageView vImgOpen;
    private TextView vTextName;
    private TextView vTextSend;
    private TextView vTextNo;
    private TextView vTextMessage;
    private TextView vTextOther;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_redpacket_open_single);
        // initView runs before loadData so the views exist when the asynchronous detail reply
        // fills them.
        initView();
        loadData();
    }

    private void initView(){

        vImgClose = findView(R.id.redpacket_open_single_iv_close);

        vImgHead = findView(R.id.redpacket_open_single_iv_header);
        vImgOpen = findView(R.id.redpacket_open_single_iv_open_rp);
        vTextName =  findView(R.id.redpacket_open_single_tv_name);
        vTextSend = findView(R.id.redpacket_open_single_tv_send_rp);
        vTextNo = findView(R.id.redpacket_open_single_tv_no_rp);
        vTextMessage = findView(R.id.redpacket_open_single_tv_tip);
        vTextOther = findView(R.id.redpacket_open_single_tv_look_others);
        vImgClose.setOnClickListener(this);
        vImgOpen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.redpacket_open_single_iv_close){
            finish();
        }else if(v.getId() == R.id.redpacket_open_single_iv_open_rp){
            takeRedpacket();
        }
    }

    /**
     * Set once in loadData from the intent; whatever the extra holds, including null, goes
     * unchanged into both the detail and take requests.
     */
    private String sNreid;
    private void loadData(){
        sNreid =  getIntent().getStringExtra("nreid");
        Request data = RequestData.getRequestByRedpacketDetail(sNreid);
        AsyncHttpRequest.sendData(this, data, new AsyncObserverCallback(){
            @Override
            public void response(Response response) {
                // Command 33 is the detail reply: the sender's name and head, and the packet's message.
                if (response.isSuccess()&&response.getCommandID()== RequestData.COMMAND_REDPACKET_DETAIL){
                    Redpacket redpacket = (Redpacket) response.getObjectWhitKey("redEnvelope", Redpacket.class);
                    vTextName.setText(redpacket.getName());
                    // Always shows the bundled default avatar, whatever the reply holds.
                    vImgHead.setImageResource(R.drawable.nim_avatar_default);
                    // A null message keeps the text the layout gives the tip view.
                    if (redpacket.getMessage() != null) vTextMessage.setText(redpacket.getMessage());
                }else{
                    Toast.makeText(RedPacketOpenSingleActivity.this,
                            response.getReturnmsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        },null);
    }

    private void takeRedpacket(){
        AsyncHttpRequest.sendData(this, RequestData.getRequestByRedpacketTake(sNreid), new AsyncObserverCallback(){
            @Override
            public void response(Response response) {
                // Command 32 is the take reply: the amount taken replaces the 开 image.
                if (response.isSuccess()&&response.getCommandID()== RequestData.COMMAND_REDPACKET_TAKE){
                    // The amount value is joined with 元 by string concatenation, so a returned
                    // "5.20" shows as "5.20元". A view set to GONE takes no clicks, so the image
                    // cannot be tapped again.
                    vTextMessage.setText(response.get("amount") + "元");
                    vImgOpen.setVisibility(View.GONE);
                }else{
                    Toast.makeText(RedPacketOpenSingleActivity.this,
                            response.getReturnmsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        },null);
    }
}
