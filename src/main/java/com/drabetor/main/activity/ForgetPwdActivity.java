/*
 * Walks a user through resetting a password in three server calls: requesting a code for an
 * 11-character phone number, checking that 4-character code, then sending a new password. A
 * successful code check hides the phone/code layout and shows the password layout, and the reset
 * request re-reads phone and code from the still-filled fields, so those inputs must not be
 * cleared between steps. Each request shows a progress dialog that its response callback
 * dismisses. A response counts as success only when it both succeeds and carries the command ID of
 * the request that was sent.
 */
package com.drabetor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.drabetor.R;
import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.async.AsyncHttpRequest;
import com.drabetor.nimconn.conn.async.AsyncObserverCallback;
import com.drabetor.nimconn.conn.util.Base64Utils;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.widget.ClearableEditTextWithIcon;
import com.netease.nim.uikit.common.util.string.StringUtil;

public class ForgetPwdActivity extends UI {

    /**
     * Launches the screen; onCreate uses the account extra only to choose the title: a null or
     * empty account gives the forget-password title, any other value the update-password title.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, ForgetPwdActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    private View phoneCodeLayout;
    private View pwdLayout;
    private ClearableEditTextWithIcon editPhone;
    private ClearableEditTextWithIcon editCode;
    private ClearableEditTextWithIcon editPwd;
    private Button btnGetCode;
    private Button btnNext;
    private Button btnReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpwd_layout);
        String account = getIntent().getStringExtra("account");
        ToolBarOptions options = new NimToolBarOptions();
        if (StringUtil.isEmpty(account)) {
            options.titleId = R.string.forgetpwd;
        } else {
            options.titleId = R.string.updatepwd;
        }
        setToolBar(R.id.toolbar, R.id.toolbar_title, options);
        findViews();
    }

    private void findViews() {
        phoneCodeLayout = findView(R.id.forgetpwd_getcode_layout);
        pwdLayout = findView(R.id.forgetpwd_pwd_layout);
        editPhone = findView(R.id.forgetpwd_phone_edit);
        editCode = findView(R.id.forgetpwd_code_edit);
        editPwd = findView(R.id.forgetpwd_pwd_edit);
        btnGetCode = findView(R.id.forgetpwd_getcode_btn);
        btnNext = findView(R.id.forgetpwd_checkcode_btn);
        btnReset = findView(R.id.forgetpwd_reset_btn);

        // The length filters cap input at 11 and 4 characters, so the exact-length checks in
        // getCode and checkCode reject only input that is too short.
        editPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCode();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCode();
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPwd();
            }
        });
    }

    /**
     * 获取手机验证码
     */
    private void getCode() {
        // The text is not trimmed, so spaces count toward the 11 characters.
        String strPhone = editPhone.getEditableText().toString();
        if (strPhone.length() != 11) {
            Toast.makeText(this, R.string.forgetpwd_input_phone, Toast.LENGTH_SHORT).show();
            return;
        }

        DialogMaker.showProgressDialog(this, null, true);
        AsyncHttpRequest.sendData(this, RequestData.getRequestByGetValidcode(strPhone), new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                DialogMaker.dismissProgressDialog();
                // Only a matching command ID starts the resend countdown; both branches show the
                // server's message.
                if (response.isSuccess() && response.getCommandID() == RequestData.COMMAND_GETVALIDCODE) {
                    Toast.makeText(ForgetPwdActivity.this, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                    startCountDown();
                } else {
                    Toast.makeText(ForgetPwdActivity.this, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }

    /**
     * 验证手机验证码
     */
    private void checkCode() {
        String strPhone = editPhone.getEditableText().toString();
        if (strPhone.length() != 11) {
            Toast.makeText(this, R.string.forgetpwd_input_phone, Toast.LENGTH_SHORT).show();
            return;
        }

        String strCode = editCode.getEditableText().toString();
        if (strCode.length() != 4) {
            Toast.makeText(this, R.string.forgetpwd_input_code, Toast.LENGTH_SHORT).show();
            return;
        }

        DialogMaker.showProgressDialog(this, null, true);
        AsyncHttpRequest.sendData(this, RequestData.getRequestByForgetpwdCheckCode(strPhone,strCode), new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                DialogMaker.dismissProgressDialog();
                if (response.isSuccess() == true && response.getCommandID() == RequestData.COMMAND_CHECKCODE) {
                    // Moving from the code panel to the password panel happens only here, after
                    // the server has accepted the code.
                    phoneCodeLayout.setVisibility(View.GONE);
                    pwdLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(ForgetPwdActivity.this, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }

    /**
     * 重新设置密码
     */
    private void resetPwd() {
        // The trimmed length must be 6 to 20 inclusive: "abc12" (5) is rejected, "abc123" (6)
        // passes, and the trimmed text is what gets sent.
        String strPwd = editPwd.getText().toString().trim();
        if (strPwd.length() < 6 || strPwd.length() > 20) {
            Toast.makeText(this, R.string.register_password_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        String strPhone = editPhone.getEditableText().toString();
        String strCode = editCode.getEditableText().toString();
        DialogMaker.showProgressDialog(this, null, true);
        // The password goes out as Base64 of its bytes in the platform default charset, alongside
        // the phone and code checked in the previous step.
        AsyncHttpRequest.sendData(this, RequestData.getRequestByForgetpwdReset(strPhone,strCode, Base64Utils.encode(strPwd.getBytes())), new AsyncObserverCallback() {
            @Override
            public void response(Response response) {
                DialogMaker.dismissProgressDialog();
                if (response.isSuccess() == true && response.getCommandID() == RequestData.COMMAND_RESETPWD) {
                    Toast.makeText(ForgetPwdActivity.this, R.string.forgetpwd_reset_success, Toast.LENGTH_SHORT).show();
                    ForgetPwdActivity.this.finish();
                } else {
                    Toast.makeText(ForgetPwdActivity.this, response.getReturnmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }

    /**
     * 启动倒计时器，控制发送验证码按钮上的文字显示。
     */
    private void startCountDown() {
        // Runs for 60 seconds and ticks every second; each tick disables the button, and onFinish
        // re-enables it and restores its label.
        new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText(R.string.register_getcode);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setEnabled(false);
                // Integer division floors the remaining time, so 59,400 ms shows 59.
                btnGetCode.setText(String.format("重新获取%d秒", millisUntilFinished / 1000));
            }
        }.start();
    }

}
