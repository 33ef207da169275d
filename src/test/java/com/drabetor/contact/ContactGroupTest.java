/*
 * Drives the friend-group screens and the phone-book list under Robolectric, with the in-process
 * server's data (NimServer.data()) both seeded and read back by the tests. Each test signs in,
 * reaches a screen from the 应用 tab or builds it directly from an intent, and then waits for texts
 * with shown or AppDriver.await, because server replies arrive off the main thread. Group list
 * rows read as the name, the friend count in brackets and a trailing space, for example "同事 (1) ".
 * The tests expect the seed data to give zhangsan a group 同事 whose one friend shows as 李四.
 */
package com.drabetor.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabetor.AppDriver;
import com.drabetor.R;
import com.drabetor.contact.activity.ContactGroupListActivity;
import com.drabetor.contact.activity.ContactGroupSelectorActivity;
import com.drabetor.contact.activity.ContactLocalPhoneListActivity;
import com.drabetor.contact.activity.ContactsGroupDetailActivity;
import com.drabetor.contact.activity.GroupEditActivity;
import com.drabetor.contact.activity.UserProfileActivity;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.main.model.Extras;
import com.drabetor.server.NimServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactGroupTest {

    /**
     * Waits until some shown TextView reads exactly text, then returns the first view that
     * findViewsWithText reports for it.
     */
    private static View shown(Activity activity, String text) {
        AppDriver.await(() -> AppDriver.visibleTexts(activity).contains(text));
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * Signs in, opens the group list from the 应用 tab and builds the activity it started. The
     * controller is returned rather than the activity so callers can pause and resume the list.
     */
    private static ActivityController<ContactGroupListActivity> groupList() {
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        AppDriver.click(main, "应用");
        AppDriver.click(main, "好友分组");
        return Robolectric.buildActivity(ContactGroupListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Fills in the group name and sends it; the screen closes on the server's success. */
    private static void saveGroup(ActivityController<ContactGroupListActivity> list, String name) {
        // The edit screen is the one last started from the list, by 新建 or by the long-click
        // dialog's first item.
        GroupEditActivity edit = AppDriver.next(list.get(), GroupEditActivity.class);
        ((TextView) edit.findViewById(R.id.groupedit_name_edit)).setText(name);
        AppDriver.click(edit, "完成");
        AppDriver.await(edit::isFinishing);
        // The shown calls that follow rely on the list showing the saved change after this pause
        // and resume.
        list.pause().resume();
    }

    /**
     * Reads the names straight from the server's groups array, not from the screen, so it shows
     * what was really stored.
     */
    private static List<String> groupNames() {
        List<String> names = new ArrayList<>();
        for (Object g : NimServer.data().getJSONArray("groups")) names.add(((JSONObject) g).getString("group_name"));
        return names;
    }

    @Test
    public void groupsAreListedCreatedRenamedAndDeleted() {
        ActivityController<ContactGroupListActivity> list = groupList();
        // The seeded group must be listed before any change is made.
        shown(list.get(), "同事 (1) ");

        AppDriver.click(list.get(), "新建");
        saveGroup(list, "朋友");
        // The new group's row starts with no friends. A long click opens a dialog titled with the
        // group's name.
        shown(list.get(), "朋友 (0) ").performLongClick();
        assertEquals("分组 朋友", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Item 0 opens the edit screen again, so the next save renames 朋友.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        saveGroup(list, "家人");
        shown(list.get(), "家人 (0) ");
        // The old name is gone, so the rename replaced the group rather than adding a second one.
        assertFalse(AppDriver.visibleTexts(list.get()).contains("朋友 (0) "));

        shown(list.get(), "家人 (0) ").performLongClick();
        // Item 1 deletes. The group is empty, so the server accepts it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The toast and the row's removal come after the reply, so each is awaited.
        AppDriver.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.await(() -> !AppDriver.visibleTexts(list.get()).contains("家人 (0) "));
        assertFalse(groupNames().contains("家人"));
    }

    @Test
    public void aGroupShowsItsMembersByName() {
        ActivityController<ContactGroupListActivity> list = groupList();
        shown(list.get(), "同事 (1) ").performClick();
        // Clicking the row starts the detail screen, which gets the group from the intent.
        ActivityController<ContactsGroupDetailActivity> detail = Robolectric.buildActivity(ContactsGroupDetailActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        shown(detail.get(), "李四");
        assertTrue(AppDriver.visibleTexts(detail.get()).containsAll(Arrays.asList("同事", "李四")));

        // a rotation recreates the screen, which shows the same group
        detail.recreate();
        // After recreate the controller holds the new activity instance, so get() reads the
        // recreated screen.
        shown(detail.get(), "李四");
        assertTrue(AppDriver.visibleTexts(detail.get()).containsAll(Arrays.asList("同事", "李四")));
    }

    @Test
    public void aFriendIsMovedToThePickedGroup() {
        JSONArray groups = NimServer.data().getJSONArray("groups");
        // Group 901 holds wangwu and 902 is empty. Both are added before signIn, so the app reads
        // them from the server.
        groups.add(new JSONObject().fluentPut("nfgid", "901").fluentPut("accid", "zhangsan").fluentPut("group_name", "甲组")
                .fluentPut("friends", new JSONArray(new ArrayList<>(Arrays.asList("wangwu")))));
        groups.add(new JSONObject().fluentPut("nfgid", "902").fluentPut("accid", "zhangsan").fluentPut("group_name", "乙组")
                .fluentPut("friends", new JSONArray()));
        AppDriver.signIn("zhangsan");
        // The profile is built straight from an intent naming wangwu, without passing through the
        // main screen.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserProfileActivity.class).putExtra(Extras.EXTRA_ACCOUNT, "wangwu")).setup().get();
        AppDriver.click(profile, "设置分组");
        // The selector starts only after a server reply, so the test waits for the start before
        // taking it.
        AppDriver.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        ContactGroupSelectorActivity selector = AppDriver.next(profile, ContactGroupSelectorActivity.class);
        // Each check view sits in the same row as the group name, so it is looked up from the
        // name's parent.
        View checkA = ((ViewGroup) shown(selector, "甲组").getParent()).findViewById(R.id.contactgroup_item_checkview);
        View checkB = ((ViewGroup) shown(selector, "乙组").getParent()).findViewById(R.id.contactgroup_item_checkview);
        // The friend's current group is drawn checked and the other unchecked.
        assertEquals(R.drawable.nim_contact_checkbox_checked_green, shadowOf(checkA.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.nim_checkbox_not_checked, shadowOf(checkB.getBackground()).getCreatedFromResId());

        AppDriver.click(selector, "乙组");
        AppDriver.click(selector, "完成");
        AppDriver.await(selector::isFinishing);
        assertEquals("设置分组成功", ShadowToast.getTextOfLatestToast());
        // A freshly built list shows the move: 乙组 gains the friend and 甲组 drops to zero.
        ContactGroupListActivity list = Robolectric.buildActivity(ContactGroupListActivity.class).setup().get();
        shown(list, "乙组 (1) ");
        shown(list, "甲组 (0) ");
    }

    @Test
    public void thePhoneBookShowsWhichNumbersHaveAccounts() {
        // The RoboCursor stands for the contacts provider's answer to Phone.CONTENT_URI: one
        // number with spaces and one that belongs to no account.
        RoboCursor phoneBook = new RoboCursor();
        phoneBook.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        phoneBook.setResults(new Object[][]{{"李四", "138 0000 0002"}, {"路人", "139 1234 5678"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, phoneBook);
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        AppDriver.click(main, "应用");
        AppDriver.click(main, "手机通讯录");
        ContactLocalPhoneListActivity phones = AppDriver.next(main, ContactLocalPhoneListActivity.class);
        // Runs one second of main-looper time so that delayed work posted by the screen can run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        shown(phones, "查看名片");
        assertTrue(AppDriver.visibleTexts(phones).containsAll(Arrays.asList(
                "李四", "138 0000 0002", "查看名片", "路人", "139 1234 5678", "未注册")));
        AppDriver.click(phones, "未注册");
        // An unregistered row starts no profile.
        assertNull("no card for an unregistered number", shadowOf(phones).getNextStartedActivity());
        AppDriver.click(phones, "查看名片");
        // The spaced number is expected to resolve to the lisi account.
        assertEquals("lisi", AppDriver.next(phones, UserProfileActivity.class).getIntent().getStringExtra(Extras.EXTRA_ACCOUNT));

        // a number added to the phone book shows after 刷新, and the rows are not doubled
        phoneBook = new RoboCursor();
        phoneBook.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        // The third number has no spaces, and the test expects it to be matched to an account as
        // well.
        phoneBook.setResults(new Object[][]{{"李四", "138 0000 0002"}, {"路人", "139 1234 5678"}, {"王五", "13800000003"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, phoneBook);
        AppDriver.click(phones, "刷新");
        // Waits for the new name and for a second 查看名片, since the refreshed rows arrive after a
        // reply.
        AppDriver.await(() -> AppDriver.visibleTexts(phones).contains("王五")
                && Collections.frequency(AppDriver.visibleTexts(phones), "查看名片") == 2);
        // One 李四 and three adapter rows prove that the refresh replaced the rows instead of
        // appending to them.
        assertEquals(1, Collections.frequency(AppDriver.visibleTexts(phones), "李四"));
        assertEquals(3, ((ListView) phones.findViewById(R.id.localphone_listview)).getCount());
    }

    @Test
    public void mistakesAreRefusedWithAMessage() {
        ActivityController<ContactGroupListActivity> list = groupList();
        // Item 1 on a group that still has a friend is refused by a toast, and the server keeps
        // the group.
        shown(list.get(), "同事 (1) ").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("分组下还有好友，不可删除", ShadowToast.getTextOfLatestToast());
        assertTrue(groupNames().contains("同事"));

        int before = groupNames().size();
        AppDriver.click(list.get(), "新建");
        GroupEditActivity add = AppDriver.next(list.get(), GroupEditActivity.class);
        // These toasts are read without waiting, so the empty-name check must run at once on the
        // click.
        AppDriver.click(add, "完成");
        assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(before, groupNames().size());

        // Built without an intent, the selector has no friend to move, so confirming a pick is
        // refused and the screen stays open.
        ContactGroupSelectorActivity selector = Robolectric.buildActivity(ContactGroupSelectorActivity.class).setup().get();
        shown(selector, "同事");
        AppDriver.click(selector, "同事");
        AppDriver.click(selector, "完成");
        assertEquals("好友不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());
    }
}
