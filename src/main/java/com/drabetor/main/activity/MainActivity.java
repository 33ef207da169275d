/*
 * Gates the app on login: onCreate goes straight to the IM login when both an account and a token
 * are saved, and otherwise shows the login form. The form posts the account and a Base64 form of
 * the password to the server; a success saves the password and returned token, then logs in to IM.
 * Only IM success records the account in DemoCache and builds the MainTab tabs, while any IM
 * failure clears the token and returns to the form. logout clears the saved login and restarts
 * this activity in a new task.
 */
package com.drabetor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetor.DemoCache;
import com.drabetor.R;
import com.drabetor.config.preference.Preferences;
import com.drabetor.main.model.MainTab;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.drabetor.nimconn.conn.util.Base64Utils;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.nio.charset.StandardCharsets;

/**
 * The launcher: asks for account and password while no login is saved, then shows the MainTab tabs.
 */
public class MainActivity extends UI {

    /**
     * Extra telling a restarted MainActivity to finish at once instead of showing login.
     */
    private static final String EXTRA_APP_QUIT = "APP_QUIT";

    /**
     * The id of the red packet last sent from the use tab, which its open entry opens.
     */
    public String lastRedPacketId;

    /**
     * Clears the saved login and closes every screen; unless quit, the login comes back.
     */
    public static void logout(Context context, boolean quit) {
        // Token and password are set to empty rather than removed, which onCreate's isEmpty check
        // treats as missing; the account stays, so the form is prefilled.
        Preferences.saveUserToken("");
        Preferences.saveUserPwd(Preferences.getUserAccount(), "");
        DemoCache.clear();
        NIMClient.getService(AuthService.class).logout();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_APP_QUIT, quit);
        // NEW_TASK with CLEAR_TASK drops every activity of the task before this one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A quit restart finishes straight away, so no screen is left after a logout with quit.
        if (getIntent().getBooleanExtra(EXTRA_APP_QUIT, false)) {
            finish();
            return;
        }
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        // A null or empty value in either field sends the user to the form.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            showLogin();
        } else {
            loginIM(account, token);
        }
    }

    private void showLogin() {
        setContentView(R.layout.login_layout);
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.login_title;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);
        final EditText accountEdit = findView(R.id.login_account_edit);
        final EditText passwordEdit = findView(R.id.login_password_edit);
        // Prefills the saved account; null leaves the field empty.
        accountEdit.setText(Preferences.getUserAccount());
        findView(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is sent as typed.
                login(accountEdit.getText().toString().trim(), passwordEdit.getText().toString());
            }
        });
        findView(R.id.login_forget_pwd).setOnClickListener(v -> ForgetPwdActivity.start(this, accountEdit.getText().toString().trim()));
    }

    private void login(final String account, final String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastHelper.showToast(this, R.string.login_input_empty);
            return;
        }
        showKeyboard(false);
        DialogMaker.showProgressDialog(this, null, false);
        String passwd = Base64Utils.encode(password.getBytes(StandardCharsets.UTF_8));
        AsyncHttpRequest.sendData(this, RequestData.getRequestByLogin(account, passwd), new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                // The progress dialog is dismissed on both branches, before the result is handled.
                DialogMaker.dismissProgressDialog();
                if (response.isSuccess()) {
                    String token = String.valueOf(response.get("token"));
                    // The password is stored as typed, not in its Base64 form.
                    Preferences.saveUserPwd(account, password);
                    Preferences.saveUserToken(token);
                    loginIM(account, token);
                } else {
                    ToastHelper.showToast(MainActivity.this, response.getReturnmsg());
                }
            }
        }, null);
    }

    private void loginIM(final String account, String token) {
        // Reached both from onCreate with saved values and from the form; the tabs are built only
        // in onSuccess.
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token)).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                // The account reaches DemoCache only after the IM login succeeds.
                DemoCache.setAccount(account);
                showTabs();
            }

            @Override
            public void onFailed(int code) {
                onLoginFailed(getString(R.string.login_failed, code));
            }

            @Override
            public void onException(Throwable exception) {
                onLoginFailed(exception.toString());
            }
        });
    }

    private void onLoginFailed(String message) {
        // Only the token is cleared, so the next launch shows the form with the saved account
        // prefilled.
        Preferences.saveUserToken("");
        ToastHelper.showToast(this, message);
        showLogin();
    }

    private void showTabs() {
        setContentView(R.layout.main_activity);
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.app_name;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);
        LinearLayout tabBar = findView(R.id.main_tab_bar);
        // One tab view per MainTab value in declaration order; selectTab compares child index with
        // tabIndex, so each tab's tabIndex must match its position here.
        for (final MainTab tab : MainTab.values()) {
            TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.main_tab_item, tabBar, false);
            tabView.setText(tab.resId);
            tabView.setCompoundDrawablesWithIntrinsicBounds(0, tab.iconResid, 0, 0);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
            tabBar.addView(tabView);
        }
        // The recent contacts tab is selected first every time the tabs are built.
        selectTab(MainTab.RECENT_CONTACTS);
    }

    private void selectTab(MainTab tab) {
        LinearLayout tabBar = findView(R.id.main_tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == tab.tabIndex);
        }
        try {
            // newInstance needs a public no-argument constructor on each tab's fragment class;
            // replace drops the previous tab's fragment, and commitNow applies it before
            // returning.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content, tab.clazz.newInstance()).commitNow();
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown unchecked, so a tab class that cannot be created
            // ends the app instead of leaving an empty tab.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying the "nreid" extra updates the id; any other result
        // keeps the previous one.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("nreid")) {
            lastRedPacketId = data.getStringExtra("nreid");
        }
    }
}
