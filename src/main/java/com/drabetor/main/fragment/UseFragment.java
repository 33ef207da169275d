/*
 * Builds the USE tab as a column of entries, each of which launches one screen, and receives the
 * result of the QR scanner that it starts itself. Most entries go through the target activity's
 * own static helper with the host activity, so their results go to that activity. Only the scan
 * entry calls the fragment's own startActivityForResult, which is why only REQUEST_SCAN is handled
 * here. A successful scan is parsed by CameraScan and handed to QRCodeHelper.
 */
package com.drabetor.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drabetor.R;
import com.drabetor.contact.activity.ContactGroupListActivity;
import com.drabetor.contact.activity.ContactLocalPhoneListActivity;
import com.drabetor.main.activity.CustomTipActivity;
import com.drabetor.main.activity.EmailManagerActivity;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.main.activity.MomentListActivity;
import com.drabetor.main.activity.SearchTeamMemberActivity;
import com.drabetor.main.model.MainTab;
import com.drabetor.redpacket.RedPacketMultActivity;
import com.drabetor.redpacket.RedPacketOpenSingleActivity;
import com.drabetor.redpacket.RedPacketSingleActivity;
import com.drabetor.session.activity.CollectActivity;
import com.king.zxing.CameraScan;
import com.drabetor.scan.ScanActivity;
import com.netease.nim.uikit.business.session.helper.QRCodeHelper;

/**
 * Entries for the screens that no other screen opens, one addEntry line each.
 */
public class UseFragment extends MainTabFragment {

    /**
     * Request codes are kept apart from the literal 1, 2 and 3 that other entries pass, so results
     * can be told apart. REQUEST_COLLECT goes through CollectActivity's helper; REQUEST_SCAN is
     * used by the fragment's own request.
     */
    private static final int REQUEST_COLLECT = 5;
    private static final int REQUEST_SCAN = 6;

    public UseFragment() {
        super(MainTab.USE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // addEntry looks up its container through getView(), which returns the view built in
        // onCreateView from here on.
        super.onViewCreated(view, savedInstanceState);
        // one line per screen: addEntry(R.string.title, listener that starts it)
        addEntry(R.string.grouplist_title, v -> ContactGroupListActivity.start(getActivity()));
        addEntry(R.string.localphone_list, v -> ContactLocalPhoneListActivity.start(getActivity()));
        addEntry(R.string.customtip_list, v -> CustomTipActivity.startActivityForResult(getActivity(), 1));
        addEntry(R.string.emailmanager_sender_title, v -> EmailManagerActivity.start(getActivity()));
        addEntry(R.string.redpacket_single_entry, v -> RedPacketSingleActivity.startActivityForResult(getActivity(), 2));
        addEntry(R.string.redpacket_mult_entry, v -> RedPacketMultActivity.startActivityForResult(getActivity(), 3));
        // a chat message hands in the packet's id; here it is the one last sent (none yet: no such packet)
        addEntry(R.string.redpacket_open_entry, v -> RedPacketOpenSingleActivity.startActivity(getActivity(), ((MainActivity) getActivity()).lastRedPacketId));
        addEntry(R.string.moment_list_title, v -> MomentListActivity.start(getActivity(), null));
        addEntry(R.string.input_panel_fav, v -> CollectActivity.startActivityForResult(getActivity(), true, REQUEST_COLLECT));
        addEntry(R.string.search_friends_advanced_team, v -> SearchTeamMemberActivity.start(getActivity(), 131074));
        // Started from the fragment, so the scanner's result is delivered to this fragment's
        // onActivityResult below.
        addEntry(R.string.scan_qrcode, v -> startActivityForResult(new Intent(getActivity(), ScanActivity.class), REQUEST_SCAN));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed scan is acted on; a cancelled scan and any other request code pass
        // through without effect.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            QRCodeHelper.onActivityResult(getActivity(), CameraScan.parseScanResult(data));
        }
    }
}
