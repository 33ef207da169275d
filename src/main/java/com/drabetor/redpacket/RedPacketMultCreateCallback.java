/*
 * Handles the reply to the create request sent by RedPacketMultActivity. On success it stores the
 * returned id in the activity, clears its stop flag and schedules the first status poll one second
 * later under a new progress dialog; any other reply only shows the server's message.
 */
package com.drabetor.redpacket;

import android.widget.Toast;

import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

class RedPacketMultCreateCallback implements AsyncObserverCallback{
    final RedPacketMultActivity activity;

    RedPacketMultCreateCallback(RedPacketMultActivity activity){
        this.activity = activity;
    }

    @Override
    public void response(Response response) {
        // Closes whatever dialog is showing before either branch runs.
        DialogMaker.dismissProgressDialog();
        if (response.isSuccess()&&response.getCommandID()==RequestData.COMMAND_REDPACKET_CREATE){
            activity.sNReid =(String) response.get("nreid");
            activity.isCreateSucc = false;
            DialogMaker.showProgressDialog(activity, null,true);
            activity.mHandler.postDelayed(activity.mTimecountRunnable, 1000);
        }else{
            Toast.makeText(activity,
                    response.getReturnmsg(),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
