/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.team.TeamService;

public class NIMSDK {
    public static TeamService getTeamService() {
        return NIMClient.getService(TeamService.class);
    }
}
