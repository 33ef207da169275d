/*
 * Checks how the chat message adapter decides which messages carry a time tag, reading the marks
 * back as one letter per item. The helpers either replace the whole list or append one message,
 * then recompute tags only for the messages they touched. Removals go through the adapter, so a
 * tag can pass to a neighbour. A last test checks the read flag a custom handler gets as views are
 * built.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.module.list;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.c;
import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.example.CsKitExample;
import com.qiyukf.unicorn.ysfkit.uikit.session.viewholder.MsgViewHolderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageAdapterTest {

    /**
     * Base time in epoch milliseconds; each test message is this plus an offset, so the rule works
     * on differences measured against 300_000.
     */
    private static final long T = 1_700_000_000_000L;

    private MessageAdapter adapter = new MessageAdapter(RuntimeEnvironment.getApplication(), new ArrayList<IMMessage>(), null);

    private List<IMMessage> show(IMMessage... messages) {
        adapter.getItems().clear();
        adapter.getItems().addAll(Arrays.asList(messages));
        // With both flags true, tags are worked out across the whole list.
        adapter.updateTimeTags(adapter.getItems(), true, true);
        return adapter.getItems();
    }

    private void add(IMMessage message, boolean updateLastTagMsg) {
        adapter.getItems().add(message);
        adapter.updateTimeTags(Arrays.asList(message), false, updateLastTagMsg);
    }

    private String tags() {
        StringBuilder tags = new StringBuilder();
        for (IMMessage message : adapter.getItems()) {
            tags.append(adapter.hasTimeTag(message) ? 'T' : '-');
        }
        return tags.toString();
    }

    private static IMMessage text(long offset) {
        return CsKitExample.message(MsgTypeEnum.text, T + offset);
    }

    @Test
    public void timeTagsFollowFiveMinuteRuleAndMoveOnRemove() {
        CsKitExample.ChatFragment chat = CsKitExample.open();
        adapter = chat.adapter;
        List<IMMessage> list = show(text(0), text(299_999), text(300_000), CsKitExample.message(MsgTypeEnum.notification, T + 900_000),
                new c("hi", "kefu", "visitor", SessionTypeEnum.P2P, MsgTypeEnum.text, "您好", null, T + 901_000));
        // The first message is tagged. 299_999 falls inside the window and 300_000 sits exactly on
        // its edge, so it is tagged. The notification gets none, and 901_000 is 601_000 after the
        // last tag.
        assertEquals("T-T-T", tags());
        adapter.removeMessage(list.get(0));
        // Removing the first tagged message hands its tag to the next one, at 299_999.
        assertEquals("TT-T", tags());
        ListView listView = chat.requireView().findViewById(R.id.messageListView);
        assertEquals(4, listView.getAdapter().getCount());
        assertEquals("您好", ((TextView) listView.getAdapter().getView(3, null, listView)).getText().toString());
    }

    @Test
    public void tagTransferRules() {
        IMMessage last = text(600_000);
        show(text(0), text(60_000), last);
        adapter.removeMessage(last);
        assertEquals("TT", tags());
        // The tag of the removed last message went to the one at 60_000. The message at 400_000 is
        // 340_000 after it, so it is tagged too.
        add(text(400_000), true);
        assertEquals("TTT", tags());

        IMMessage lone = text(0);
        show(lone, CsKitExample.message(MsgTypeEnum.notification, T + 1000));
        adapter.removeMessage(lone);
        // The notification left alone does not take over the tag.
        assertEquals("-", tags());
        add(text(2000), true);
        assertEquals("-T", tags());
        // The message at 500_000 is only 100_000 after the one at 400_000, yet the expected string
        // tags it. So when the flag is false, the message at 400_000 does not become the reference
        // for the next add.
        add(text(400_000), false);
        add(text(500_000), true);
        assertEquals("-TTT", tags());
        // A new message with the same time is not an item of the list, so removing it leaves all
        // four.
        adapter.removeMessage(text(0));
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void customHandlerMarksUnreadMessageReadOnce() {
        List<String> seen = new ArrayList<>();
        MsgViewHolderFactory.registerMsgHandler(MsgTypeEnum.file, (context, message, isRead) -> seen.add("read=" + isRead));
        IMMessage file = CsKitExample.message(MsgTypeEnum.file, T);
        show(file, text(0));
        // The handler runs each time a view is built for the file message. The first call sees it
        // unread and marks it read, the second sees it read, and the text message never reaches
        // it.
        adapter.getView(0, null, null);
        adapter.getView(0, null, null);
        adapter.getView(1, null, null);
        assertEquals("[read=false, read=true]", seen.toString());
        assertEquals(MsgStatusEnum.read, file.getStatus());
    }
}
