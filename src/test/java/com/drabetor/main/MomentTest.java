/*
 * Exercises the moments feed end to end under Robolectric against the shared NimServer data.
 * Helpers sign in and open the feed. They find and draw an author's row, and feed files back to
 * the image picker as a multi-select result. The tests cover the friends' feed and one user's feed
 * reached from a profile. They also cover posts with and without images, with the images uploaded
 * into the server's "files" map. Other tests check the nine-image limit, failed posts, row view
 * reuse and opening an author's profile. One test adds an account to the server data and removes
 * it again in a finally block.
 */
package com.drabetor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabetor.AppDriver;
import com.drabetor.R;
import com.drabetor.contact.activity.UserProfileActivity;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.main.activity.MomentAddActivity;
import com.drabetor.main.activity.MomentListActivity;
import com.drabetor.nimconn.bean.MomentItem;
import com.drabetor.server.NimServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MomentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Signs in and opens the friends' feed from the 应用 tab. */
    private static ActivityController<MomentListActivity> feed(String account) {
        // The feed is built from the intent MainActivity started rather than through
        // AppDriver.next. This returns the controller, so a test can drive the lifecycle, as the
        // pause and resume in the two-image test do.
        MainActivity main = AppDriver.startSignedIn(account);
        AppDriver.click(main, "应用");
        AppDriver.click(main, "朋友圈");
        return Robolectric.buildActivity(MomentListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static int rows(Activity feed) {
        return ((ListView) feed.findViewById(R.id.momentlist_view)).getCount();
    }

    /** The feed's row of the author's newest moment, as the list draws it. */
    private static View row(Activity feed, String accid) {
        // Passing no reused view makes the adapter build a fresh row.
        return row(feed, accid, null);
    }

    /** The same, drawn into a row view that the list reuses. */
    private static View row(Activity feed, String accid, View reused) {
        ListView list = feed.findViewById(R.id.momentlist_view);
        // The search takes the first position whose item has this accid. It has no bound, so the
        // author must be in the list.
        int i = 0;
        while (!accid.equals(((MomentItem) list.getItemAtPosition(i)).getAccid())) i++;
        // Handing in a reused view lets tests check that binding overwrites what the view showed
        // before.
        return list.getAdapter().getView(i, reused, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A new post is expected to be appended, so the last element of the server's "moments" array
     * is the latest post.
     */
    private static JSONObject lastMoment() {
        List<Object> moments = NimServer.data().getJSONArray("moments");
        return (JSONObject) moments.get(moments.size() - 1);
    }

    /** Taps the grid cell, then hands the files back as the picker's result. */
    private static void pick(MomentAddActivity add, int cell, File... files) {
        GridView grid = add.findViewById(R.id.moment_add_image_gridview);
        // The view is null and both the position and the id are the cell index. Tapping the add
        // cell or an image cell both start the chooser.
        grid.performItemClick(null, cell, cell);
        ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        // The chooser must have been started for result with request code 4.
        assertEquals(4, chooser.requestCode);
        Intent result = new Intent();
        // The first file becomes the ClipData's initial raw Uri item with an empty label. Each
        // further file is added as its own item, which mimics a multi-select pick.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        result.setClipData(clip);
        shadowOf(add).receiveResult(chooser.intent, Activity.RESULT_OK, result);
    }

    private File image(String name, int rgb) throws Exception {
        // Each test image is a 20x20 RGB PNG with pixel (0,0) set to the given colour, so files
        // made with different colours have different bytes. The upload assertions compare those
        // bytes. TemporaryFolder deletes the files after the test.
        BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, rgb);
        File file = folder.newFile(name);
        ImageIO.write(img, "png", file);
        return file;
    }

    @Test
    public void theFeedShowsFriendsMomentsAndOneUsersFromTheProfile() {
        MomentListActivity feed = feed("zhangsan").get();
        AppDriver.await(() -> rows(feed) > 0);
        // "发表" is expected on the friends' feed opened from the 应用 tab.
        assertTrue(AppDriver.visibleTexts(feed).containsAll(Arrays.asList("朋友圈", "发表")));
        View row = row(feed, "lisi");
        assertEquals("李四", text(row, R.id.moment_item_username_view));
        assertEquals("今天天气不错", text(row, R.id.moment_item_content_view));
        // The row shows the datetime as the full yyyy-MM-dd HH:mm:ss string.
        assertEquals("2024-05-01 09:30:00", text(row, R.id.moment_item_datetime_view));

        UserProfileActivity.start(feed, "lisi");
        UserProfileActivity profile = AppDriver.next(feed, UserProfileActivity.class);
        // Tapping 朋友圈 on a profile opens a MomentListActivity limited to that user.
        AppDriver.click(profile, "朋友圈");
        MomentListActivity own = AppDriver.next(profile, MomentListActivity.class);
        AppDriver.await(() -> rows(own) > 0);
        List<String> texts = AppDriver.visibleTexts(own);
        assertTrue(texts.containsAll(Arrays.asList("李四的朋友圈", "今天天气不错")));
        // A feed for another user shows no "发表" button, and every row's accid must be lisi.
        assertFalse(texts.contains("发表"));
        ListView list = own.findViewById(R.id.momentlist_view);
        for (int i = 0; i < list.getCount(); i++) assertEquals("lisi", ((MomentItem) list.getItemAtPosition(i)).getAccid());
    }

    @Test
    public void aPostWithTwoImagesUploadsThemAndShowsInTheFeed() throws Exception {
        ActivityController<MomentListActivity> controller = feed("zhangsan");
        MomentListActivity feed = controller.get();
        AppDriver.click(feed, "发表");
        MomentAddActivity add = AppDriver.next(feed, MomentAddActivity.class);
        File red = image("red.png", 0xFF0000), blue = image("blue.png", 0x0000FF);
        pick(add, 0, red, blue);
        GridView grid = add.findViewById(R.id.moment_add_image_gridview);
        // Two picked images plus the trailing add cell make three grid cells.
        assertEquals(3, grid.getCount());

        ((EditText) add.findViewById(R.id.moment_add_content_view)).setText("两张图");
        AppDriver.click(add, "完成");
        // Waiting for the add screen to finish marks the end of the upload and the post.
        AppDriver.await(add::isFinishing);
        JSONObject posted = lastMoment();
        assertEquals("zhangsan", posted.getString("accid"));
        assertEquals("两张图", posted.getString("content"));
        String[] urls = posted.getString("imgs").split(",");
        assertEquals(2, urls.length);
        Map<String, Object> files = NimServer.data().getJSONObject("files");
        // The part of each URL after the last '/' keys the uploaded bytes in the server's "files"
        // map. The URLs follow pick order, red then blue.
        assertArrayEquals(Files.readAllBytes(red.toPath()), (byte[]) files.get(urls[0].substring(urls[0].lastIndexOf('/') + 1)));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), (byte[]) files.get(urls[1].substring(urls[1].lastIndexOf('/') + 1)));

        // Pausing and resuming the feed is expected to reload it, so the new post appears without
        // reopening the screen.
        controller.pause().resume();
        AppDriver.await(() -> AppDriver.visibleTexts(feed).contains("两张图"));
        View row = row(feed, "zhangsan");
        GridView images = row.findViewById(R.id.moment_item_image_gridview);
        assertEquals(2, images.getCount());
        // Each image cell's item is a map whose "imgbitmap" entry holds the image URL. Cell 1
        // holds the second URL.
        assertEquals(urls[1], ((Map<?, ?>) images.getAdapter().getItem(1)).get("imgbitmap"));
        // lisi's text-only moment, bound into that row, shows no image
        assertEquals(0, ((GridView) row(feed, "lisi", row).findViewById(R.id.moment_item_image_gridview)).getCount());
    }

    @Test
    public void aTextOnlyMomentPosts() {
        MomentListActivity feed = feed("lisi").get();
        AppDriver.click(feed, "发表");
        MomentAddActivity add = AppDriver.next(feed, MomentAddActivity.class);
        ((EditText) add.findViewById(R.id.moment_add_content_view)).setText("只有文字");
        AppDriver.click(add, "完成");
        AppDriver.await(add::isFinishing);
        assertEquals("lisi", lastMoment().getString("accid"));
        assertEquals("只有文字", lastMoment().getString("content"));
        assertEquals("", lastMoment().getString("imgs"));
    }

    @Test
    public void nineImagesFromAMultiPickDropTheAddCellAndAllUpload() throws Exception {
        MomentListActivity feed = feed("wangwu").get();
        AppDriver.click(feed, "发表");
        MomentAddActivity add = AppDriver.next(feed, MomentAddActivity.class);
        List<File> seven = new ArrayList<>();
        // Colours 0 to 6 keep the seven files distinct.
        for (int i = 0; i < 7; i++) seven.add(image("p" + i + ".png", i));
        // Seven images plus the add cell fill cells 0 to 7.
        pick(add, 0, seven.toArray(new File[0]));
        // Cell 7 is the add cell. Two more images make nine, and the add cell is no longer shown,
        // so the grid holds exactly nine.
        pick(add, 7, image("p7.png", 7), image("p8.png", 8));
        GridView grid = add.findViewById(R.id.moment_add_image_gridview);
        assertEquals(9, grid.getCount());
        // Cell 8 is now the last image, not an add cell. Picking there replaces that image, and
        // the count stays nine.
        pick(add, 8, image("p9.png", 9));
        assertEquals("the last image is replaced", 9, grid.getCount());

        ((EditText) add.findViewById(R.id.moment_add_content_view)).setText("九张");
        AppDriver.click(add, "完成");
        AppDriver.await(add::isFinishing);
        assertEquals("九张", lastMoment().getString("content"));
        assertEquals(9, lastMoment().getString("imgs").split(",").length);
    }

    @Test
    public void mistakesPostNothing() throws Exception {
        MomentListActivity feed = feed("zhaoliu").get();
        AppDriver.click(feed, "发表");
        MomentAddActivity add = AppDriver.next(feed, MomentAddActivity.class);
        // The moment count is saved so the end of the test can prove nothing was posted.
        int before = NimServer.data().getJSONArray("moments").size();

        // Pressing 完成 with no text and no image only raises the "说点什么..." toast.
        AppDriver.click(add, "完成");
        assertEquals("说点什么...", ShadowToast.getTextOfLatestToast());

        GridView grid = add.findViewById(R.id.moment_add_image_gridview);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
        // A RESULT_OK with no data intent gives the "获取图片失败" toast and adds no image, leaving only
        // the add cell.
        shadowOf(add).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getCount());

        // the picked image is gone before the upload: the upload fails once and the post stops
        pick(add, 0, image("gone.png", 1));
        // The picked image is copied into cacheDir/picked, and deleting those copies makes the
        // upload fail.
        for (File f : new File(add.getCacheDir(), "picked").listFiles()) f.delete();
        ((EditText) add.findViewById(R.id.moment_add_content_view)).setText("图没了");
        // The reset lets the await below wait for the failure toast, not an earlier one.
        ShadowToast.reset();
        AppDriver.click(add, "完成");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求数据出错!"));
        // The main looper is pumped for about half a second, so any retry or further toast would
        // have a chance to appear before the count is checked.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one toast shows that the upload failed once and the post stopped. The screen
        // stays open and the server gains no moment.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(add.isFinishing());
        assertEquals(before, NimServer.data().getJSONArray("moments").size());
    }

    @Test
    public void aRowReusedForAnAuthorNotYetKnownShowsTheirMoment() {
        // zhouqi is a new account with an empty email and no friends, and is given one text-only
        // moment.
        JSONObject zhouqi = new JSONObject().fluentPut("accid", "zhouqi").fluentPut("password", "abc123").fluentPut("name", "周七")
                .fluentPut("email", "").fluentPut("mobile", "13800000007").fluentPut("friends", new JSONArray());
        JSONObject moment = new JSONObject().fluentPut("accid", "zhouqi").fluentPut("content", "新朋友").fluentPut("imgs", "")
                .fluentPut("modifytime", "2024-05-02 10:00:00");
        // The friends array is fetched from zhangsan's account so that zhouqi can be added to it
        // and removed again.
        JSONArray friends = NimServer.data().getJSONArray("accounts").stream().map(a -> (JSONObject) a)
                .filter(a -> "zhangsan".equals(a.getString("accid"))).findFirst().get().getJSONArray("friends");
        NimServer.data().getJSONArray("accounts").add(zhouqi);
        NimServer.data().getJSONArray("moments").add(moment);
        friends.add("zhouqi");
        // These changes alter the shared server data, so the finally block undoes all three even
        // when an assertion fails.
        try {
            MomentListActivity feed = feed("zhangsan").get();
            // More than one row means both lisi's and zhouqi's moments are loaded.
            AppDriver.await(() -> rows(feed) > 1);
            // zhouqi's moment is drawn into the view first bound for lisi. The row must then show
            // zhouqi's name, content and time.
            View row = row(feed, "zhouqi", row(feed, "lisi"));
            assertEquals("周七", text(row, R.id.moment_item_username_view));
            assertEquals("新朋友", text(row, R.id.moment_item_content_view));
            assertEquals("2024-05-02 10:00:00", text(row, R.id.moment_item_datetime_view));
        } finally {
            friends.remove("zhouqi");
            NimServer.data().getJSONArray("moments").remove(moment);
            NimServer.data().getJSONArray("accounts").remove(zhouqi);
        }
    }

    @Test
    public void tappingAnAuthorOpensTheirProfile() {
        MomentListActivity feed = feed("zhangsan").get();
        AppDriver.await(() -> rows(feed) > 0);
        // Only the author's head view is clicked, and it must open their profile.
        row(feed, "lisi").findViewById(R.id.moment_item_userhead_view).performClick();
        UserProfileActivity profile = AppDriver.next(feed, UserProfileActivity.class);
        assertTrue(AppDriver.visibleTexts(profile).containsAll(Arrays.asList("李四", "帐号: lisi")));
        // Nothing beyond the profile may have been started.
        assertNull(shadowOf(feed).getNextStartedActivity());
    }
}
