/*
 * Fetches the receipt detail of a team message through the NIM team service and exposes it as
 * LiveData that gets its value later, when the request succeeds.
 */
package com.drabetor.session.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;

public class AckModelRepository {

    /**
     * Each call makes a new LiveData and sends a new request, so a caller must observe the
     * instance this call returns.
     */
    public LiveData<TeamMsgAckInfo> getMsgAckInfo(IMMessage imMessage){
        MutableLiveData<TeamMsgAckInfo> teamMsgAckInfoLiveData=new MutableLiveData<>();
        NIMSDK.getTeamService().fetchTeamMessageReceiptDetail(imMessage)
        .setCallback(new RequestCallback<TeamMsgAckInfo>() {
            @Override
            public void onSuccess(TeamMsgAckInfo teamMsgAckInfo) {
                teamMsgAckInfoLiveData.setValue(teamMsgAckInfo);
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
        // Returned before the request completes; observers see a value only once onSuccess sets
        // it.
        return teamMsgAckInfoLiveData;
    }
}
