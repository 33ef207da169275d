/*
 * Shows a file message in the text row by overriding only the string that row displays.
 */
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * A file message: the file's name and size.
 */
public class MsgViewHolderFile extends MsgViewHolderText {

    public MsgViewHolderFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected String getDisplayText() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        // The cast relies on the factory choosing this holder only for FileAttachment messages.
        // Two spaces separate the name from the text produced by FileUtil.formatFileSize.
        return attachment.getDisplayName() + "  " + FileUtil.formatFileSize(attachment.getSize());
    }
}
