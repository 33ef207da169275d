/*
 * Exercises three kit widgets: the multiple-status layout inside the example chat, the category
 * dialog and the evaluation input dialog. Views are found by id and clicked directly. Listener
 * calls go into one shared list, and tests compare its string form. Follow-up dialogs are found
 * through ShadowDialog as the latest dialog shown, and each dialog is built on a newly set-up
 * FragmentActivity.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.example.CsKitExample;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog.CategoryDialog;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog.InputEvaluationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KitWidgetsTest {

    /**
     * JUnit makes a new instance for each test, so this record starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void statusLayoutSwitchesViewsAndRetryCallsBack() {
        CsKitExample.ChatFragment chat = CsKitExample.open();
        MultipleStatusLayout layout = chat.statusLayout;
        View list = layout.findViewById(R.id.messageListView);
        layout.showLoadingView();
        assertEquals(View.VISIBLE, layout.getView(MultipleStatusLayout.STATUS_LOADING).getVisibility());
        layout.showLoadEmptyView();
        assertEquals(View.GONE, layout.getView(MultipleStatusLayout.STATUS_LOADING).getVisibility());
        assertEquals(View.VISIBLE, layout.getView(MultipleStatusLayout.STATUS_EMPTY).getVisibility());
        layout.showLoadErrorView();
        // The error view's reload button and, later, the no-network one each call back into the
        // chat, so its log holds two entries after both clicks.
        layout.findViewById(R.id.ysf_btn_msl_fail_reload).performClick();
        layout.showNoNetWorkView();
        assertEquals(MultipleStatusLayout.STATUS_NO_NETWORK, layout.getViewStatus());
        assertEquals(View.GONE, layout.getView(MultipleStatusLayout.STATUS_ERROR).getVisibility());
        layout.findViewById(R.id.ysf_btn_msl_no_network_reload).performClick();
        assertEquals(2, chat.log.size());
        layout.showContent();
        // The loop covers every int from loading to error, so each status in that range has a
        // view. Showing content hides all of them and brings the message list back.
        for (int status = MultipleStatusLayout.STATUS_LOADING; status <= MultipleStatusLayout.STATUS_ERROR; status++) {
            assertEquals(View.GONE, layout.getView(status).getVisibility());
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        layout.showCustom();
        // No custom view was given, so asking for one yields null.
        assertNull(layout.getView(MultipleStatusLayout.STATUS_CUSTOM));
    }

    @Test
    public void categoryDialogCallsBackWithTappedIndex() {
        CategoryDialog dialog = new CategoryDialog(activity(), Gravity.BOTTOM);
        dialog.setTitle("分类");
        dialog.setItems(new String[]{"x", "y"});
        // The second list replaces the first, leaving three rows.
        dialog.setItems(new String[]{"售前", "售后", "投诉"});
        dialog.setOnClickListener(which -> calls.add("item " + which));
        dialog.show();
        ViewGroup rows = dialog.findViewById(R.id.ysf_dialog_category_item_container);
        assertEquals(3, rows.getChildCount());
        assertEquals("售后", ((TextView) rows.getChildAt(1).findViewById(R.id.ysf_dialog_category_item_name)).getText().toString());
        // Every row but the last shows a divider.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.ysf_dialog_category_item_divider).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.ysf_dialog_category_item_divider).getVisibility());
        // A row click passes its index, here 1, and dismisses the dialog.
        rows.getChildAt(1).performClick();
        assertEquals("[item 1]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void categoryDialogTitleBarHiddenOnlyForNullTitle() {
        CategoryDialog dialog = new CategoryDialog(activity(), Gravity.CENTER);
        // Only null hides the title bar; an empty title keeps it visible.
        dialog.setTitle("");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ysf_dialog_category_title_layout).getVisibility());
        dialog.setTitle(null);
        assertEquals(View.GONE, dialog.findViewById(R.id.ysf_dialog_category_title_layout).getVisibility());
        dialog.show();
        dialog.findViewById(R.id.ysf_dialog_category_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void evaluationDialogReturnsTrimmedTextAndAsksBeforeDiscarding() {
        InputEvaluationDialog dialog = evaluationDialog("");
        EditText edit = dialog.findViewById(R.id.ysf_dialog_input_edit);
        View submit = dialog.findViewById(R.id.ysf_dialog_input_submit);
        // Submit stays off while the trimmed text is empty, so spaces alone do not enable it.
        assertFalse(submit.isEnabled());
        edit.setText("   ");
        assertFalse(submit.isEnabled());
        edit.setText("  很满意 ");
        assertTrue(submit.isEnabled());
        // Closing after an edit first asks: a confirm appears with its title hidden and the
        // discard question as its message.
        dialog.findViewById(R.id.ysf_dialog_input_close).performClick();
        assertFalse(dialog.isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView title = confirm.findViewById(R.id.ysf_tv_dialog_title);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals("确定放弃编辑吗？", ((TextView) confirm.findViewById(R.id.ysf_tv_dialog_message)).getText().toString());
        ViewGroup buttons = confirm.findViewById(R.id.ysf_dialog_content);
        // The second button keeps editing: the dialog stays up and the text keeps its spaces.
        // Submit then passes the trimmed text and dismisses.
        buttons.getChildAt(1).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("  很满意 ", edit.getText().toString());
        submit.performClick();
        assertEquals("[complete 很满意]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void evaluationDialogDiscardRules() {
        InputEvaluationDialog untouched = evaluationDialog(" 好 ");
        // Closing with the content unchanged calls back at once with no confirm, so the latest
        // dialog is still this one.
        untouched.findViewById(R.id.ysf_dialog_input_close).performClick();
        assertEquals("[closed]", calls.toString());
        assertSame(untouched, ShadowDialog.getLatestDialog());

        InputEvaluationDialog edited = evaluationDialog("好");
        ((EditText) edited.findViewById(R.id.ysf_dialog_input_edit)).setText("不好");
        edited.findViewById(R.id.ysf_dialog_input_close).performClick();
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.ysf_dialog_content);
        // The first button discards: the listener hears one more close and both dialogs are
        // dismissed.
        buttons.getChildAt(0).performClick();
        assertEquals("[closed, closed]", calls.toString());
        assertFalse(edited.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private InputEvaluationDialog evaluationDialog(String content) {
        // setContent returns the dialog, so the listener is chained onto it. The dialog is shown
        // before it is returned, so each test starts from an open dialog.
        InputEvaluationDialog dialog = new InputEvaluationDialog(activity()).setContent(content, "hint")
                .setOnCompleteListener(new InputEvaluationDialog.OnCompleteListener() {
                    @Override
                    public void onCloseDialog() {
                        calls.add("closed");
                    }

                    @Override
                    public void onComplete(String text) {
                        calls.add("complete " + text);
                    }
                });
        dialog.show();
        return dialog;
    }

    private static FragmentActivity activity() {
        // Each call sets up a new activity, created, started and resumed, to host one dialog.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }
}
