/*
 * The start: runs the app's launcher (MainActivity) in Robolectric, this project's Android host,
 * against the backend stand-in, and prints what the screen shows. With -Dnim.account and
 * -Dnim.password it logs in through the login step and prints the main screen too.
 */
package com.drabetor.host;

import android.app.Activity;

import com.drabetor.AppDriver;
import com.drabetor.R;
import com.drabetor.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        String account = System.getProperty("nim.account");
        MainActivity activity = AppDriver.typeLogin(account == null ? "" : account, System.getProperty("nim.password", ""));
        print("login", activity);
        if (account == null) {
            return;
        }
        activity.findViewById(R.id.login_btn).performClick();
        AppDriver.await(() -> activity.findViewById(R.id.main_tab_bar) != null || ShadowToast.getLatestToast() != null);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        print(activity.findViewById(R.id.main_tab_bar) != null ? "main" : "login", activity);
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen + " screen shows:");
        for (String text : AppDriver.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
