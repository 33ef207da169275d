/*
 * Robolectric tests for IM features against the fake server: the favourites list, team member
 * search, team files with download and open, QR codes, read-receipt LiveData and template
 * favourites. Each test signs in through AppDriver, moves on by clicking visible labels, builds
 * each following activity from the Intent the previous one recorded (next), and waits with
 * AppDriver.await for asynchronous replies. The static FileProvider root cache holds state across
 * tests in the same JVM and is emptied around every test.
 */
package com.drabetor.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.drabetor.AppDriver;
import com.drabetor.R;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.main.activity.SearchTeamListActivity;
import com.drabetor.main.activity.SearchTeamMemberActivity;
import com.drabetor.session.activity.CollectActivity;
import com.drabetor.session.model.AckModelRepository;
import com.king.zxing.CameraScan;
import com.king.zxing.util.CodeUtils;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nim.uikit.business.session.activity.WatchFileMenuActivity;
import com.netease.nim.uikit.business.session.helper.ConvertSerializeHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo;
import com.qiyukf.unicorn.ysfkit.unicorn.ui.activity.FileDownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {

    /** FileProvider keeps an authority's roots for the whole JVM, but each test has its own files dir. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The private static sCache is reached by reflection; emptying it makes FileProvider
        // rebuild its roots from the current files dir, which the content URI checked in the file
        // test relies on.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Builds the screen that the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Asserting the class first gives a clear failure when a click opened the wrong screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void tap(RecyclerView list, int position) {
        // findViewByPosition returns only rows that are laid out, so the tapped position must be
        // on screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        // The row's left and top are in the list's coordinates, so 5 px in from them lands inside
        // the row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        // A down and an up 50 ms apart at the same point are dispatched through the RecyclerView,
        // so its touch handling sees a tap rather than a click on the row view.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** zhangsan's favourites, opened from the use tab, once their three rows show. */
    private static CollectActivity favourites() {
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        AppDriver.click(main, "应用");
        AppDriver.click(main, "收藏");
        CollectActivity collect = next(main, CollectActivity.class);
        // zhangsan's fake data must hold exactly three favourites for this wait to end.
        AppDriver.await(() -> ((RecyclerView) collect.findViewById(R.id.collectListview)).getChildCount() == 3);
        return collect;
    }

    @Test
    public void favouritesListNewestFirstAndATapReturnsTheMessage() {
        CollectActivity collect = favourites();
        RecyclerView list = collect.findViewById(R.id.collectListview);
        // After the title, each row shows the sender, then its content; the file favourite is
        // first and the template's title and field labels come last.
        assertEquals(Arrays.asList("收藏", "李四", "需求文档.docx  41 B", "李四", "下午开会", "李四", "请假申请", "请假人", "李四", "请假事由"),
                AppDriver.visibleTexts(collect));

        tap(list, 1);
        assertTrue(collect.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(collect).getResultCode());
        // The chosen message comes back Base64-serialized under EXTRA_IMMESSAGE and is decoded
        // back into an IMMessage.
        IMMessage chosen = (IMMessage) ConvertSerializeHelper.convertToObjectByBase64(
                shadowOf(collect).getResultIntent().getStringExtra(CollectActivity.EXTRA_IMMESSAGE));
        assertEquals("m4", chosen.getUuid());
        assertEquals("下午开会", chosen.getContent());
    }

    @Test
    public void teamMemberSearchListsNamesThenTheirTeamsAndOpensATeamSession() {
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        AppDriver.click(main, "应用");
        AppDriver.click(main, "查找群成员");
        SearchTeamMemberActivity search = next(main, SearchTeamMemberActivity.class);
        TextView editor = search.findViewById(R.id.search_group_editor);
        ListView names = search.findViewById(R.id.group_list);
        // Typing "王" and then "李" 199 ms apart triggers no search; one more millisecond makes 200
        // ms since the last edit, and only "李" is searched.
        editor.setText("王");
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
        editor.setText("李");
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
        // Nothing is listed yet because the delay after the last edit has not fully passed.
        assertEquals(0, names.getAdapter().getCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        AppDriver.await(() -> names.getAdapter().getCount() > 0);
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("李四", names.getAdapter().getItem(0));

        // A null view is enough because the click goes through the list's item-click path by
        // position.
        names.performItemClick(null, 0, 0);
        SearchTeamListActivity teams = next(search, SearchTeamListActivity.class);
        AppDriver.await(() -> AppDriver.visibleTexts(teams).size() > 1);
        assertEquals(Arrays.asList("所在群", "项目组"), AppDriver.visibleTexts(teams));
        // The search field is hidden on the team list screen.
        assertEquals(View.GONE, teams.findViewById(R.id.search_layout).getVisibility());
        ((ListView) teams.findViewById(R.id.group_list)).performItemClick(null, 0, 0);
        MessageActivity session = next(teams, MessageActivity.class);
        assertTrue(AppDriver.visibleTexts(session).contains("项目组"));

        // 赵六 is in no team: the search finds no one, and his team list is empty
        editor.setText("赵");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AppDriver.await(() -> names.getAdapter().getCount() == 0);
        // Starts the team list directly for 赵六 rather than through the empty search result.
        SearchTeamListActivity.start(search, 131074, "赵六");
        // created only, so that the reply is not handled before the observer is in place
        ActivityController<SearchTeamListActivity> noTeamsScreen = Robolectric.buildActivity(SearchTeamListActivity.class,
                shadowOf(search).getNextStartedActivity()).create();
        ListView noTeams = noTeamsScreen.get().findViewById(R.id.group_list);
        // A one-element array lets the anonymous observer record the reply.
        boolean[] replied = {false};
        noTeams.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replied[0] = true;
            }
        });
        // The reply counts once onChanged fires, even though it brings zero teams.
        noTeamsScreen.start().resume().visible();
        AppDriver.await(() -> replied[0]);
        assertEquals(0, noTeams.getAdapter().getCount());

        // Clearing the editor empties the list at once, with no wait for the search delay.
        editor.setText("");
        assertEquals(0, names.getAdapter().getCount());
    }

    @Test
    public void teamFilesByMonthDownloadAndOpen() throws Exception {
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        // The recent-session list loads asynchronously, so the team row is awaited before clicking
        // it.
        AppDriver.await(() -> AppDriver.visibleTexts(main).contains("项目组"));
        assertTrue(AppDriver.visibleTexts(main).containsAll(Arrays.asList("李四", "项目组")));
        AppDriver.click(main, "项目组");
        MessageActivity session = next(main, MessageActivity.class);
        AppDriver.click(session, "聊天文件");
        WatchFileMenuActivity files = next(session, WatchFileMenuActivity.class);
        RecyclerView list = files.findViewById(R.id.recycler_view);
        // Four rows: a month header and one file for each of two months, newest month first.
        AppDriver.await(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("2024年06月", "会议纪要.pdf", "29 B  未下载", "2024年05月", "需求文档.docx", "41 B  未下载"),
                AppDriver.visibleTexts(files).subList(1, 7));

        // Position 3 is the second month's file row, "需求文档.docx".
        list.getLayoutManager().findViewByPosition(3).performClick();
        FileDownloadActivity download = next(files, FileDownloadActivity.class);
        assertTrue(AppDriver.visibleTexts(download).containsAll(Arrays.asList("需求文档.docx", "下载")));
        AppDriver.click(download, "下载");
        // Rebinding that row after the download starts shows its progress bar, so the list
        // reflects the transfer in progress.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
        list.getAdapter().bindViewHolder(row, 3);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.message_item_file_transfer_progress_bar).getVisibility());
        AppDriver.await(() -> AppDriver.visibleTexts(download).contains("打开"));
        // The download is saved under the files dir at "nim/" plus the message uuid.
        File saved = new File(download.getFilesDir(), "nim/m1");
        assertEquals("需求: 登录, 消息, 收藏, 群文件", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.ysf_pb_file_download)).getProgress());

        AppDriver.click(download, "打开");
        Intent open = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is opened through a content URI from the FileProvider authority, which is why
        // the root cache is reset around each test.
        assertEquals("content://com.drabetor.updates/updates/nim/m1", open.getData().toString());

        // A fresh list screen shows the size without "未下载", so the downloaded state persists.
        WatchFileMenuActivity again = Robolectric.buildActivity(WatchFileMenuActivity.class, files.getIntent()).setup().get();
        AppDriver.await(() -> AppDriver.visibleTexts(again).contains("41 B"));
    }

    @Test
    public void qrCodesShowAndAScannedGroupCodeJoinsTheTeam() {
        MainActivity main = AppDriver.startSignedIn("zhaoliu");
        AppDriver.click(main, "我的");
        AppDriver.click(main, "我的二维码");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The personal code's text is "liao-user-" plus the account, used both as the dialog title
        // and as the content decoded from the image.
        assertEquals("liao-user-zhaoliu", shadowOf(dialog).getTitle().toString());
        ImageView code = (ImageView) shadowOf(dialog).getView();
        assertEquals("liao-user-zhaoliu", CodeUtils.parseQRCode(((BitmapDrawable) code.getDrawable()).getBitmap()));

        AppDriver.click(main, "应用");
        AppDriver.click(main, "扫一扫");
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals("com.drabetor.scan.ScanActivity", scan.getComponent().getClassName());
        // The scanner's result is fed back as an activity result carrying a group code, which
        // makes zhaoliu join team t1001.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CameraScan.SCAN_RESULT, "liao-group-t1001"));
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已加入项目组", ShadowToast.getTextOfLatestToast());

        // The team session is opened directly with its id and type extras to reach its "群二维码"
        // entry.
        MessageActivity team = Robolectric.buildActivity(MessageActivity.class,
                new Intent(main, MessageActivity.class).putExtra("EXTRA_SESSION_ID", "t1001")
                        .putExtra("EXTRA_SESSION_TYPE", SessionTypeEnum.Team)).setup().get();
        AppDriver.click(team, "群二维码");
        assertEquals("liao-group-t1001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void receiptDetailArrivesAsLiveData() {
        AppDriver.signIn("zhangsan");
        List<IMMessage> found = new ArrayList<>();
        // Queries up to 10 file messages in team t1001, using an empty message for that team as
        // the anchor.
        NIMClient.getService(MsgService.class).queryMessageListByTypes(Arrays.asList(MsgTypeEnum.file),
                MessageBuilder.createEmptyMessage("t1001", SessionTypeEnum.Team, 0), 0,
                QueryDirectionEnum.QUERY_OLD, 10, false).setCallback(new RequestCallback<List<IMMessage>>() {
            public void onSuccess(List<IMMessage> messages) {
                found.addAll(messages);
            }

            public void onFailed(int code) {
            }

            public void onException(Throwable e) {
            }
        });
        AppDriver.await(() -> found.size() == 2);
        // The receipt detail for the second file message arrives asynchronously in the returned
        // LiveData.
        LiveData<TeamMsgAckInfo> ack = new AckModelRepository().getMsgAckInfo(found.get(1));
        AppDriver.await(() -> ack.getValue() != null);
        assertEquals(Arrays.asList("zhangsan"), ack.getValue().getAckAccountList());
        assertEquals(Arrays.asList("wangwu"), ack.getValue().getUnAckAccountList());
    }

    @Test
    public void aTemplateFavouriteShowsTitleAndOneRowPerField() {
        // Position 2 of zhangsan's favourites is the template message.
        View bubble = ((RecyclerView) favourites().findViewById(R.id.collectListview)).getLayoutManager().findViewByPosition(2);
        assertEquals("请假申请", ((TextView) bubble.findViewById(R.id.nim_messagetemplate_title)).getText().toString());
        ViewGroup rows = bubble.findViewById(R.id.nim_messagetemplate_body);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // Each body row holds a label and a value, joined with "="; an empty value gives
            // "请假事由=".
            shown.add(((TextView) row.getChildAt(0)).getText() + "=" + ((TextView) row.getChildAt(1)).getText());
        }
        assertEquals(Arrays.asList("请假人=李四", "请假事由="), shown);
    }
}
