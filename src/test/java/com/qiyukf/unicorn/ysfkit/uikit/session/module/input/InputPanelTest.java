/*
 * Opens the example chat screen and drives its input panel by clicks, checking which of the
 * sticker picker, action grid and soft keyboard shows after each switch. Keyboard heights are fed
 * in through layout passes of the root view. The test then reads back the height kept by
 * BottomLayoutHelper and the one saved in Preferences. A second test checks the cells the action
 * grid adapter builds, both for the example's actions and for an action whose title comes from a
 * string resource.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.module.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.view.inputmethod.InputMethodManager;

import com.drabetor.AppDriver;
import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.example.CsKitExample;
import com.qiyukf.unicorn.ysfkit.unicorn.api.customization.action.BaseAction;
import com.qiyukf.unicorn.ysfkit.unicorn.preference.Preferences;
import com.qiyukf.unicorn.ysfkit.unicorn.util.DensityUtils;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog.CategoryDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InputPanelTest {

    @Test
    public void panelSwitchesBetweenKeyboardEmoticonsAndActionsAndClampsKeyboardHeight() {
        CsKitExample.ChatFragment chat = CsKitExample.open();
        MessageRootLayout root = (MessageRootLayout) chat.requireView();
        View picker = root.findViewById(R.id.emoticon_picker_view);
        View container = root.findViewById(R.id.nim_message_emoticon_container);
        InputMethodManager keyboard = (InputMethodManager) chat.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        root.findViewById(R.id.emoji_button).performClick();
        // The fragment reports when its sticker packages are loaded, and the test waits for that
        // before reading visibility; the load is also the first entry of the fragment's log.
        AppDriver.await(chat::isEmojiLoad);
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        // Opening the action grid hides both sticker views and keeps the soft keyboard down;
        // closing it brings the keyboard back up.
        root.findViewById(R.id.action_list_trigger_button).performClick();
        View actions = root.findViewById(R.id.actionsLayout);
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        root.findViewById(R.id.action_list_trigger_button).performClick();
        assertEquals(View.GONE, actions.getVisibility());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("[stickers loaded: 3 packages, action panel opened, action panel closed]", chat.log.toString());

        // The asserts expect a kept bottom height of 380 dp after the 1800-then-1000 passes and
        // 200 dp after the 1000-then-1100 passes, and that second value is also read back from
        // Preferences.
        keyboardResizes(root, 1800, 1000);
        assertEquals(DensityUtils.dpToPx(380), BottomLayoutHelper.getValidBottomHeight());
        keyboardResizes(root, 1000, 1100);
        assertEquals(DensityUtils.dpToPx(200), BottomLayoutHelper.getValidBottomHeight());
        assertEquals(DensityUtils.dpToPx(200), Preferences.getKeyboardHeight(0));
    }

    /**
     * Lays the root out at each height in turn, always 480 wide, and dispatches the global-layout
     * callbacks after every pass so listeners see the heights in that order.
     */
    private static void keyboardResizes(MessageRootLayout root, int... heights) {
        for (int height : heights) {
            root.layout(0, 0, 480, height);
            root.getViewTreeObserver().dispatchOnGlobalLayout();
        }
    }

    @Test
    public void actionGridShowsIconAndTitleOfEachAction() {
        CsKitExample.ChatFragment chat = CsKitExample.open();
        chat.requireView().findViewById(R.id.action_list_trigger_button).performClick();
        GridView grid = chat.requireView().findViewById(R.id.actionsLayout);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("分类", ((TextView) cell.findViewById(R.id.textView)).getText().toString());
        // The icon is set as the cell's background, so the check reads the resource that drawable
        // was created from.
        assertEquals(android.R.drawable.ic_menu_sort_by_size, shadowOf(cell.findViewById(R.id.imageView).getBackground()).getCreatedFromResId());
        grid.performItemClick(cell, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CategoryDialog);

        // The title is given only as a string resource id, with the text argument null, so the
        // adapter has to resolve it itself.
        BaseAction byId = new BaseAction(R.drawable.ysf_emoji_icon, null, R.string.ysf_more, null) {
            @Override
            public void onClick() {
            }
        };
        cell = new ActionsGridviewAdapter(chat.requireContext(), Arrays.asList(byId)).getView(0, null, grid);
        assertEquals("更多", ((TextView) cell.findViewById(R.id.textView)).getText().toString());
    }
}
