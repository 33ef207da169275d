/*
 * Shows the logged-in account's name and account id at the top of the user-info tab, then adds
 * entries for the about screen, password change, the account's QR code and logout. The account id
 * comes from DemoCache, and the user's details come from the UI kit's user-info provider.
 */
package com.drabetor.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabetor.DemoCache;
import com.drabetor.R;
import com.drabetor.main.activity.AboutActivity;
import com.drabetor.main.activity.ChangePasswdActivity;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.main.model.MainTab;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.QRCodeHelper;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * The logged-in account and its entries.
 */
public class UserInfoFragment extends MainTabFragment {

    public UserInfoFragment() {
        super(MainTab.USERINFO);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider returns null for an unknown account, and the next line reads the user
        // without a check. The account must therefore be known to the provider when this tab is
        // created.
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        ((TextView) view.findViewById(R.id.userinfo_name)).setText(getString(R.string.userinfo_name, user.getName(), user.getAccount()));
        addEntry(R.string.setting_about, v -> startActivity(new Intent(getActivity(), AboutActivity.class)));
        addEntry(R.string.updatepwd, v -> ChangePasswdActivity.start(getActivity(), DemoCache.getAccount()));
        // The code is generated from the current account id at tap time, then shown by
        // QRCodeHelper.
        addEntry(R.string.my_qrcode, v -> QRCodeHelper.showQRCode(getActivity(), QRCodeHelper.genneralUserQrCode(DemoCache.getAccount())));
        addEntry(R.string.userinfo_logout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout goes through MainActivity's static helper with the host activity and
                // false as its second argument.
                MainActivity.logout(getActivity(), false);
            }
        });
    }
}
