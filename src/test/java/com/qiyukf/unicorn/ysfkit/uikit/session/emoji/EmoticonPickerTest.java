/*
 * Robolectric tests for the emoticon picker inside the example customer-service chat fragment. The
 * emoji button starts sticker loading from the fake server's "stickers" data, and the picker
 * switches between loading, failed, empty and loaded views; TabRow reads its tab buttons. The
 * failure test changes the shared server data and restores it in a finally block so later tests
 * see the original stickers.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.drabetor.server.NimServer;
import com.drabetor.AppDriver;
import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.example.CsKitExample;
import com.qiyukf.unicorn.ysfkit.uikit.common.ui.imageview.CheckedImageButton;
import com.qiyukf.unicorn.ysfkit.unicorn.model.StickerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EmoticonPickerTest {

    /**
     * JUnit makes a new instance for each test, so each test opens its own chat fragment and finds
     * its own picker.
     */
    private CsKitExample.ChatFragment chat = CsKitExample.open();
    private EmoticonPickerView picker = chat.requireView().findViewById(R.id.emoticon_picker_view);

    private int visibility(int id) {
        return picker.findViewById(id).getVisibility();
    }

    @Test
    public void loadsStickerTabsFromServer() {
        chat.requireView().findViewById(R.id.emoji_button).performClick();
        // The loading message shows right after the click, before the stickers arrive.
        assertEquals(View.VISIBLE, visibility(R.id.tv_load_and_fail_message));
        assertEquals("正在加载表情请稍后...", ((TextView) picker.findViewById(R.id.tv_load_and_fail_message)).getText().toString());
        AppDriver.await(chat::isEmojiLoad);
        assertEquals(View.GONE, visibility(R.id.tv_load_and_fail_message));
        assertEquals(View.VISIBLE, visibility(R.id.emotion_icon_pager));
        TabRow tabs = new TabRow();
        // The server data yields three tabs with the first checked; clicking the third moves the
        // pager to page 2 and moves the check with it.
        assertEquals(3, tabs.count());
        assertTrue(tabs.button(0).isChecked());
        tabs.button(2).performClick();
        assertEquals(2, ((ViewPager) picker.findViewById(R.id.emotion_icon_pager)).getCurrentItem());
        assertTrue(tabs.button(2).isChecked());
        assertFalse(tabs.button(0).isChecked());
    }

    @Test
    public void showsFailureWithReloadAndEmptyState() {
        // Starts StickerManager from an empty category list before the click.
        StickerManager.getInstance().loadStickerCategory(new ArrayList<StickerInfo>());
        ConnectivityManager network = (ConnectivityManager) chat.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the click shows the network error text; the saved info is put
        // back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        chat.requireView().findViewById(R.id.emoji_button).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.ll_load_fail_parent));
        TextView failText = picker.findViewById(R.id.ysf_tv_network_error_pic);
        assertEquals("当前网络不可用", failText.getText().toString());
        shadowOf(network).setActiveNetworkInfo(online);
        // Calling the picker's callback directly with a failure code gives the general failure
        // text.
        picker.callback.onFailed(500);
        AppDriver.await(() -> failText.getText().toString().equals("加载失败，请重新加载"));
        assertEquals("加载失败，请重新加载", failText.getText().toString());

        ArrayList<Integer> statuses = new ArrayList<>();
        // Each sticker's status is saved and set to 0, so the reload below comes back with no
        // usable stickers and shows the empty state.
        for (Object sticker : NimServer.data().getJSONArray("stickers")) {
            statuses.add(((JSONObject) sticker).getIntValue("status"));
            ((JSONObject) sticker).put("status", 0);
        }
        try {
            picker.findViewById(R.id.btn_load_fail_reload).performClick();
            AppDriver.await(() -> visibility(R.id.ll_load_empty_parent) == View.VISIBLE);
        } finally {
            // Restoring by index relies on the sticker array keeping its order during the test.
            for (int i = 0; i < statuses.size(); i++) {
                NimServer.data().getJSONArray("stickers").getJSONObject(i).put("status", statuses.get(i));
            }
        }
        assertEquals(View.VISIBLE, visibility(R.id.ll_load_empty_parent));
        assertEquals(View.GONE, visibility(R.id.ll_load_fail_parent));
        // The empty state leaves no tabs, and the fragment reports its emoji as not loaded.
        assertEquals(0, new TabRow().count());
        assertFalse(chat.isEmojiLoad());
    }

    /**
     * Each call looks up the tab view again, so the rows reflect tabs that were rebuilt after a
     * reload.
     */
    private class TabRow {
        int count() {
            return ((android.view.ViewGroup) picker.findViewById(R.id.emoj_tab_view)).getChildCount();
        }

        CheckedImageButton button(int index) {
            return (CheckedImageButton) ((android.view.ViewGroup) picker.findViewById(R.id.emoj_tab_view)).getChildAt(index);
        }
    }
}
