/*
 * Robolectric tests of how QRCodeHelper.onActivityResult handles scanned strings, plus the toast
 * shown for an empty favourites page. toastAfterScan waits for the toast count to grow, so a new
 * toast counts even when it repeats an earlier text. openedAfterScan waits for a started Intent
 * and then takes it, so each call sees only the Intent from its own scan.
 */
package com.drabetor.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drabetor.AppDriver;
import com.drabetor.contact.activity.UserProfileActivity;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.session.activity.CollectActivity;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nim.uikit.business.session.helper.QRCodeHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImRulesTest {

    private static String toastAfterScan(MainActivity main, String result) {
        int shown = ShadowToast.shownToastCount();
        QRCodeHelper.onActivityResult(main, result);
        AppDriver.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent openedAfterScan(MainActivity main, String result) {
        QRCodeHelper.onActivityResult(main, result);
        // peek waits without taking the Intent, and get then takes it so it does not stay queued
        // for the next scan.
        AppDriver.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scanResultsJoinOpenOrAreRefused() {
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        // An empty result, text without the known prefix, a group needing approval, a full group
        // and an unknown team each give a different toast; the last one shows the server's error
        // code.
        assertEquals("无扫描结果", toastAfterScan(main, ""));
        assertEquals("解析失败", toastAfterScan(main, "zhangsan"));
        assertEquals("已发送入群申请", toastAfterScan(main, "liao-group-t1002"));
        assertEquals("群人数已达上限", toastAfterScan(main, "liao-group-t1003"));
        assertEquals("failed, error code =803", toastAfterScan(main, "liao-group-t9"));

        // A group code for a team zhangsan is already in opens its team session.
        Intent team = openedAfterScan(main, "liao-group-t1001");
        assertEquals(MessageActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("t1001", team.getStringExtra("EXTRA_SESSION_ID"));
        assertEquals(SessionTypeEnum.Team, team.getSerializableExtra("EXTRA_SESSION_TYPE"));
        Intent friend = openedAfterScan(main, "liao-user-lisi");
        assertEquals(MessageActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals(SessionTypeEnum.P2P, friend.getSerializableExtra("EXTRA_SESSION_TYPE"));
        // For zhaoliu a profile screen opens instead of a session, with the account as its extra.
        Intent stranger = openedAfterScan(main, "liao-user-zhaoliu");
        assertEquals(UserProfileActivity.class.getName(), stranger.getComponent().getClassName());
        assertEquals("zhaoliu", stranger.getStringExtra("account"));
    }

    @Test
    public void anEmptyFavouritesPageIsToldWithAToast() {
        AppDriver.signIn("lisi");
        // Built with no Intent for lisi, whose favourites page comes back empty from the server.
        Robolectric.buildActivity(CollectActivity.class).setup();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("从服务的分页查询收藏列表为空", ShadowToast.getTextOfLatestToast());
    }
}
