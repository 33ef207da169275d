/*
 * Opens a conversation screen for one session. start packs the session id and type into the
 * intent; onCreate reads them back, titles the toolbar with the session's name and adds tappable
 * entries to a container in the layout. Every session gets a file entry, and team sessions also
 * get a QR code entry and a group red packet entry that passes the member count, the current
 * account and the token to the envelope screen. getSessionName is static, so other code can name a
 * session without opening the screen.
 */
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetor.DemoCache;
import com.drabetor.config.preference.Preferences;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.helper.QRCodeHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.velnetor.normallib.rp.ui.SendGroupEnvelopesActivity;

/**
 * A session with a user or a team: its name, and what it offers (its files; a team's QR code and group red packet).
 */
public class MessageActivity extends UI {

    /**
     * Keys shared by start and onCreate; if the two disagree, onCreate reads null.
     */
    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";

    public static void start(Context context, String sessionId, SessionTypeEnum sessionType) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        // A context that is not an Activity, such as the application, has no task to join, so the
        // intent must ask for a new one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The user's name or the team's, else the id.
     */
    public static String getSessionName(String sessionId, SessionTypeEnum sessionType) {
        // Team sessions query the team service synchronously; every other session type is treated
        // as a user account.
        if (sessionType == SessionTypeEnum.Team) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(sessionId);
            return team != null ? team.getName() : sessionId;
        }
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
        // An account "u9" with no known user info returns "u9" itself.
        return user != null ? user.getName() : sessionId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        String sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        // start stored the enum as a Serializable, so it is read back with a cast.
        SessionTypeEnum sessionType = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = getSessionName(sessionId, sessionType);
        // Uses the form that writes the title into the separate title TextView inside the toolbar.
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);

        // The empty message only carries the session id and type to the file screen. Entries
        // appear in the order they are added.
        addEntry(R.string.watch_file_title, v -> WatchFileMenuActivity.startActivity(this,
                MessageBuilder.createEmptyMessage(sessionId, sessionType, 0)));
        if (sessionType == SessionTypeEnum.Team) {
            addEntry(R.string.team_qrcode, v -> QRCodeHelper.showQRCode(this, QRCodeHelper.genneralGroupQrCode(sessionId)));
            // Request code 4 identifies this result in onActivityResult. The team is queried when
            // the entry is tapped, not when it is built.
            addEntry(R.string.redpacket_group_entry, v -> startActivityForResult(new Intent(this, SendGroupEnvelopesActivity.class)
                    .putExtra("TargetId", sessionId).putExtra("group_num", NIMClient.getService(TeamService.class).queryTeamBlock(sessionId).getMemberCount())
                    .putExtra("userid", DemoCache.getAccount()).putExtra("thirdToken", Preferences.getUserToken()), 4));
        }
    }

    /**
     * Inflates the entry without attaching it (false) so that addView adds it exactly once,
     * stacking entries in call order.
     */
    private void addEntry(int textId, View.OnClickListener action) {
        ViewGroup entries = findView(R.id.message_entries);
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.main_tab_entry, entries, false);
        entry.setText(textId);
        entry.setOnClickListener(action);
        entries.addView(entry);
    }
}
