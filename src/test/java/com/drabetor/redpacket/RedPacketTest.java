/*
 * Robolectric tests drive the red-packet screens from the signed-in main screen and check both the
 * UI and the fake server's packets under NimServer.data()'s "redEnvelopes". The helpers share one
 * flow. openEntry builds the screen from the Intent the main screen recorded, and the test types
 * an amount and submits. created waits for the server's packet count to pass a count taken before
 * the submit and returns the newest id. payNext checks that the screen keeps waiting while the
 * packet is unpaid, then pays it. awaitFinished advances fake time until the screen finishes.
 */
package com.drabetor.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drabetor.AppDriver;
import com.drabetor.R;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.server.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    /** The UseFragment entry's screen, built from the Intent it started. */
    public static <T extends Activity> T openEntry(String account, String entry, Class<T> screen) {
        // Clicking the tab label and then the entry label makes the main screen start the entry's
        // activity; Robolectric only records that Intent, so it is read back here and built by
        // hand.
        MainActivity main = AppDriver.startSignedIn(account);
        AppDriver.click(main, "应用");
        AppDriver.click(main, entry);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checking the target class first makes a wrong entry fail here, not later as a cast error
        // or a missing view.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen's views exist before the test types
        // into them.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Waits, moving the polling clock on, until the screen has finished. */
    static void awaitFinished(Activity screen) {
        AppDriver.await(() -> {
            // Each poll idles the main looper by 250 ms of fake time, so delayed tasks the screen
            // posts can run; without this the screen would never see the packet paid.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return screen.isFinishing();
        });
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static JSONObject packet(String nreid) {
        return NimServer.data().getJSONObject("redEnvelopes").getJSONObject(nreid);
    }

    /** Waits for the screen's packet to be created, sees the screen keep polling while it is unpaid, then pays it. */
    static String payNext(Activity screen, int packets) {
        // The count must be taken before the submit, so the awaited growth is this screen's
        // packet.
        String nreid = created(packets);
        // Three seconds of fake time let several poll rounds pass; the screen must still be open
        // because the server changes the status only on NimServer.pay.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse("waits while unpaid", screen.isFinishing());
        assertEquals("1", packet(nreid).getString("transfer_status"));
        NimServer.pay(nreid);
        return nreid;
    }

    /** The newest packet, once the server holds more than the given count. */
    static String created(int packets) {
        AppDriver.await(() -> packets() > packets);
        // Keys are numeric strings, so they are compared as ints: with keys "7" and "12" this
        // returns "12", though "7" sorts later as text; the await above guarantees at least one
        // key, so getAsInt has a value.
        return String.valueOf(NimServer.data().getJSONObject("redEnvelopes").keySet().stream().mapToInt(Integer::parseInt).max().getAsInt());
    }

    static int packets() {
        return NimServer.data().getJSONObject("redEnvelopes").size();
    }

    @Test
    public void aSinglePacketIsCreatedThenPolledUntilSentAndReturnsTheServersId() {
        RedPacketSingleActivity screen = openEntry("zhangsan", "发红包", RedPacketSingleActivity.class);
        int packets = packets();
        // Empty text, zero and a lone decimal point are each refused with the same toast.
        for (String amount : new String[]{"", "0", "."}) {
            type(screen, R.id.redpacket_single_text_peak_amount, amount);
            screen.findViewById(R.id.redpacket_single_btn_submit).performClick();
            assertEquals("请输入红包金额", ShadowToast.getTextOfLatestToast());
        }
        // A refused amount must leave the server's packet count unchanged.
        assertEquals(packets, packets());

        type(screen, R.id.redpacket_single_text_peak_amount, "1.5");
        screen.findViewById(R.id.redpacket_single_btn_submit).performClick();
        payNext(screen, packets);
        awaitFinished(screen);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        JSONObject rp = packet(result.getStringExtra("nreid"));
        assertEquals("1.5", rp.getString("amount"));
        assertEquals(1, rp.getIntValue("count"));
        assertEquals("zhangsan", rp.getString("accid"));
        // Once paid and polled, the server status has moved from "1" to "9".
        assertEquals("9", rp.getString("transfer_status"));
        // The same server id comes back under both "nreid" and "envelopesID", and with no message
        // typed the default greeting is returned.
        assertEquals(result.getStringExtra("nreid"), result.getStringExtra("envelopesID"));
        assertEquals("恭喜发财，大吉大利", result.getStringExtra("envelopeMessage"));

        // Five more seconds with nothing scheduled on the main looper (a next task time of zero)
        // shows that the status polling stopped once the screen finished.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("polling stopped", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aMultiPacketSendsCountAndTypeAndReturnsTheMessage() {
        RedPacketMultActivity screen = openEntry("lisi", "发多人红包", RedPacketMultActivity.class);
        int packets = packets();
        // A lone decimal point is refused before the count field is even filled.
        type(screen, R.id.redpacket_mult_text_peak_amount, ".");
        screen.findViewById(R.id.redpacket_mult_btn_submit).performClick();
        assertEquals("请输入红包金额", ShadowToast.getTextOfLatestToast());
        assertEquals(packets, packets());

        type(screen, R.id.redpacket_mult_text_peak_amount, "10");
        type(screen, R.id.redpacket_mult_text_peak_num, "4");
        type(screen, R.id.redpacket_mult_text_peak_message, "新年快乐");
        // Tapping the toggle label switches the packet type, which the server stores as isaverage
        // "0".
        AppDriver.click(screen, "当前是普通红包, 改为拼手气红包");
        screen.findViewById(R.id.redpacket_mult_btn_submit).performClick();
        payNext(screen, packets);
        awaitFinished(screen);

        Intent result = shadowOf(screen).getResultIntent();
        JSONObject rp = packet(result.getStringExtra("nreid"));
        assertEquals("10", rp.getString("amount"));
        assertEquals(4, rp.getIntValue("count"));
        assertEquals("0", rp.getString("isaverage"));
        assertEquals("9", rp.getString("transfer_status"));
        assertEquals("新年快乐", result.getStringExtra("envelopeMessage"));
        // The typed message is returned both as the message and as the envelope name.
        assertEquals("新年快乐", result.getStringExtra("envelopeName"));
    }

    @Test
    public void openingAPacketShowsItsSenderAndTakesItOnlyOncePaid() {
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        AppDriver.click(main, "应用");
        AppDriver.click(main, "拆红包");
        // No packet has yet come back to this main screen, so the screen it opens reports the
        // packet as missing.
        RedPacketOpenSingleActivity missing = Robolectric.buildActivity(RedPacketOpenSingleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("红包不存在", ShadowToast.getTextOfLatestToast());
        missing.findViewById(R.id.redpacket_open_single_iv_close).performClick();
        // The close button finishes the screen.
        assertTrue(missing.isFinishing());

        AppDriver.click(main, "发红包");
        Intent send = shadowOf(main).getNextStartedActivity();
        RedPacketSingleActivity sender = Robolectric.buildActivity(RedPacketSingleActivity.class, send).setup().get();
        type(sender, R.id.redpacket_single_text_peak_amount, "2");
        int packets = packets();
        sender.findViewById(R.id.redpacket_single_btn_submit).performClick();
        String unpaid = created(packets);
        // Clearing toasts makes the next wait see a new toast rather than the earlier "红包不存在".
        ShadowToast.reset();
        // The packet is opened directly by id while still unpaid: the sender's name loads, but
        // opening is refused.
        RedPacketOpenSingleActivity.startActivity(main, unpaid);
        RedPacketOpenSingleActivity refused = Robolectric.buildActivity(RedPacketOpenSingleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppDriver.await(() -> "张三".equals(((TextView) refused.findViewById(R.id.redpacket_open_single_tv_name)).getText().toString()));
        refused.findViewById(R.id.redpacket_open_single_iv_open_rp).performClick();
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("红包尚未发出", ShadowToast.getTextOfLatestToast());

        NimServer.pay(unpaid);
        awaitFinished(sender);
        // The sender's result Intent is handed back to the main screen, so its next "拆红包" entry
        // carries that packet's id.
        shadowOf(main).receiveResult(send, Activity.RESULT_OK, shadowOf(sender).getResultIntent());
        AppDriver.click(main, "拆红包");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(unpaid, open.getStringExtra("nreid"));
        RedPacketOpenSingleActivity screen = Robolectric.buildActivity(RedPacketOpenSingleActivity.class, open).setup().get();
        TextView tip = screen.findViewById(R.id.redpacket_open_single_tv_tip);
        AppDriver.await(() -> "张三".equals(((TextView) screen.findViewById(R.id.redpacket_open_single_tv_name)).getText().toString()));
        screen.findViewById(R.id.redpacket_open_single_iv_open_rp).performClick();
        // The typed "2" is shown with two decimals as "2.00元", and the server records the grab's
        // amount as "2.00".
        AppDriver.await(() -> tip.getText().toString().equals("2.00元"));
        assertEquals("2.00", packet(unpaid).getJSONArray("grabs").getJSONObject(0).getString("amount"));
    }
}
