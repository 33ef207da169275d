/*
 * Drives the mailbox screens under Robolectric against the data held by NimServer. The first test
 * walks from the 应用 tab to the inbox as zhangsan and checks that only mail 1 is listed, with its
 * sender, formatted time and subject. It then checks the toast shown when a row is tapped and how
 * a reused row view is redrawn. Finally it opens the sent list and expects mail 2 with its status.
 * The second test checks that accounts without a suitable bound address get a toast from both
 * entry points and open neither screen.
 */
package com.drabetor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabetor.AppDriver;
import com.drabetor.R;
import com.drabetor.main.activity.EmailManagerActivity;
import com.drabetor.main.activity.EmailManagerReceiverActivity;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.nimconn.bean.EmailManager;
import com.drabetor.server.NimServer;
import com.netease.nim.uikit.common.adapter.TAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailboxTest {

    /**
     * Reading the texts right away could catch the list before it is filled. AppDriver.await holds
     * until the adapter reports at least one row.
     */
    private static List<String> listed(Activity activity) {
        ListView list = activity.findViewById(R.id.email_listview);
        AppDriver.await(() -> list.getAdapter().getCount() > 0);
        return AppDriver.visibleTexts(activity);
    }

    /**
     * Builds the time label the list is expected to show by formatting the long "time" field of
     * the server's mail at this index with the MM-dd HH:mm pattern, so the assertion follows the
     * stored value.
     */
    private static String time(int mail) {
        JSONObject m = NimServer.data().getJSONArray("mails").getJSONObject(mail);
        return new SimpleDateFormat("MM-dd HH:mm").format(m.getLongValue("time"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inboxAndSentListTheAccountsMailOfTheLastWeek() {
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        AppDriver.click(main, "应用");
        AppDriver.click(main, "收件箱");
        EmailManagerActivity inbox = AppDriver.next(main, EmailManagerActivity.class);
        List<String> texts = listed(inbox);
        // Passing texts.toString() as the message makes a failure print everything that was on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("收件箱", "发件箱", "lisi@mail-b.example", time(1), "会议通知")));
        // Mail 1 must be the only row: the other subject and any "未读" label are absent, and the
        // list counts exactly one item.
        assertFalse(texts.contains("上月账单"));
        assertFalse(texts.contains("未读"));
        assertEquals(1, ((ListView) inbox.findViewById(R.id.email_listview)).getCount());

        ListView rows = inbox.findViewById(R.id.email_listview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("Api不支持查看详情，请登录官网查看", ShadowToast.getTextOfLatestToast());
        // the row of the received mail (no status), reused for a sent one, shows that one's status
        ((List<EmailManager>) ((TAdapter) rows.getAdapter()).getItems()).add(JSON.parseObject(
                "{\"mailtype\":1,\"receiver\":\"lisi@mail-b.example\",\"subject\":\"回复\",\"statusname\":\"已送达\"}", EmailManager.class));
        // Position 1 is the appended sent mail, drawn into the first row's existing view as a
        // convertView.
        View reused = rows.getAdapter().getView(1, rows.getChildAt(0), rows);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.emailmanager_item_statusview).getVisibility());

        AppDriver.click(inbox, "发件箱");
        EmailManagerReceiverActivity sent = AppDriver.next(inbox, EmailManagerReceiverActivity.class);
        // The sent list shows mail 2's receiver, time and subject, and also its status name.
        assertTrue(listed(sent).containsAll(Arrays.asList("lisi@mail-b.example", time(2), "本周周报", "已送达")));
    }

    @Test
    public void noOrAForeignMailAddressOpensNeitherScreen() {
        // Each pair holds an account and the toast expected for it: zhaoliu has no bound address,
        // and wangwu's address is rejected.
        String[][] cases = {{"zhaoliu", "请先在个人中心绑定邮箱"}, {"wangwu", "您绑定的邮箱不是公司企业邮箱，无法使用该功能"}};
        for (String[] c : cases) {
            MainActivity main = AppDriver.startSignedIn(c[0]);
            AppDriver.click(main, "应用");
            AppDriver.click(main, "收件箱");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // Clearing the toasts ensures the next assertion sees the toast raised by the direct
            // start call, not the one left by the click.
            ShadowToast.reset();
            EmailManagerReceiverActivity.start(main);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // Neither the click nor the direct start may have launched an activity.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
