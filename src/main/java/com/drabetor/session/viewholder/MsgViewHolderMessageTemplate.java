/*
 * Renders a chat message whose attachment is a message template: a title and one label and value
 * row per template prop, in a box 70% of the dialog width wide. The base holder inflates the
 * layout from getContentResId; inflateContentView then finds the views that bindContentView fills
 * for each message.
 */
package com.drabetor.session.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetor.R;
import com.drabetor.nimconn.bean.MessageTemplateProp;
import com.drabetor.session.extension.MessageTemplateAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class MsgViewHolderMessageTemplate extends MsgViewHolderBase {

    private LinearLayout layout;
    private TextView titleText;
    private LinearLayout bodyLayout;

    private MessageTemplateAttachment messageTemplateAttachment;

    public MsgViewHolderMessageTemplate(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        layout = findViewById(R.id.nim_messagetemplate_layout);
        titleText = findViewById(R.id.nim_messagetemplate_title);
        bodyLayout = findViewById(R.id.nim_messagetemplate_body);
    }

    @Override
    public void bindContentView() {
        // Without an attachment nothing is bound; any attachment present is cast to
        // MessageTemplateAttachment.
        if (message.getAttachment() == null) {
            return;
        }
        messageTemplateAttachment = (MessageTemplateAttachment) message.getAttachment();
        // Holders are reused, so the previous message's rows are removed before this one's are
        // added.
        bodyLayout.removeAllViews();
        titleText.setText(messageTemplateAttachment.getMessageTemplate().getTemplatename());
        if (messageTemplateAttachment.getMessageTemplate().getProps() != null) {
            for (MessageTemplateProp prop : messageTemplateAttachment.getMessageTemplate().getProps()) {
                // With a null parent the row root's XML layout params are not applied, and addView
                // gives it defaults.
                View view = LayoutInflater.from(context).inflate(R.layout.nim_message_item_messagetemplate_prop, null);
                TextView label = view.findViewById(R.id.nim_messagetemplate_prop_label);
                label.setText(prop.getLabelname());
                TextView value = view.findViewById(R.id.nim_messagetemplate_prop_value);
                if (prop.getLabelValue() != null) {
                    value.setText(prop.getLabelValue());
                }
                bodyLayout.addView(view);
            }
        }
        // The width is truncated to an int, e.g. a dialog width of 1001 px gives 700 px; the
        // height wraps the rows.
        setLayoutParams((int) (ScreenUtil.getDialogWidth() * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT, layout);
    }


    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_messagetemplate;
    }

    /**
     * Returns 0 instead of a background resource id, for incoming and outgoing messages alike.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
