/*
 * Drives the message-template screens for zhangsan: the list opened for a result, the send form
 * shown in place of the list, and the create and edit screens and deletion. serverTemplate seeds
 * templates into the server data and template reads them back, so each test can check what was
 * stored. ListView rows only exist after layout, so row lays the list out by hand before searching
 * it. Label types reach the form spinners from a server reply, and addRow retries until they have
 * arrived. Real spinner selection is switched on for the whole class.
 */
package com.drabetor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drabetor.AppDriver;
import com.drabetor.R;
import com.drabetor.main.activity.CustomTipActivity;
import com.drabetor.main.activity.CustomTipCreateActivity;
import com.drabetor.main.activity.CustomTipEditActivity;
import com.drabetor.main.activity.MainActivity;
import com.drabetor.nimconn.bean.MessageTemplate;
import com.drabetor.nimconn.bean.MessageTemplateProp;
import com.drabetor.server.NimServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomTipTest {

    @BeforeClass
    public static void realSpinners() {
        // the shadow spinner reports a selection at once and without its view; a real one after layout
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clears the property so other test classes get the shadow spinner again.
     */
    @AfterClass
    public static void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A template of zhangsan's in the server: title and (typeid, label) pairs. */
    private static void serverTemplate(String id, String name, Object... props) {
        // Arguments come in pairs, typeid then label, so (1, "出差人", 3, "出发日期") gives two rows. The
        // template type is always "1".
        JSONArray rows = new JSONArray();
        for (int i = 0; i < props.length; i += 2) {
            rows.add(new JSONObject().fluentPut("typeid", props[i]).fluentPut("labelname", props[i + 1]));
        }
        NimServer.data().getJSONArray("templates").add(new JSONObject().fluentPut("templateid", id)
                .fluentPut("templatename", name).fluentPut("templatetype", "1").fluentPut("accountid", "zhangsan").fluentPut("props", rows));
    }

    /**
     * A linear search by templateid that returns null once the template has been deleted.
     */
    private static JSONObject template(String id) {
        for (Object t : NimServer.data().getJSONArray("templates")) {
            if (id.equals(((JSONObject) t).getString("templateid"))) return (JSONObject) t;
        }
        return null;
    }

    /** zhangsan opens the templates from the app tab; the list shows title. */
    private static ActivityController<CustomTipActivity> openList(String title) {
        MainActivity main = AppDriver.startSignedIn("zhangsan");
        AppDriver.click(main, "应用");
        AppDriver.click(main, "消息模板");
        // The list is started for a result with request code 1, since a filled template comes back
        // through it.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        ActivityController<CustomTipActivity> list = Robolectric.buildActivity(CustomTipActivity.class, started.intent).setup();
        AppDriver.await(() -> row(list.get(), title) != null);
        return list;
    }

    private static View row(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.customtip_listview);
        // A ListView builds its rows only in layout, so measuring and laying it out at 1080 by
        // 4000 makes the adapter create them. A row that would lie below that height is not found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.customtip_msgtpl_title)).getText().toString())) return row;
        }
        return null;
    }

    private static void type(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    private static void expectToast(Runnable action, String text) {
        ShadowToast.reset();
        action.run();
        // The toast may come after a server reply, so the comparison waits for one to exist.
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the work the dialog's callback posts runs before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /** Adds a row to the create form, again until the label types have come to its spinner. */
    private static View addCreateRow(Activity create) {
        return addRow(create, R.id.customtip_create_msgtpl_body, R.id.customtip_create_msgtpl_label_input);
    }

    /** The same for a form whose body and spinner have these ids. */
    private static View addRow(Activity form, int bodyId, int spinnerId) {
        ViewGroup body = form.findViewById(bodyId);
        AppDriver.await(() -> {
            // Removes the previous try's row before adding a new one, so the body ends with
            // exactly one row, made after the label types arrived.
            if (body.getChildCount() > 0) body.removeViewAt(0);
            AppDriver.click(form, "添加字段");
            // Stops once the new row's spinner lists four label types.
            return ((Spinner) body.getChildAt(0).findViewById(spinnerId)).getCount() == 4;
        });
        return body.getChildAt(0);
    }

    @Test
    public void fillingATemplateReturnsItWithTheTypedValues() {
        // The four rows use typeids 1, 3, 4 and 2. The send result below shows 3 filled with a
        // date, 4 with a date and a time, and 2 left empty.
        serverTemplate("9100", "出差申请", 1, "出差人", 3, "出发日期", 4, "返回时间", 2, "事由");
        CustomTipActivity list = openList("出差申请").get();
        // 请假申请 is in the server's seed data, not added here.
        assertTrue(AppDriver.visibleTexts(list).contains("请假申请"));

        View item = row(list, "出差申请");
        ListView listView = list.findViewById(R.id.customtip_listview);
        // The item click opens the send form inside the same activity and hides the list.
        listView.performItemClick(item, listView.getPositionForView(item), 0);
        ViewGroup form = list.findViewById(R.id.customtip_msgtpl_send_body);
        assertEquals(4, form.getChildCount());
        assertEquals(View.GONE, listView.getVisibility());
        expectToast(() -> AppDriver.click(list, "发送"), "出差人不能为空");

        type(form.getChildAt(0), R.id.customtip_send_msgtpl_label_edittext, "张三");
        expectToast(() -> AppDriver.click(list, "发送"), "出发日期不能为空");
        form.getChildAt(1).findViewById(R.id.customtip_send_msgtpl_label_datetime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so (2024, 2, 5) is 5 March, which the form writes as 2024-3-5
        // without padding.
        date.updateDate(2024, 2, 5);
        ok(date);
        form.getChildAt(2).findViewById(R.id.customtip_send_msgtpl_label_datetime).performClick();
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 2, 8);
        ok(date);
        // Confirming the date for the typeid 4 row opens a time picker next.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        ok(time);
        AppDriver.click(list, "发送");

        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        MessageTemplate filled = (MessageTemplate) shadowOf(list).getResultIntent().getSerializableExtra("msgtpl");
        List<String> values = new ArrayList<>();
        for (MessageTemplateProp prop : filled.getProps()) values.add(prop.getLabelValue());
        // The values come back in row order. The last row, which is empty, did not stop the send.
        assertEquals("[张三, 2024-3-5, 2024-3-8 18:30, ]", values.toString());
    }

    @Test
    public void aCreatedTemplateJoinsTheList() {
        ActivityController<CustomTipActivity> list = openList("请假申请");
        AppDriver.click(list.get(), "新建");
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        CustomTipCreateActivity create = Robolectric.buildActivity(CustomTipCreateActivity.class, next).setup().get();

        // Typing through the decor view reaches the first view with that id, which is the title.
        type(create.getWindow().getDecorView(), R.id.customtip_create_msgtpl_title, "外出登记");
        type(addCreateRow(create), R.id.customtip_create_msgtpl_label, "地点");
        // The label types have already arrived by now, so this second row is added directly
        // without retrying.
        AppDriver.click(create, "添加字段");
        ViewGroup body = create.findViewById(R.id.customtip_create_msgtpl_body);
        View second = body.getChildAt(1);
        type(second, R.id.customtip_create_msgtpl_label, "时间");
        ((Spinner) second.findViewById(R.id.customtip_create_msgtpl_label_input)).setSelection(3);
        AppDriver.click(create, "添加字段");
        // The third row's delete button removes only that row.
        body.getChildAt(2).findViewById(R.id.customtip_create_msgtpl_label_del).performClick();
        assertEquals(2, body.getChildCount());
        // The tag appears only after the real spinner reports its selection following layout, so
        // saving waits for it.
        AppDriver.await(() -> second.findViewById(R.id.customtip_create_msgtpl_label_input).getTag() != null);
        expectToast(() -> AppDriver.click(create, "完成"), "保存成功");
        assertTrue(create.isFinishing());

        JSONObject saved = null;
        for (Object t : NimServer.data().getJSONArray("templates")) {
            if ("外出登记".equals(((JSONObject) t).getString("templatename"))) saved = (JSONObject) t;
        }
        assertEquals("zhangsan", saved.getString("accountid"));
        // The rows are stored as one JSON string in the order of the form.
        assertEquals("[{\"typeid\":1,\"labelname\":\"地点\"},{\"typeid\":4,\"labelname\":\"时间\"}]", saved.getString("props"));
        // Pausing and resuming the list is expected to reload it with the new template.
        list.pause().resume();
        AppDriver.await(() -> row(list.get(), "外出登记") != null);
    }

    @Test
    public void editingReplacesTheTemplatesRows() {
        serverTemplate("9200", "周报", 1, "本周工作");
        CustomTipActivity list = openList("周报").get();
        row(list, "周报").findViewById(R.id.customtip_msgtpl_btn_edit).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        CustomTipEditActivity edit = Robolectric.buildActivity(CustomTipEditActivity.class, next).setup().get();
        ViewGroup body = edit.findViewById(R.id.customtip_edit_msgtpl_body);
        // Edit fills its body from the template in the intent, so the test waits for the one
        // stored row.
        AppDriver.await(() -> body.getChildCount() == 1);
        // The type of typeid 1 is shown by its name, 单行文本.
        assertTrue(AppDriver.visibleTexts(edit).containsAll(List.of("周报", "本周工作", "单行文本")));

        type(edit.getWindow().getDecorView(), R.id.customtip_edit_msgtpl_title, "周报二");
        AppDriver.click(edit, "添加字段");
        type(body.getChildAt(1), R.id.customtip_edit_msgtpl_label, "下周计划");
        ((Spinner) body.getChildAt(1).findViewById(R.id.customtip_edit_msgtpl_label_input)).setSelection(1);
        // Position 1 maps to typeid 2, and saving waits for the selection tag as in the create
        // test.
        AppDriver.await(() -> body.getChildAt(1).findViewById(R.id.customtip_edit_msgtpl_label_input).getTag() != null);
        expectToast(() -> AppDriver.click(edit, "完成"), "保存成功");

        assertEquals("周报二", template("9200").getString("templatename"));
        // The template keeps id 9200 while its title and rows are replaced by the form's.
        assertEquals("[{\"typeid\":1,\"labelname\":\"本周工作\"},{\"typeid\":2,\"labelname\":\"下周计划\"}]", template("9200").getString("props"));
    }

    @Test
    public void theEditScreenWithoutATemplateSavesANewOne() {
        AppDriver.signIn("zhangsan");
        // Built without a template in the intent, the edit screen saves a new template.
        CustomTipEditActivity edit = Robolectric.buildActivity(CustomTipEditActivity.class).setup().get();
        View row = addRow(edit, R.id.customtip_edit_msgtpl_body, R.id.customtip_edit_msgtpl_label_input);
        type(edit.getWindow().getDecorView(), R.id.customtip_edit_msgtpl_title, "值班记录");
        type(row, R.id.customtip_edit_msgtpl_label, "值班人");
        AppDriver.await(() -> row.findViewById(R.id.customtip_edit_msgtpl_label_input).getTag() != null);
        expectToast(() -> AppDriver.click(edit, "完成"), "保存成功");
        assertTrue(edit.isFinishing());
        // getString gives the templates array as JSON text, so a substring check finds the new
        // title.
        assertTrue(NimServer.data().getString("templates").contains("值班记录"));
    }

    @Test
    public void deletingRemovesAnOwnTemplateOnly() {
        serverTemplate("9300", "临时通知", 2, "内容");
        CustomTipActivity list = openList("临时通知").get();
        // The edit and delete buttons are hidden on 请假申请, which was not added through
        // serverTemplate for zhangsan.
        assertEquals(View.GONE, row(list, "请假申请").findViewById(R.id.customtip_msgtpl_btnlayout).getVisibility());

        ListView listView = list.findViewById(R.id.customtip_listview);
        View own = row(list, "临时通知");
        int other = listView.getPositionForView(row(list, "请假申请"));
        expectToast(() -> {
            own.findViewById(R.id.customtip_msgtpl_btn_del).performClick();
            // The delete button's row is rebound to another template before the reply arrives, and
            // the test expects the deletion to still remove 9300 and leave 请假申请.
            listView.getAdapter().getView(other, own, listView); // scrolled: the row shows another template before the reply
        }, "删除成功");
        assertNull(template("9300"));
        assertNull(row(list, "临时通知"));
        assertTrue(AppDriver.visibleTexts(list).contains("请假申请"));
    }

    @Test
    public void incompleteFormsAreRefused() {
        AppDriver.signIn("zhangsan");
        // Emptying the label types leaves every spinner empty, so the missing-type message can be
        // reached. The finally block restores the copy so later tests still get the types.
        JSONArray types = NimServer.data().getJSONArray("labelTypes");
        List<Object> kept = new ArrayList<>(types);
        types.clear();
        try {
            Activity create = Robolectric.buildActivity(CustomTipCreateActivity.class).setup().get();
            // The create checks run in this order: title, at least one row, row label, then row
            // type.
            expectToast(() -> AppDriver.click(create, "完成"), "请输入模板标题");
            type(create.getWindow().getDecorView(), R.id.customtip_create_msgtpl_title, "空表");
            expectToast(() -> AppDriver.click(create, "完成"), "请至少添加一个字段");
            AppDriver.click(create, "添加字段");
            expectToast(() -> AppDriver.click(create, "完成"), "请输入字段名称");
            type(create.getWindow().getDecorView(), R.id.customtip_create_msgtpl_label, "地点");
            expectToast(() -> AppDriver.click(create, "完成"), "请选择字段类型");

            // A template with no rows, passed to the edit screen as its intent extra.
            MessageTemplate bare = JSON.parseObject("{\"templateid\":\"9400\",\"templatename\":\"空表\",\"props\":[]}", MessageTemplate.class);
            Activity edit = Robolectric.buildActivity(CustomTipEditActivity.class, new Intent().putExtra("msgtpl", bare)).setup().get();
            TextView title = edit.findViewById(R.id.customtip_edit_msgtpl_title);
            // The title is filled from the extra asynchronously, so the test waits before clearing
            // it.
            AppDriver.await(() -> title.getText().length() > 0);
            title.setText("");
            expectToast(() -> AppDriver.click(edit, "完成"), "请输入模板标题");
            title.setText("空表");
            expectToast(() -> AppDriver.click(edit, "完成"), "请至少添加一个字段");
            AppDriver.click(edit, "添加字段");
            expectToast(() -> AppDriver.click(edit, "完成"), "请输入字段名称");
            type(edit.getWindow().getDecorView(), R.id.customtip_edit_msgtpl_label, "地点");
            expectToast(() -> AppDriver.click(edit, "完成"), "请选择字段类型");
        } finally {
            types.addAll(kept);
        }
        // None of the refused forms saved a template.
        assertFalse(NimServer.data().getString("templates").contains("空表"));
    }
}
