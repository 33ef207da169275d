/*
 * Fills the recent-contacts tab with one tappable row per session that the message service's
 * recent-contact query returns. Rows go into the same main_tab_entries container that
 * MainTabFragment.addEntry uses, and each is labelled through MessageActivity.getSessionName. A
 * tap opens a team chat or a one-to-one chat, chosen by the session type. The query answers
 * asynchronously, so the rows appear some time after onViewCreated has returned.
 */
package com.drabetor.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetor.R;
import com.drabetor.main.model.MainTab;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * The account's sessions, the latest first, by the user's or team's name; a tap opens one.
 */
public class SessionListFragment extends MainTabFragment {

    public SessionListFragment() {
        super(MainTab.RECENT_CONTACTS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> sessions) {
                // The callback can arrive after the view was destroyed; without this check
                // getView() would be null and findViewById would throw.
                if (getView() == null) {
                    return;
                }
                ViewGroup root = getView().findViewById(R.id.main_tab_entries);
                // Rows are appended in the order the query returns, one per session; an empty list
                // leaves the container unchanged.
                for (RecentContact session : sessions) {
                    TextView row = (TextView) getLayoutInflater().inflate(R.layout.main_tab_entry, root, false);
                    row.setText(MessageActivity.getSessionName(session.getContactId(), session.getSessionType()));
                    row.setOnClickListener(v -> {
                        // Team sessions open through startTeamSession; every other session type,
                        // P2P included, goes to startP2PSession.
                        if (session.getSessionType() == SessionTypeEnum.Team) {
                            NimUIKit.startTeamSession(getActivity(), session.getContactId());
                        } else {
                            NimUIKit.startP2PSession(getActivity(), session.getContactId());
                        }
                    });
                    root.addView(row);
                }
            }

            // Failures and exceptions leave the tab without session rows and show no message.
            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }
}
