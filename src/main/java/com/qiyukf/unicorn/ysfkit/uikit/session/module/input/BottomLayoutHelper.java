/*
 * Drives the bottom area of a chat screen, switching between the keyboard, an emoji picker, an
 * action panel and an audio record button so that at most one of them is open at a time. Boolean
 * flags track which of these is shown, and onConfigurationChanged replays them to restore the same
 * state. The action panel is inflated lazily on first use and reports its open and close through
 * CallbackToHideAction. A keyboard height, clamped between 200dp and 380dp, is cached statically
 * and persisted through Preferences so that every bottom panel is sized like the keyboard.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.module.input;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.uikit.session.emoji.EmoticonPickerView;
import com.qiyukf.unicorn.ysfkit.uikit.session.emoji.IEmoticonSelectedListener;
import com.qiyukf.unicorn.ysfkit.unicorn.api.customization.action.BaseAction;
import com.qiyukf.unicorn.ysfkit.unicorn.core.base.permission.Permissions;
import com.qiyukf.unicorn.ysfkit.unicorn.log.Logger;
import com.qiyukf.unicorn.ysfkit.unicorn.preference.Preferences;
import com.qiyukf.unicorn.ysfkit.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.ysfkit.unicorn.util.DensityUtils;
import com.qiyukf.unicorn.ysfkit.unicorn.util.KeyboardUtils;
import com.qiyukf.unicorn.ysfkit.unicorn.util.PermissionHelper;
import com.qiyukf.unicorn.ysfkit.unicorn.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomLayoutHelper {

    // 键盘高度限定
    private static final int maxBottomHeight = DensityUtils.dpToPx(380.0F);
    private static final int minBottomHeight = DensityUtils.dpToPx(200.0F);

    /**
     * Shared by every instance; 0 means not yet loaded, so the first read pulls the stored value,
     * defaulting to the minimum height.
     */
    private static int lastKeyboardHeight;

    /**
     * Starts as a private list; in shared-list mode the constructor replaces it with the caller's
     * own list.
     */
    private List<BaseAction> actions = new ArrayList<>();

    // state
    private boolean isEmojiShow = false;

    /**
     * Together with isEmojiShow and isActionPanelShow, this is only bookkeeping: it is set by the
     * show and hide helpers and read back by onConfigurationChanged.
     */
    private boolean isKeyboardShow = false;

    private boolean isActionPanelShow = false;

    private Fragment fragment;

    private IEmoticonSelectedListener listener;

    private int bgColor;

    private LinearLayout messageActivityBottomLayout;

    private MessageBottomContainer emoticonContainer;

    private EmoticonPickerView emoticonPickerView;

    private View messageInputLayout;

    private EditText messageEditText;

    private LinearLayout ysfFlEditAndEmojiParent;

    private View audioSwitchButton;

    private View textSwitchButton;

    private TextView audioRecordBtn;

    private View actionPanelBottomLayout;

    private CallbackToHideAction callbackToHideAction;

    /**
     * 底部面板的有效高度（限定在最大最小值之间）
     */
    static int getValidBottomHeight() {
        // Clamps the cached keyboard height into the allowed range: a stored height of 150dp gives
        // 200dp, 500dp gives 380dp, and 300dp passes through unchanged.
        int height = Math.max(minBottomHeight, getKeyboardHeight());
        height = Math.min(maxBottomHeight, height);
        Logger.log("getValidBottomHeight:" + height);
        return height;
    }

    private static int getKeyboardHeight() {
        if (lastKeyboardHeight == 0) {
            lastKeyboardHeight = Preferences.getKeyboardHeight(minBottomHeight);
        }
        return lastKeyboardHeight;
    }

    /**
     * 保存键盘的高度（限定在最大最小值之间），与已存储的值不同时持久化存储
     */
    static boolean setKeyboardHeight(int height) {
        // The same clamp is applied before storing, so the persisted value is always within range;
        // for example, a reported 100dp keyboard is saved as 200dp.
        int validHeight = Math.max(Math.min(height, maxBottomHeight), minBottomHeight);
        int oldOne = Preferences.getKeyboardHeight(minBottomHeight);
        // Compared against the persisted value rather than the cache, so the return value tells
        // the caller whether the stored height actually changed and panels need resizing.
        if (oldOne != validHeight) {
            lastKeyboardHeight = validHeight;
            Preferences.setKeyboardHeight(validHeight);
        }
        return oldOne != validHeight;
    }

    public static int getEmotionPagerHeight() {
        // Reads the cached field directly, so it only gives a useful value once getKeyboardHeight
        // or setKeyboardHeight has filled it; the picker gets the bottom height less 40dp.
        return lastKeyboardHeight - DensityUtils.dpToPx(40.0F);
    }

    /**
     * When ThemeManager shares the action list, the caller's list is kept by reference so later
     * edits through notifyActionListModify reach it; otherwise a copy is made, and a null list
     * leaves the private list empty.
     */
    public BottomLayoutHelper(Fragment fragment,
                              LinearLayout messageActivityBottomLayout,
                              IEmoticonSelectedListener listener,
                              List<BaseAction> actions, int bgColor) {
        this.fragment = fragment;
        this.listener = listener;
        if (ThemeManager.getInstance().isShareActionList()) {
            this.actions = actions;
        } else {
            if (actions != null) {
                this.actions.addAll(actions);
            }
        }
        this.bgColor = bgColor;
        this.messageActivityBottomLayout = messageActivityBottomLayout;
        this.emoticonContainer = messageActivityBottomLayout.findViewById(R.id.nim_message_emoticon_container);
        this.emoticonPickerView = messageActivityBottomLayout.findViewById(R.id.emoticon_picker_view);
        this.messageInputLayout = messageActivityBottomLayout.findViewById(R.id.textMessageLayout);
        this.messageEditText = messageActivityBottomLayout.findViewById(R.id.editTextMessage);
        this.ysfFlEditAndEmojiParent = messageActivityBottomLayout.findViewById(R.id.ysf_fl_edit_and_emoji_parent);
        this.audioSwitchButton = messageActivityBottomLayout.findViewById(R.id.buttonAudioMessage);
        this.textSwitchButton = messageActivityBottomLayout.findViewById(R.id.buttonTextMessage);
        this.audioRecordBtn = messageActivityBottomLayout.findViewById(R.id.audioRecord);
    }

    // 动作：输入框，替换成表情发送界面
    public void toggleEmojiLayout() {
        // Any state other than GONE, including INVISIBLE, counts as open, so the toggle closes it
        // and brings the keyboard up.
        if (emoticonPickerView != null && emoticonPickerView.getVisibility() != View.GONE) {
            hideEmojiLayout(true);
        } else {
            showEmojiLayout();
        }
    }

    /**
     * 根据当前状态恢复底部面板的显示
     */
    public void onConfigurationChanged() {
        // The flags are checked in priority order: an open emoji picker wins over the action
        // panel, which wins over the keyboard; with nothing open, both panels are closed without
        // raising the keyboard.
        if (isEmojiShow) {
            showEmojiLayout();
        } else if (isActionPanelShow) {
            showActionPanelLayout();
        } else if (isKeyboardShow) {
            hideEmojiLayout(true);
            hideActionPanelLayout(true);
        } else {
            hideEmojiLayout(false);
            hideActionPanelLayout(false);
        }
    }

    public void hideAll() {
        hideKeyboard();
        hideEmojiLayout(false);
        hideActionPanelLayout(false);
    }

    public void showAudioRecordView() {
        hideKeyboard();
        // The keyboard is dropped before the permission prompt, but the panels only close and the
        // record button only appears once the permission is granted; on denial a toast is shown
        // and the layout is left as it is.
        PermissionHelper.with(fragment)
                .permissions(Permissions.RECORD_AUDIO)
                .callback(new PermissionHelper.Callback() {
                    @Override
                    public void onGranted() {
                        hideEmojiLayout(false);
                        hideActionPanelLayout(false);
                        showAudioLayout(true);
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showToast(R.string.ysf_no_permission_send_audio);
                    }
                }).request();
    }

    /**
     * showKeyboard true closes both panels and then opens the keyboard. False closes them with the
     * keyboard left as is.
     */
    public void showEditor(boolean showKeyboard) {
        showAudioLayout(false);
        hideEmojiLayout(showKeyboard);
        hideActionPanelLayout(showKeyboard);
        messageInputLayout.setVisibility(View.VISIBLE);
        if (showKeyboard) {
            showKeyboard();
        }
    }

    public void notifyActionListModify(List<BaseAction> actions) {
        // In shared mode the caller may pass the kept list itself: copy it before clearing.
        List<BaseAction> modified = new ArrayList<>(actions);
        this.actions.clear();
        this.actions.addAll(modified);
        // The panel may not exist yet if it was never opened, so it is built here with the new
        // list; otherwise the existing panel is refilled.
        if (actionPanelBottomLayout == null) {
            addActionPanelLayout();
        } else {
            ActionsPanel.init(actionPanelBottomLayout, this.actions);
        }
    }

    private void showKeyboard() {
        // The flag is set before the call so the recorded state follows the request even if the
        // keyboard does not appear.
        isKeyboardShow = true;
        KeyboardUtils.showKeyboard(messageEditText);
    }

    private void hideKeyboard() {
        isKeyboardShow = false;
        KeyboardUtils.hideKeyboard(messageEditText);
    }

    // 动作：输入框，替换成更多发送界面
    public void toggleActionPanelLayout() {
        // Mirrors toggleEmojiLayout: a panel that was never inflated counts as closed and gets
        // opened.
        if (actionPanelBottomLayout != null && actionPanelBottomLayout.getVisibility() != View.GONE) {
            hideActionPanelLayout(true);
        } else {
            showActionPanelLayout();
        }
    }

    public View getActionPanelLayout() {
        return actionPanelBottomLayout;
    }

    private void showActionPanelLayout() {
        isActionPanelShow = true;
        // The listener must already be set through setHideActionListener, because it is called
        // unconditionally here before the panel is built.
        callbackToHideAction.callback(true);
        if (actionPanelBottomLayout == null) {
            // lazy initialize
            addActionPanelLayout();
        }
        // Closing the emoji picker with false keeps it from raising the keyboard, which is then
        // hidden explicitly so the panel is left alone.
        hideEmojiLayout(false);
        hideKeyboard();
        actionPanelBottomLayout.setVisibility(View.VISIBLE);
    }

    private void hideActionPanelLayout(boolean showKeyboard) {
        if (actionPanelBottomLayout != null) {
            // The listener hears false only when the panel was marked open, so repeated hides, as
            // hideAll does, do not report a second close.
            if (isActionPanelShow) {
                callbackToHideAction.callback(false);
            }
            isActionPanelShow = false;
            actionPanelBottomLayout.setVisibility(View.GONE);
            if (showKeyboard) {
                showKeyboard();
            }
        }
    }

    private void addActionPanelLayout() {
        // The layout is inflated straight into the bottom container and then located by id, so
        // this must run only once per container or a second copy would be added.
        android.view.View.inflate(fragment.getContext(), R.layout.ysf_message_activity_actions_layout, messageActivityBottomLayout);
        actionPanelBottomLayout = messageActivityBottomLayout.findViewById(R.id.actionsLayout);
        actionPanelBottomLayout.setBackgroundColor(bgColor);
        ActionsPanel.init(actionPanelBottomLayout, actions);
    }

    private void showEmojiLayout() {
        // The flag is set first, and the audio view, keyboard and action panel are closed before
        // the picker is shown, so only one input surface remains.
        isEmojiShow = true;
        showAudioLayout(false);
        hideKeyboard();
        hideActionPanelLayout(false);
        // The edit text keeps focus while the keyboard is down, so emoticons picked through the
        // listener have a target.
        messageEditText.requestFocus();
        emoticonPickerView.setVisibility(View.VISIBLE);
        emoticonContainer.setVisibility(View.VISIBLE);
        emoticonPickerView.show(listener);
    }

    private void hideEmojiLayout(boolean showKeyboard) {
        if (emoticonPickerView != null) {
            isEmojiShow = false;
            emoticonPickerView.setVisibility(View.GONE);
            emoticonContainer.setVisibility(View.GONE);
            if (showKeyboard) {
                showKeyboard();
            }
        }
    }

    private void showAudioLayout(boolean show) {
        // true shows the record button and the switch back to text while hiding the edit and emoji
        // row and the audio switch; false does the reverse.
        audioRecordBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        ysfFlEditAndEmojiParent.setVisibility(show ? View.GONE : View.VISIBLE);
        textSwitchButton.setVisibility(show ? View.VISIBLE : View.GONE);
        audioSwitchButton.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    public void setHideActionListener(CallbackToHideAction callbackToHideAction) {
        this.callbackToHideAction = callbackToHideAction;
    }

    /**
     * Receives true when the action panel opens and false when an open panel closes.
     */
    public interface CallbackToHideAction {
        void callback(boolean open);
    }
}
