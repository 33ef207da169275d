/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.netease.nimlib.sdk.team.model.Team;

public interface TeamService {
    InvocationFuture<TeamMsgAckInfo> fetchTeamMessageReceiptDetail(IMMessage message);

    /**
     * Joins a team that anyone may join (success: the team); otherwise fails with 808 (application
     * sent to a team that verifies), 809 (already a member), 806 (team full), 803 (no such team) or
     * 802 (team joined by invitation only).
     */
    InvocationFuture<Team> applyJoinTeam(String teamId, String postscript);

    /** The team as held locally, or null. */
    Team queryTeamBlock(String teamId);
}
