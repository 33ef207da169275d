/*
 * Shows one phone contact with its name, its number and a status button whose look and action
 * depend on whether the entry has an account id. With an id, the button is styled as a "view card"
 * action and opens that user's profile. Without one, it is plain grey text marking the number as
 * unregistered, and tapping it does nothing.
 */
package com.drabetor.contact.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabetor.R;
import com.drabetor.contact.activity.UserProfileActivity;
import com.drabetor.nimconn.bean.LocalPhone;
import com.netease.nim.uikit.common.adapter.TViewHolder;

public class LocalPhoneViewHolder extends TViewHolder implements View.OnClickListener {
    private TextView vTextName;
    private TextView vTextPhone;
    private Button vBtnStatus;
    private LocalPhone localPhone;

    @Override
    protected int getResId() {
        return R.layout.localphone_item_layout;
    }

    @Override
    protected void inflate() {
        vTextName = findView(R.id.localphone_item_nameview);
        vTextPhone = findView(R.id.localphone_item_phoneview);
        vBtnStatus = findView(R.id.localphone_item_statusview);
        vBtnStatus.setOnClickListener(this);
    }

    @Override
    protected void refresh(Object item) {
        this.localPhone = (LocalPhone) item;
        if (this.localPhone == null) {
            return;
        }
        vTextName.setText(this.localPhone.getName());
        vTextPhone.setText(this.localPhone.getPhone());
        // Both branches set visibility, background, text and color, because a reused row may have
        // been bound to the other case before.
        if (this.localPhone.getAccid() != null) {
            vBtnStatus.setVisibility(View.VISIBLE);
            vBtnStatus.setText("查看名片");
            vBtnStatus.setBackgroundResource(R.drawable.login_submit_bg);
            vBtnStatus.setTextColor(getAdapter().getContext().getResources().getColor(R.color.white));
        } else {
            vBtnStatus.setVisibility(View.VISIBLE);
            vBtnStatus.setBackground(null);
            vBtnStatus.setText("未注册");
            vBtnStatus.setTextColor(getAdapter().getContext().getResources().getColor(R.color.ysf_grey_9976838F));
        }
    }

    @Override
    public void onClick(View v) {
        // The account id is checked again at tap time, so the button on an unregistered row stays
        // inert.
        if (v.getId() == R.id.localphone_item_statusview && this.localPhone.getAccid() != null) {
            UserProfileActivity.start(getAdapter().getContext(), this.localPhone.getAccid());
        }
    }

}
