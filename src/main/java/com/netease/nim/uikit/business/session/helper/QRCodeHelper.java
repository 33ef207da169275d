/*
 * Builds and reads the text carried in user and group QR codes: a fixed prefix followed by an
 * account or team id. generalQRCode renders such text as a bitmap, and showQRCode displays it in a
 * dialog. onActivityResult handles a scanned string: group codes send a join request for the team,
 * and user codes open a chat with a friend or pass non-friends to the session listener's avatar
 * handler. Any other text shows a parse-failure toast.
 */
package com.netease.nim.uikit.business.session.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.king.zxing.util.CodeUtils;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.FriendDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

public class QRCodeHelper {
    /**
     * For example, account "abc" yields "liao-user-abc".
     */
    public static String genneralUserQrCode(String userAccount) {
        StringBuilder sb = new StringBuilder();
        return sb.append(headUserQrcode()).append(userAccount).toString();
    }

    public static String genneralGroupQrCode(String teamId) {
        StringBuilder sb = new StringBuilder();
        return sb.append(headGroupQrcode()).append(teamId).toString();
    }

    /**
     * Null or empty input is never a user code.
     */
    private static boolean isUserQRCode(String result) {
        if (StringUtil.isEmpty(result))
            return false;
        return result.startsWith(headUserQrcode());
    }

    private static boolean isGroupQRCode(String result) {
        if (StringUtil.isEmpty(result))
            return false;
        return result.startsWith(headGroupQrcode());
    }

    /**
     * Strips the group prefix; it assumes isGroupQRCode has already matched, since a shorter
     * string would make substring throw.
     */
    private static String subGroupResult(String result) {
        return result.substring(headGroupQrcode().length());
    }

    private static String subUserResult(String result) {
        return result.substring(headUserQrcode().length());
    }

    /**
     * scaleSize is passed straight to CodeUtils.createQRCode as the pixel size.
     */
    public static Bitmap generalQRCode(int scaleSize, String content) {
        return CodeUtils.createQRCode(content, scaleSize, null);
    }

    /**
     * Shows the code and its QR bitmap in a dialog.
     */
    public static void showQRCode(Context context, String code) {
        ImageView image = new ImageView(context);
        // 200dp is converted to pixels for the bitmap, and the dialog title repeats the encoded
        // text.
        image.setImageBitmap(generalQRCode(ScreenUtil.dip2px(200), code));
        new AlertDialog.Builder(context).setTitle(code).setView(image).setPositiveButton(android.R.string.ok, null).show();
    }


    public static void onActivityResult(Context context, String result) {
        if (StringUtil.isEmpty(result)) {
            ToastHelper.showToast(context, "无扫描结果");
            return;
        }
        // The two prefixes do not start each other, so at most one check can match.
        if (isGroupQRCode(result)) {
            String tid = subGroupResult(result);
            NIMClient.getService(TeamService.class).applyJoinTeam(tid, null).
                    setCallback(new RequestCallback<Team>() {
                        @Override
                        public void onSuccess(Team team) {
                            String tip = context.getString(R.string.team_join_success, team.getName());
                            ToastHelper.showToast(context, tip);
                        }

                        @Override
                        public void onFailed(int code) {
                            // 808 shows that the join request was sent, 809 (already in the team)
                            // opens the team chat, and 806 reports that the team is full; any
                            // other code is shown raw.
                            if (code == 808) {
                                ToastHelper.showToast(context, R.string.team_apply_to_join_send_success);
                            } else if (code == 809) { // 已经在群内，直接进”讨论组聊天界面“
                                NimUIKit.startTeamSession(context, tid);
                            } else if (code == 806) { // 群人数数量达上限
                                ToastHelper.showToast(context, R.string.team_num_limit);
                            } else {
                                ToastHelper.showToast(context, "failed, error code =" + code);
                            }
                        }

                        @Override
                        public void onException(Throwable exception) {
                            ToastHelper.showToast(context, "failed, exception =" + exception);
                        }
                    });
        } else if (isUserQRCode(result)) {
            String userAcc = subUserResult(result);
            // Friendship is checked against the local FriendDataCache only.
            if (FriendDataCache.getInstance().getFriendByAccount(userAcc) == null) {
                // This message only carries the scanned account into onAvatarClicked; both the
                // session id and the from account are set to it, and it is not sent here.
                IMMessage msg = MessageBuilder.createTextMessage(userAcc, SessionTypeEnum.None, "扫码");
                msg.setFromAccount(userAcc);
                NimUIKitImpl.getSessionListener().onAvatarClicked(context, msg);
            } else {
                NimUIKit.startP2PSession(context, userAcc);
            }
        } else {
            ToastHelper.showToast(context, "解析失败");
        }
    }

    /**
     * Prefix that marks group codes; the team id follows it.
     */
    private static String headGroupQrcode() {
        return "liao-group-";
    }

    private static String headUserQrcode() {
        return "liao-user-";
    }
}
