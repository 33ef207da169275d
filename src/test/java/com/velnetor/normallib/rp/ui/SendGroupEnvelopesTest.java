/*
 * Walks a signed-in user to the group red-packet screen of a team chat and checks its input rules
 * and what it sends. Screens are reached by clicking visible texts through AppDriver. Each next
 * started Intent is checked for its target class before the activity is built from it. Count and
 * amount are typed into their fields, and the validity tip and send button state are read back as
 * one string. The first test ends at the pay step and checks the record the server kept.
 */
package com.velnetor.normallib.rp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabetor.AppDriver;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.server.NimServer;
import com.king.zxing.CameraScan;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.velnetor.normallib.R;
import com.velnetor.normallib.rp.http.model.RedEnvelopeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SendGroupEnvelopesTest {

    /**
     * Sets the count first and then the amount. Each change runs the screen's checks, so the state
     * read afterwards reflects both values.
     */
    private static void type(SendGroupEnvelopesActivity screen, String count, String amount) {
        ((TextView) screen.findViewById(R.id.et_peak_num)).setText(count);
        ((TextView) screen.findViewById(R.id.et_peak_amount)).setText(amount);
    }

    /** The tip shown, or "" when none; and whether send is on. */
    private static String tip(SendGroupEnvelopesActivity screen) {
        TextView tip = screen.findViewById(R.id.pop_message);
        return (tip.getVisibility() == View.VISIBLE ? tip.getText() : "") + (screen.findViewById(R.id.btn_putin).isEnabled() ? " on" : " off");
    }

    /** The next screen that the activity started, of the given class, built from its Intent. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here if the activity started a screen other than the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The "发群红包" entry of the team 项目组's chat, opened from the session list. */
    private static SendGroupEnvelopesActivity open(MainActivity main) {
        // Waits until the session list shows the team before clicking it.
        AppDriver.await(() -> AppDriver.visibleTexts(main).contains("项目组"));
        AppDriver.click(main, "项目组");
        MessageActivity team = next(main, MessageActivity.class);
        AppDriver.click(team, "发群红包");
        return next(team, SendGroupEnvelopesActivity.class);
    }

    @Test
    public void aMemberWhoJoinedByQrCodeSendsAGroupPacketToTheServerThenToThePayStep() {
        MainActivity main = AppDriver.startSignedIn("zhaoliu");
        AppDriver.click(main, "应用");
        AppDriver.click(main, "扫一扫");
        // Answers the scanner screen that the click started with a successful result carrying the
        // group code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(CameraScan.SCAN_RESULT, "liao-group-t1001"));
        AppDriver.await(() -> "已加入项目组".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the join toast so the later wait for a toast only sees a new one.
        ShadowToast.reset();
        // The send screen is opened from a newly set-up main screen, not the one used for the
        // scan.
        SendGroupEnvelopesActivity screen = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(AppDriver.visibleTexts(screen).contains("本群共4人"));
        assertFalse(screen.findViewById(R.id.btn_putin).isEnabled());

        // Ten packets sharing 0.05 give 0.005 each, below the 0.01 minimum. The click only shows
        // that as a toast and starts nothing.
        type(screen, "10", "0.05");
        screen.findViewById(R.id.btn_putin).performClick();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("单个红包金额不可低于0.01元", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        type(screen, "3", "6");
        // The shown total has two decimals, while the extras carry the amount as typed.
        assertEquals("6.00", ((TextView) screen.findViewById(R.id.tv_amount_for_show)).getText().toString());
        screen.findViewById(R.id.btn_putin).performClick();
        AppDriver.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayTypeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("6", pay.getStringExtra("amount"));
        assertEquals("3", pay.getStringExtra("number"));
        assertEquals(1, pay.getIntExtra("envelopestype", -1));
        // The model passed to the pay step carries the id the server stored the packet under. The
        // teamId t1001 matches the scanned group code, and transfer status "1" is the state the
        // assertion message names unpaid.
        JSONObject rp = NimServer.data().getJSONObject("redEnvelopes")
                .getJSONObject(((RedEnvelopeModel) pay.getSerializableExtra("temp")).envelopeId);
        assertEquals("6", rp.getString("amount"));
        assertEquals(3, rp.getIntValue("count"));
        assertEquals("t1001", rp.getString("teamId"));
        assertEquals("恭喜发财，大吉大利！", rp.getString("message"));
        assertEquals("unpaid", "1", rp.getString("transfer_status"));
    }

    @Test
    public void countAndAmountAreCheckedAsTheyAreTyped() {
        SendGroupEnvelopesActivity screen = open(AppDriver.startSignedIn("lisi"));
        type(screen, "a", "1");
        assertEquals("请输入正确个数 off", tip(screen));
        type(screen, "0", "1");
        assertEquals("至少需要设置1个红包 off", tip(screen));
        type(screen, "101", "1");
        assertEquals("一次最多可发100个红包 off", tip(screen));
        type(screen, "5", ".5");
        assertEquals("请输入正确金额 off", tip(screen));
        type(screen, "5", "0");
        // Zero passes the format check and shows no tip, yet send stays off.
        assertEquals(" off", tip(screen));
        type(screen, "5", "0.001");
        assertEquals("单个红包金额不可低于0.01元 off", tip(screen));
        // 201 over five packets breaks no per-packet rule but exceeds the 200.00 total.
        type(screen, "5", "201");
        assertEquals("红包总金额不可超过200.00元 off", tip(screen));
        type(screen, "5", "200");
        assertEquals(" on", tip(screen));

        // to a normal packet: the amount becomes each one's share, and the limit holds for all five
        TextView typeView = screen.findViewById(R.id.tv_peak_type);
        Spanned text = (Spanned) typeView.getText();
        // Clicking the span in the type text switches to the normal kind, where the field holds
        // each share: 200 / 5 = 40, while the shown total stays 200.00.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(typeView);
        assertEquals("40", ((TextView) screen.findViewById(R.id.et_peak_amount)).getText().toString());
        assertEquals("200.00", ((TextView) screen.findViewById(R.id.tv_amount_for_show)).getText().toString());
        assertEquals(" on", tip(screen));
        // 40.01 × 5 = 200.05, which exceeds the 200.00 total.
        type(screen, "5", "40.01");
        assertEquals("红包总金额不可超过200.00元 off", tip(screen));
    }
}
