package com.drabetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetor.config.preference.Preferences;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.server.NimServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric: the server (stubs/server) runs already, TestNimApplication
 * started it.
 */
public class AppDriver {

    /** Runs the main looper until done holds (HTTP replies arrive from a pool thread); fails after 30 s. */
    public static void await(BooleanSupplier done) {
        // 1200 rounds of at most 25 ms sleep make the 30 s limit. done is checked before each
        // round, so a condition that already holds returns without idling.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            // Skip the sleep when this idle pass made done true.
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The screen that from started last, checked to be type, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the start
        // that followed it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the screen through create, start and resume, so its views exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app and fills in the login step; the login runs when it is clicked. */
    public static MainActivity typeLogin(String account, String password) {
        // Built without an intent, as a launch from the home screen would be.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.login_account_edit)).setText(account);
        ((TextView) activity.findViewById(R.id.login_password_edit)).setText(password);
        return activity;
    }

    /** Logs the account in without the login step: server token, Preferences, DemoCache, IM SDK. */
    public static void signIn(String account) {
        String token = NimServer.login(account);
        // An empty password is saved; this login rests on the server token alone.
        Preferences.saveUserPwd(account, "");
        Preferences.saveUserToken(token);
        DemoCache.setAccount(account);
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token));
        // Lets the login callbacks that are posted to the main looper run before the caller goes
        // on.
        ShadowLooper.idleMainLooper();
    }

    /** signIn, then starts the app, which skips the login step for the saved login: the tabs show. */
    public static MainActivity startSignedIn(String account) {
        signIn(account);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab bar comes only after the saved login is taken up, which may wait on a reply.
        await(() -> activity.findViewById(R.id.main_tab_bar) != null);
        return activity;
    }

    /** Clicks the shown view whose text is exactly text. */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText also matches views that merely contain text, ignoring case, so the
        // exact check below is needed.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // isShown passes over matches that are hidden or sit under a hidden parent.
            if (view.isShown() && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** The texts as shown (passwords masked), or else hints, of the shown TextViews, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view drops its whole subtree, including children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint. A transformation method, such as a password's,
            // gives the characters as displayed.
            CharSequence shown = text.getText().length() == 0 ? text.getHint() : text.getTransformationMethod() == null
                    ? text.getText() : text.getTransformationMethod().getTransformation(text.getText(), text);
            if (shown != null && shown.length() > 0) {
                // charAt reads the characters as shown, so a masked password appears as its mask.
                StringBuilder chars = new StringBuilder();
                for (int i = 0; i < shown.length(); i++) {
                    chars.append(shown.charAt(i));
                }
                texts.add(chars.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
