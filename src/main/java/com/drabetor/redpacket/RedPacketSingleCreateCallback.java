/*
 * Handles the create reply for RedPacketSingleActivity. On success it writes the returned id into
 * the activity, clears its stop flag, shows a progress dialog and posts the first poll one second
 * later; otherwise it shows the server's message.
 */
package com.drabetor.redpacket;

import android.widget.Toast;

import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

class RedPacketSingleCreateCallback implements AsyncObserverCallback{
    final RedPacketSingleActivity activity;

    RedPacketSingleCreateCallback(RedPacketSingleActivity activity){
        this.activity = activity;
    }

    @Override
    public void response(Response response) {
        // Closes any open dialog before choosing a branch, so both paths start without one.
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
