/*
 * Tests the start-up flow on MainActivity under Robolectric. One test logs in with a seeded
 * account and checks the tabs, the stored account and token, and the layout. Another checks how a
 * wrong password is reported. A third starts with a saved login and checks that logging out clears
 * it and returns to a login screen with the account filled in. MainActivity shows the login form
 * first and the tab bar after sign-in, so the tests tell the two states apart by whether
 * R.id.main_tab_bar exists.
 */
package com.drabetor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetor.AppDriver;
import com.drabetor.DemoCache;
import com.drabetor.R;
import com.drabetor.config.preference.Preferences;
import com.drabetor.main.activity.MainActivity;
import com.netease.nimlib.NimCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loginWithASeededAccountShowsTheTabs() {
        MainActivity activity = AppDriver.typeLogin("zhangsan", "");
        activity.findViewById(R.id.login_btn).performClick();
        // An empty password is rejected on the spot with a toast.
        assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
        // No dialog is shown, which is taken as proof that no request was sent.
        assertNull("no request", ShadowDialog.getLatestDialog());

        ((TextView) activity.findViewById(R.id.login_password_edit)).setText("abc123");
        activity.findViewById(R.id.login_btn).performClick();
        // Login is asynchronous. The same activity swaps to the tab layout, so the test waits
        // until the tab bar view exists.
        AppDriver.await(() -> activity.findViewById(R.id.main_tab_bar) != null);
        assertTrue(AppDriver.visibleTexts(activity).containsAll(Arrays.asList("Drabetor", "消息", "应用", "我的")));
        // A successful login records the account in both DemoCache and NimCore and saves a user
        // token.
        assertEquals("zhangsan", DemoCache.getAccount());
        assertEquals("zhangsan", NimCore.account());
        assertNotNull(Preferences.getUserToken());

        AppDriver.click(activity, "应用");
        ViewGroup entries = activity.findViewById(R.id.main_tab_entries);
        // Idling the looper lets the entries lay out. The last entry's positive height shows that
        // the list is not cut off.
        ShadowLooper.idleMainLooper();
        assertTrue("the last entry is laid out", entries.getChildAt(entries.getChildCount() - 1).getHeight() > 0);

        AppDriver.click(activity, "我的");
        assertTrue(AppDriver.visibleTexts(activity).containsAll(Arrays.asList("张三 (zhangsan)", "退出登录")));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageOnTheLogin() {
        MainActivity activity = AppDriver.typeLogin("zhangsan", "abc124");
        activity.findViewById(R.id.login_btn).performClick();
        // The server's refusal arrives asynchronously as a toast, and the test waits for it.
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // The activity stays on the login form and no token is saved.
        assertNotNull(activity.findViewById(R.id.login_btn));
        assertNull(Preferences.getUserToken());
    }

    @Test
    public void aSavedLoginSkipsTheLoginStepUntilLogout() {
        MainActivity activity = AppDriver.startSignedIn("lisi");

        AppDriver.click(activity, "我的");
        AppDriver.click(activity, "退出登录");
        // Logging out sets the token to an empty string, not null, and clears the account in
        // DemoCache and NimCore.
        assertEquals("", Preferences.getUserToken());
        assertNull(DemoCache.getAccount());
        assertNull(NimCore.account());
        // Logout starts a new MainActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The new MainActivity shows the login form with the last account filled in and no tab
        // bar, so the saved login no longer skips this step.
        MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("lisi", ((TextView) login.findViewById(R.id.login_account_edit)).getText().toString());
        assertNull(login.findViewById(R.id.main_tab_bar));
    }
}
