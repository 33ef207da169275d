/*
 * Binds one mail record to a list row: the other party's address, a short time, the subject and,
 * for some mails, a status. For mailtype 2 the row shows the sender and hides the status; for
 * every other type it shows the receiver and the status name. inflate finds the four text views
 * once and refresh fills them for each record, while a null record leaves the row unchanged.
 */
package com.drabetor.main.viewholder;

import android.view.View;
import android.widget.TextView;

import com.drabetor.R;
import com.drabetor.nimconn.bean.EmailManager;
import com.netease.nim.uikit.common.adapter.TViewHolder;

import java.text.SimpleDateFormat;

public class EmailManagerViewHolder extends TViewHolder implements View.OnClickListener {

    private EmailManager emailManager;
    private TextView vTextName;
    private TextView vTextTime;
    private TextView vTextSubject;
    private TextView vTextStatus;

    @Override
    protected int getResId() {
        return R.layout.emailmanager_item_layout;
    }

    @Override
    protected void inflate() {
        vTextName = findView(R.id.emailmanager_item_emailview);
        vTextTime = findView(R.id.emailmanager_item_timeview);
        vTextSubject = findView(R.id.emailmanager_item_subjectview);
        vTextStatus = findView(R.id.emailmanager_item_statusview);
    }

    @Override
    protected void refresh(Object item) {
        emailManager = (EmailManager) item;
        if (emailManager == null) {
            return;
        }
        // The pattern gives month-day and 24-hour time with no year; a new formatter is built on
        // every bind.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String date = simpleDateFormat.format(emailManager.getTime());
        // Mailtype 2 displays the sender and all other types the receiver, in step with the status
        // rule below.
        vTextName.setText(emailManager.getMailtype() == 2 ? emailManager.getSender() : emailManager.getReceiver());
        vTextTime.setText(date);
        vTextSubject.setText(emailManager.getSubject());
        // A reused row that showed a mailtype 2 mail is made visible again in the else branch.
        if (emailManager.getMailtype() == 2) {
            vTextStatus.setVisibility(View.GONE);
        } else {
            vTextStatus.setVisibility(View.VISIBLE);
            vTextStatus.setText(emailManager.getStatusname());
        }
    }

    @Override
    public void onClick(View v) {

    }

}
