/*
 * Plain text content for the base row, and the fallback for any attachment without a holder of its
 * own. Subclasses change only getDisplayText.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * A text message, and any message whose attachment has no view holder of its own.
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    /**
     * Looked up once in inflateContentView and reused by every bind of this row.
     */
    private TextView bodyText;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyText = findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected void bindContentView() {
        bodyText.setText(getDisplayText());
    }

    /**
     * Hook for subclasses; by default it returns the message's content string.
     */
    protected String getDisplayText() {
        return message.getContent();
    }
}
