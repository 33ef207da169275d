/*
 * Drives the account screens reached from the login step and the 我的 tab: resetting a forgotten
 * password by SMS code, changing the password, and the version check on the about screen. Tests
 * change server state (account passwords, the version record), and restoreServer puts it back
 * after each one. Most actions are checked through a toast that is awaited, since server replies
 * arrive on a pool thread and are handled on the main looper. NimServer.smsCode reads the code the
 * server issued, so the tests can type a right or a deliberately wrong one.
 */
package com.drabetor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabetor.AppDriver;
import com.drabetor.DemoCache;
import com.drabetor.R;
import com.drabetor.config.preference.Preferences;
import com.drabetor.main.activity.AboutActivity;
import com.drabetor.main.activity.ChangePasswdActivity;
import com.drabetor.main.activity.ForgetPwdActivity;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.server.NimServer;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Resets every account's password to abc123 and the version record to 2.3.0, not forced, so a
     * test that changes them does not affect the next one.
     */
    @After
    public void restoreServer() {
        for (Object a : NimServer.data().getJSONArray("accounts")) ((JSONObject) a).put("password", "abc123");
        NimServer.data().getJSONObject("version").fluentPut("version", "2.3.0").put("force", false);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Clears earlier toasts first, so the await can only be satisfied by a toast raised after this
     * click.
     */
    private static void clickAndAwaitToast(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
    }

    /**
     * Opens the forgot screen from the given login screen, enters a phone number and requests a
     * code, checking that the server sent one.
     */
    private static ForgetPwdActivity forgetWithCode(MainActivity login) {
        login.findViewById(R.id.login_forget_pwd).performClick();
        ForgetPwdActivity forget = AppDriver.next(login, ForgetPwdActivity.class);
        type(forget, R.id.forgetpwd_phone_edit, "13800000001");
        clickAndAwaitToast(forget, R.id.forgetpwd_getcode_btn);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        return forget;
    }

    @Test
    public void aForgottenPasswordIsResetByPhoneCodeAndThenLogsIn() {
        MainActivity login = AppDriver.typeLogin("zhangsan", "");
        ForgetPwdActivity forget = forgetWithCode(login);
        // With an account already typed on the login screen, this screen shows 修改密码 as its title.
        // With none, the next test sees 忘记密码.
        assertTrue(AppDriver.visibleTexts(forget).contains("修改密码"));
        Button getCode = forget.findViewById(R.id.forgetpwd_getcode_btn);
        // After a code is sent, the button is disabled and shows a countdown starting with 重新获取.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("重新获取"));

        type(forget, R.id.forgetpwd_code_edit, NimServer.smsCode("13800000001"));
        forget.findViewById(R.id.forgetpwd_checkcode_btn).performClick();
        // A correct code swaps the code step for the password step.
        AppDriver.await(() -> forget.findViewById(R.id.forgetpwd_pwd_layout).isShown());
        assertEquals(View.GONE, forget.findViewById(R.id.forgetpwd_getcode_layout).getVisibility());

        type(forget, R.id.forgetpwd_pwd_edit, "newpw1");
        forget.findViewById(R.id.forgetpwd_reset_btn).performClick();
        AppDriver.await(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // Advances the main looper by 60 seconds, so the countdown on the now-closed screen runs
        // out and restores the button.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // The original login screen is still in use, and the new password must get past it to the
        // tabs.
        type(login, R.id.login_password_edit, "newpw1");
        login.findViewById(R.id.login_btn).performClick();
        AppDriver.await(() -> login.findViewById(R.id.main_tab_bar) != null);
    }

    @Test
    public void forgottenPasswordMistakesAreRefused() {
        // No account is typed, so the forgot screen shows the other title.
        MainActivity login = AppDriver.typeLogin("", "");
        login.findViewById(R.id.login_forget_pwd).performClick();
        ForgetPwdActivity forget = AppDriver.next(login, ForgetPwdActivity.class);
        assertTrue(AppDriver.visibleTexts(forget).contains("忘记密码"));
        // Ten digits instead of eleven.
        type(forget, R.id.forgetpwd_phone_edit, "1380000000");
        clickAndAwaitToast(forget, R.id.forgetpwd_getcode_btn);
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());

        // Clicking forgot again on the same login screen starts a fresh forgot screen, which gets
        // a real code.
        forget = forgetWithCode(login);
        type(forget, R.id.forgetpwd_code_edit, "123");
        clickAndAwaitToast(forget, R.id.forgetpwd_checkcode_btn);
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        String code = NimServer.smsCode("13800000001");
        // Adds one to the real code, wrapping at 10000 and padding to four digits, so the result
        // is always wrong yet still well formed: 0427 becomes 0428, and 9999 becomes 0000.
        type(forget, R.id.forgetpwd_code_edit, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        clickAndAwaitToast(forget, R.id.forgetpwd_checkcode_btn);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(forget, R.id.forgetpwd_code_edit, code);
        // forget is reassigned above, so the lambda needs this copy that is never reassigned.
        ForgetPwdActivity shown = forget;
        forget.findViewById(R.id.forgetpwd_checkcode_btn).performClick();
        AppDriver.await(() -> shown.findViewById(R.id.forgetpwd_pwd_layout).isShown());
        // The first password is seven characters with its spaces and the second is twenty-one, and
        // both get the length message.
        for (String pwd : new String[]{" 12345 ", "123456789012345678901"}) {
            type(forget, R.id.forgetpwd_pwd_edit, pwd);
            clickAndAwaitToast(forget, R.id.forgetpwd_reset_btn);
            assertEquals("密码为6到20位", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(forget.isFinishing());
        // The refused resets left the first account's password as restoreServer set it.
        assertEquals("abc123", NimServer.data().getJSONArray("accounts").getJSONObject(0).getString("password"));
    }

    /**
     * Signs the account in and opens the change-password screen from the 我的 tab.
     */
    private static ChangePasswdActivity openChangePasswd(String account) {
        MainActivity main = AppDriver.startSignedIn(account);
        AppDriver.click(main, "我的");
        AppDriver.click(main, "修改密码");
        return AppDriver.next(main, ChangePasswdActivity.class);
    }

    private static void typeChange(Activity activity, String old, String pwd, String confirm) {
        type(activity, R.id.chgpasswd_pwd_edit_old, old);
        type(activity, R.id.chgpasswd_pwd_edit_new, pwd);
        type(activity, R.id.chgpasswd_pwd_edit_confirm, confirm);
    }

    /**
     * A successful change clears the saved token to an empty string and returns to the login step
     * with the account filled in.
     */
    @Test
    public void changingThePasswordLogsOutAndTheNewOneLogsIn() {
        ChangePasswdActivity change = openChangePasswd("lisi");
        typeChange(change, "abc123", "xyz789", "xyz789");
        clickAndAwaitToast(change, R.id.chgpasswd_reset_btn);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals("", Preferences.getUserToken());

        MainActivity login = AppDriver.next(change, MainActivity.class);
        assertEquals("lisi", ((TextView) login.findViewById(R.id.login_account_edit)).getText().toString());
        type(login, R.id.login_password_edit, "xyz789");
        login.findViewById(R.id.login_btn).performClick();
        AppDriver.await(() -> login.findViewById(R.id.main_tab_bar) != null);
    }

    @Test
    public void changePasswordMistakesAreRefusedAndKeepTheLogin() {
        ChangePasswdActivity change = openChangePasswd("lisi");
        // Each row gives old, new and confirm passwords and the toast they must raise. Only the
        // last row passes the local checks and reaches the server, which rejects the wrong old
        // password.
        String[][] cases = {
                {"12345", "xyz789", "xyz789", "请输入6到20位原密码"},
                {"abc123", "xyz78", "xyz78", "密码为6到20位"},
                {"abc123", "xyz789", "123456789012345678901", "密码为6到20位"},
                {"abc123", "xyz789", "xyz788", "两次输入的新密码不一致"},
                {"abc124", "xyz789", "xyz789", "原密码错误"}};
        for (String[] c : cases) {
            typeChange(change, c[0], c[1], c[2]);
            clickAndAwaitToast(change, R.id.chgpasswd_reset_btn);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(change.isFinishing());
        // None of the refusals signed the user out or changed lisi's stored password.
        assertEquals("lisi", DemoCache.getAccount());
        assertFalse(Preferences.getUserToken().isEmpty());
        assertEquals("abc123", NimServer.data().getJSONArray("accounts").getJSONObject(1).getString("password"));
    }

    /**
     * Clicking the installed version text asks the server for the latest version. The answer is
     * either a toast or an EasyAlertDialog, so the wait accepts both, and the earlier toasts are
     * cleared so that an old one cannot end it.
     */
    private static AboutActivity openAboutAndCheck() {
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        AppDriver.click(main, "我的");
        AppDriver.click(main, "关于");
        AboutActivity about = AppDriver.next(main, AboutActivity.class);
        ShadowToast.reset();
        AppDriver.click(about, "版本号: 2.2.2");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof EasyAlertDialog);
        return about;
    }

    @Test
    public void aboutOffersANewerVersionAndHandsTheDownloadToTheInstaller() throws Exception {
        AboutActivity about = openAboutAndCheck();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the update notes from the server's version record.
        assertEquals("1. 修复已知问题\n2. 朋友圈支持多图", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The installer is started only after the download finishes, so the test waits for the
        // start.
        AppDriver.await(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI and the file name both carry the offered version.
        assertEquals("content://com.drabetor.updates/updates/drabetor-2.3.0.apk", install.getData().toString());
        // The downloaded file lands in the app's files directory and holds the server's body as
        // written.
        assertEquals("update package placeholder", new String(Files.readAllBytes(
                new File(about.getFilesDir(), "drabetor-2.3.0.apk").toPath()), StandardCharsets.UTF_8));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aboutSaysUpToDateAndAForcedUpdateLeftForLaterClosesIt() {
        // Setting the server's version equal to the installed one makes the check report up to
        // date.
        NimServer.data().getJSONObject("version").put("version", "2.2.2");
        openAboutAndCheck();
        assertEquals("版本已最新", ShadowToast.getTextOfLatestToast());

        NimServer.data().getJSONObject("version").fluentPut("version", "2.3.0").put("force", true);
        AboutActivity about = openAboutAndCheck();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the posted work from the button run before the screen is checked as finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(about.isFinishing());
    }
}
