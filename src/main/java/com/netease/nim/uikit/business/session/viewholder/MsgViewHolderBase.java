/*
 * Builds and fills one message row in a fixed order. inflate creates the shared frame, places the
 * subclass's content layout in its content area and lets the subclass look up its views. bind
 * stores the message, aligns and colours the row by direction, sets the sender name, and only then
 * asks the subclass to fill its content. Subclasses read the stored message and context, and the
 * message is set only from the first bind.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * A message row: the sender's name over the content, received ones at the left and sent ones at
 * the right. Subclasses put their content layout in it and bind it.
 */
public abstract class MsgViewHolderBase implements BaseMultiItemFetchLoadAdapter.ItemView<IMMessage> {

    /**
     * Taken from the adapter in the constructor, so it is available before inflate.
     */
    protected Context context;
    protected IMMessage message;
    /**
     * Row root set by inflate. findViewById and the LinearLayout cast in bind both depend on it.
     */
    protected View view;
    private TextView nameText;
    private ViewGroup contentContainer;

    /**
     * Subclasses must keep a public constructor with this single argument, because MsgAdapter
     * creates holders by reflection.
     */
    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        context = adapter.getContext();
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /**
     * The content's background when received, 0 for none.
     */
    protected int leftBackground() {
        return R.drawable.nim_message_item_left_bg;
    }

    /**
     * The content's background when sent, 0 for none.
     */
    protected int rightBackground() {
        return R.drawable.nim_message_item_right_bg;
    }

    @Override
    public View inflate(ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        nameText = findViewById(R.id.message_item_nickname);
        contentContainer = findViewById(R.id.message_item_content);
        // Attaching to the container puts the content layout inside the row, so inflateContentView
        // can find its views through findViewById on the row.
        LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        inflateContentView();
        return view;
    }

    @Override
    public void bind(IMMessage message) {
        this.message = message;
        // Only direction In counts as received; every other direction is laid out as sent, on the
        // right.
        boolean received = message.getDirect() == MsgDirectionEnum.In;
        ((LinearLayout) view).setGravity(received ? Gravity.START : Gravity.END);
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
        // Falls back to the raw account when no user info is known.
        nameText.setText(user != null ? user.getName() : message.getFromAccount());
        // setBackgroundResource(0) clears any earlier background, so a reused row never keeps the
        // other direction's background.
        contentContainer.setBackgroundResource(received ? leftBackground() : rightBackground());
        // Runs last, so the subclass already sees this.message set and the frame bound.
        bindContentView();
    }

    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * Gives each view the width and height.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        // Each view must already have layout params, that is, be inflated into or attached to a
        // parent; otherwise getLayoutParams returns null.
        for (View v : views) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }
    }
}
