/*
 * Drives the kit's chat screen under Robolectric, printing what each step leaves on screen. open()
 * attaches a ChatFragment to a new activity, and its onViewCreated wires the status layout, the
 * message adapter and a BottomLayoutHelper with two actions built by action(). The run test fills
 * the adapter with messages from message() and prints which ones carry a time tag, before and
 * after a removal. It then opens the emoticon panel and waits until onEmojiLoadSuccess sets
 * stickersLoaded, lists the actions and taps them to raise the category and evaluation dialogs,
 * and ends by switching to the text editor. Every callback line also goes into the fragment's log.
 */
package com.qiyukf.unicorn.ysfkit.example;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.drabetor.AppDriver;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.c;
import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.uikit.session.emoji.IEmoticonSelectedListener;
import com.qiyukf.unicorn.ysfkit.uikit.session.module.input.BottomLayoutHelper;
import com.qiyukf.unicorn.ysfkit.uikit.session.module.list.MessageAdapter;
import com.qiyukf.unicorn.ysfkit.unicorn.api.customization.action.BaseAction;
import com.qiyukf.unicorn.ysfkit.unicorn.model.StickerInfo;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.MultipleStatusLayout;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog.CategoryDialog;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog.InputEvaluationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The customer-service kit's controls on one chat screen: message list in a status layout, the
 * input row with its emoticon panel and "more" actions, and the kit's dialogs. Run it with
 * mvn -B -q test -Dtest=CsKitExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class CsKitExample {

    /** The chat screen, as an app that uses the kit would build it. */
    public static class ChatFragment extends Fragment implements IEmoticonSelectedListener {
        /**
         * Every line passed to say, in call order, so a caller can check which callbacks fired
         * after driving the screen.
         */
        public final List<String> log = new ArrayList<>();
        /**
         * Set in onViewCreated, together with the two fields below; they stay null until the view
         * exists, which open() guarantees by committing with commitNow.
         */
        public BottomLayoutHelper helper;
        public MessageAdapter adapter;
        public MultipleStatusLayout statusLayout;
        /**
         * Read by isEmojiLoad; only onEmojiLoadSuccess sets it, and nothing resets it.
         */
        private boolean stickersLoaded;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.ysf_message_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            statusLayout = view.findViewById(R.id.ysf_message_status_layout);
            // Retry taps only add a line to the log.
            statusLayout.setRetryClickListener(v -> say("retry tapped"));
            // The adapter starts on an empty mutable list, so run can add messages straight
            // through getItems().
            adapter = new MessageAdapter(getContext(), new ArrayList<IMMessage>(), null);
            ((ListView) view.findViewById(R.id.messageListView)).setAdapter(adapter);
            // The order fixes grid positions: index 0 runs evaluate and index 1 runs
            // chooseCategory, and run clicks positions 1 and 0 relying on that.
            List<BaseAction> actions = Arrays.asList(
                    action(android.R.drawable.ic_menu_edit, "评价", this::evaluate),
                    action(android.R.drawable.ic_menu_sort_by_size, "分类", this::chooseCategory));
            // The fragment implements IEmoticonSelectedListener and is handed to the helper along
            // with the actions and a white colour.
            helper = new BottomLayoutHelper(this, view.findViewById(R.id.messageActivityBottomLayout), this, actions, Color.WHITE);
            // The helper reports the panel state as a boolean, logged as opened or closed.
            helper.setHideActionListener(open -> say("action panel " + (open ? "opened" : "closed")));
            // Each bottom button only forwards to one helper call; run clicks the emoji, action
            // and text buttons in turn.
            view.findViewById(R.id.emoji_button).setOnClickListener(v -> helper.toggleEmojiLayout());
            view.findViewById(R.id.action_list_trigger_button).setOnClickListener(v -> helper.toggleActionPanelLayout());
            view.findViewById(R.id.buttonTextMessage).setOnClickListener(v -> helper.showEditor(true));
            view.findViewById(R.id.buttonAudioMessage).setOnClickListener(v -> helper.showAudioRecordView());
        }

        /**
         * Both outcomes only log; the completed text is logged exactly as the dialog passes it, so
         * run's padded input shows whether the dialog trims it.
         */
        private void evaluate() {
            new InputEvaluationDialog(getContext()).setContent("", "说点什么").setOnCompleteListener(new InputEvaluationDialog.OnCompleteListener() {
                @Override
                public void onCloseDialog() {
                    say("evaluation closed");
                }

                @Override
                public void onComplete(String content) {
                    say("evaluation: " + content);
                }
            }).show();
        }

        /**
         * A bottom-anchored sheet with three items; the listener logs whatever value the dialog
         * passes as which.
         */
        private void chooseCategory() {
            CategoryDialog dialog = new CategoryDialog(getContext(), Gravity.BOTTOM);
            dialog.setTitle("咨询分类");
            dialog.setItems(new String[]{"售前", "售后", "投诉"});
            dialog.setOnClickListener(which -> say("category " + which));
            dialog.show();
        }

        /**
         * run's AppDriver.await polls this until it returns true.
         */
        @Override
        public boolean isEmojiLoad() {
            return stickersLoaded;
        }

        @Override
        public void onEmojiLoadSuccess(List<StickerInfo> stickers) {
            // The flag is set before logging, so a poller sees the load as done as soon as this
            // runs.
            stickersLoaded = true;
            // The count is the number of entries in the list the kit passes.
            say("stickers loaded: " + stickers.size() + " packages");
        }

        /**
         * Each line goes both to log and to standard output.
         */
        private void say(String line) {
            log.add(line);
            System.out.println(line);
        }
    }

    /**
     * Adapts a Runnable into a BaseAction with the given icon and title, null and 0 for the other
     * two constructor arguments; onClick just runs the Runnable.
     */
    private static BaseAction action(int icon, String title, Runnable onClick) {
        return new BaseAction(icon, null, 0, title) {
            @Override
            public void onClick() {
                onClick.run();
            }
        };
    }

    /**
     * setup() takes the activity through its start-up lifecycle, and commitNow runs the
     * transaction at once, so the fragment's view and fields exist when this returns.
     */
    public static ChatFragment open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatFragment fragment = new ChatFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void run() {
        ChatFragment chat = open();
        View screen = chat.requireView();
        // Loading is shown before any message is added; showContent follows once the list and time
        // tags are ready.
        chat.statusLayout.showLoadingView();
        System.out.println("status: " + chat.statusLayout.getViewStatus() + " (loading)");
        // Base time in milliseconds; printTags subtracts the same constant, so the four messages
        // print at +0, +240, +400 and +600 seconds.
        long t = 1_700_000_000_000L;
        List<IMMessage> messages = Arrays.asList(message(MsgTypeEnum.text, t), message(MsgTypeEnum.text, t + 240_000),
                message(MsgTypeEnum.notification, t + 400_000), message(MsgTypeEnum.text, t + 600_000));
        // Messages go into the adapter's own list, then updateTimeTags gets the same list, so the
        // tags are computed over exactly what the adapter holds.
        chat.adapter.getItems().addAll(messages);
        chat.adapter.updateTimeTags(messages, true, true);
        chat.statusLayout.showContent();
        printTags(chat);
        // Removing the first message lets the second printTags show how the remaining tags change
        // without it.
        chat.adapter.removeMessage(messages.get(0));
        System.out.println("after removing the first message:");
        printTags(chat);

        // The picker is looked up before the click so its visibility can be read again in the
        // final print.
        View picker = screen.findViewById(R.id.emoticon_picker_view);
        screen.findViewById(R.id.emoji_button).performClick();
        System.out.println("screen shows: " + AppDriver.visibleTexts(chat.requireActivity()));
        // Blocks until onEmojiLoadSuccess has run; reading the tabs and pager earlier could find
        // them not yet filled.
        AppDriver.await(chat::isEmojiLoad);
        ViewPager pages = picker.findViewById(R.id.emotion_icon_pager);
        System.out.println("emoticon panel: " + ((ViewGroup) picker.findViewById(R.id.emoj_tab_view)).getChildCount()
                + " tabs, showing page " + pages.getCurrentItem() + " of " + pages.getAdapter().getCount());
        screen.findViewById(R.id.action_list_trigger_button).performClick();
        GridView grid = screen.findViewById(R.id.actionsLayout);
        // Each cell is built with getView(i, null, grid) so the titles can be read whether or not
        // the grid has laid itself out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("action: " + ((TextView) cell.findViewById(R.id.textView)).getText());
        }
        // Position 1 is the category action; the latest dialog is then the category sheet, and its
        // child 1 is the second of the three items.
        grid.performItemClick(null, 1, 1);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.ysf_dialog_category_item_container);
        ((ViewGroup) sheet).getChildAt(1).performClick();
        // Position 0 is the evaluation action, so from here getLatestDialog returns the evaluation
        // dialog for the edit and submit lookups.
        grid.performItemClick(null, 0, 0);
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.ysf_dialog_input_edit);
        // Leading and trailing spaces are kept on purpose, so the logged evaluation shows whether
        // they reach onComplete.
        edit.setText("  回答很及时  ");
        ShadowDialog.getLatestDialog().findViewById(R.id.ysf_dialog_input_submit).performClick();
        // Switching to the text editor after the panels were opened; the next print shows the
        // keyboard and both panels after this switch.
        screen.findViewById(R.id.buttonTextMessage).performClick();
        InputMethodManager keyboard = (InputMethodManager) chat.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        System.out.println("keyboard shown: " + shadowOf(keyboard).isSoftInputVisible() + ", emoticon panel shown: "
                + (picker.getVisibility() == View.VISIBLE) + ", actions shown: " + (grid.getVisibility() == View.VISIBLE));
    }

    /** A message as the IM SDK holds it, from the service's account to a visitor. */
    public static IMMessage message(MsgTypeEnum type, long time) {
        // Each message gets a random UUID, the fixed accounts "kefu" and "visitor", a P2P session,
        // the given type, an empty string, null and the given time.
        return new c(UUID.randomUUID().toString(), "kefu", "visitor", SessionTypeEnum.P2P, type, "", null, time);
    }

    private static void printTags(ChatFragment chat) {
        for (IMMessage message : chat.adapter.getItems()) {
            // Offsets are whole seconds from the base time; the integer division drops any
            // milliseconds.
            System.out.println("  " + message.getMsgType() + " at +" + (message.getTime() - 1_700_000_000_000L) / 1000 + "s"
                    + (chat.adapter.hasTimeTag(message) ? " [time shown]" : ""));
        }
    }
}
