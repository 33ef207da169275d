/*
 * Lets a logged-in user change their password by checking three input fields locally, sending the
 * old and new passwords to the server and, on success, logging the user out. Validation runs in
 * the order old, new, confirm, and each field needs 6 to 20 characters. It stops at the first
 * failure with a toast, and only then are new and confirm compared. The request carries the cached
 * account and the saved user token, and both passwords travel Base64-encoded. A successful change
 * blanks the stored token and password before ending the session, so the user has to sign in
 * again.
 */
package com.drabetor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drabetor.DemoCache;
import com.drabetor.R;
import com.drabetor.config.preference.Preferences;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.widget.ClearableEditTextWithIcon;
import com.netease.nimlib.jsbridge.util.Base64;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

public class ChangePasswdActivity extends UI{

    private ClearableEditTextWithIcon editOldpwd;
    private ClearableEditTextWithIcon editNewpwd;
    private ClearableEditTextWithIcon editConfirmpwd;
    private Button btnReset;


    /**
     * Launch helper that puts the given account in the intent under the "account" key.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, ChangePasswdActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepwd_layout);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.updatepwd;
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);
        findViews();
    }

    private void findViews() {
        editOldpwd = findView(R.id.chgpasswd_pwd_edit_old);
        editNewpwd = findView(R.id.chgpasswd_pwd_edit_new);
        editConfirmpwd = findView(R.id.chgpasswd_pwd_edit_confirm);
        btnReset = findView(R.id.chgpasswd_reset_btn);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chgPasswd();
            }
        });
    }

    private void chgPasswd(){
        // Only the old password is trimmed, so for the new and confirm fields leading or trailing
        // spaces count toward the length and the match. Example: " abcde" (6 chars) passes as a
        // new password, but "abcde " as the old one trims to "abcde" (5 chars) and is rejected.
        String oldPwd = editOldpwd.getEditableText().toString().trim();
        if(oldPwd.length() < 6 || oldPwd.length() > 20){
            Toast.makeText(ChangePasswdActivity.this, R.string.chgpasswd_input_password_old, Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = editNewpwd.getEditableText().toString();
        if(pwd.length() < 6 || pwd.length() > 20){
            Toast.makeText(ChangePasswdActivity.this, R.string.register_password_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        String confirm = editConfirmpwd.getEditableText().toString();
        if(confirm.length() < 6 || confirm.length() > 20){
            Toast.makeText(ChangePasswdActivity.this, R.string.register_password_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison is exact and case-sensitive, and it runs only after both lengths have
        // passed.
        if(confirm.equals(pwd)){
            DialogMaker.showProgressDialog(this, null, true);
            // Both passwords are encoded from String.getBytes(), which uses the platform default
            // charset, so the bytes for non-ASCII characters depend on that charset.
            AsyncHttpRequest.sendData(this, RequestData.getRequestByChangePasswd(DemoCache.getAccount(), Preferences.getUserToken(), DemoCache.getAccount(), Base64.encode(oldPwd.getBytes()), Base64.encode(pwd.getBytes())), new AsyncObserverCallback() {
                @Override
                public void response(Response response) {
                    DialogMaker.dismissProgressDialog();
                    // Success also requires the reply's command ID to match the change-password
                    // command. Any other reply toasts the server's message and leaves the user on
                    // this screen to try again.
                    if (response.isSuccess() && response.getCommandID() == RequestData.COMMAND_CHANGEPASSWD) {
                        Toast.makeText(ChangePasswdActivity.this,response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                        logout();
                    } else {
                        Toast.makeText(ChangePasswdActivity.this,response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, null);
        }else{
            Toast.makeText(this, R.string.chgpasswd_input_password_diff, Toast.LENGTH_SHORT).show();
        }
    }

    private void logout(){
        // The token and the stored password for the saved account are blanked first, so neither
        // old credential stays in preferences once the session ends.
        Preferences.saveUserToken("");
        Preferences.saveUserPwd(Preferences.getUserAccount(),"");

        MainActivity.logout(this, false);
        finish();

        // Order: local credentials are cleared, the main screen is told to log out, this activity
        // is finished, and then the SDK's AuthService session is closed.
        NIMClient.getService(AuthService.class).logout();
    }
}
