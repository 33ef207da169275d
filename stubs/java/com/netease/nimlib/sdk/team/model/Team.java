/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

import java.io.Serializable;

public interface Team extends Serializable {
    String getId();

    String getName();

    String getIcon();

    String getAnnouncement();

    String getCreator();

    VerifyTypeEnum getVerifyType();

    String getIntroduce();

    int getMemberCount();

    int getMemberLimit();

    long getCreateTime();

    TeamMessageNotifyTypeEnum getMessageNotifyType();
}
