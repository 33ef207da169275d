/*
 * Adapts a flat list of FileItem rows into two row kinds: month headers and file rows. Each row's
 * isDate flag picks its view type, and so its layout and holder. A header shows the year and month
 * taken from its stored time. A file row shows the file's icon and name, plus either its size or
 * its transfer state; clicking it opens FileDownloadActivity. The row list is passed in by the
 * caller and read in place, so the caller must notify the adapter after changing it.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.activity.FileIcons;
import com.netease.nim.uikit.business.session.viewholder.media.DateViewHolder;
import com.netease.nim.uikit.business.session.viewholder.media.HismsgFileViewHolder;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.ysfkit.unicorn.ui.activity.FileDownloadActivity;

import java.util.List;

public class HisMsgFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_VIEW_TYPE_DATE = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    /**
     * Held by reference and never copied; the owning screen appends to it.
     */
    private List<FileItem> fileItems;
    private Context context;

    public HisMsgFileAdapter(Context context, List<FileItem> fileItems) {
        this.context = context;
        this.fileItems = fileItems;
    }

    /**
     * viewType comes from getItemViewType: 0 inflates the date layout with DateViewHolder, and
     * anything else inflates the file layout with HismsgFileViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_DATE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nim_historymsg_file_item_date,
                            parent, false);
            return new DateViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nim_historymsg_file_item_normal,
                        parent, false);
        return new HismsgFileViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The nested class's private isDate field is read directly.
        return fileItems.get(position).isDate ? ITEM_VIEW_TYPE_DATE : ITEM_VIEW_TYPE_ITEM;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == ITEM_VIEW_TYPE_DATE) {
            DateViewHolder viewHolder = (DateViewHolder) holder;
            // The header text uses the time set through setTime; a FileItem that never had setTime
            // called would show the date for time 0.
            viewHolder.dateText.setText(TimeUtil.getDateTimeString(fileItems.get(position).getTime(), "yyyy年MM月"));
        } else {
            IMMessage message = fileItems.get(position).getMessage();
            MsgTypeEnum msgType = message.getMsgType();
            // Only file messages get bound; a row of any other type leaves its holder's views
            // unchanged.
            if (msgType == MsgTypeEnum.file) {
                HismsgFileViewHolder viewHolder = (HismsgFileViewHolder) holder;
                // message is effectively final here, so the listener captures the row's current
                // message at bind time.
                viewHolder.fileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 手动打开
                        FileDownloadActivity.start(context, message);
                    }
                });
                // The cast assumes every file-type message carries a FileAttachment.
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                String path = attachment.getPath();
                // Icon and name are set on every bind, before the size or status text, so reused
                // holders never show a stale name.
                initDisplay(holder, attachment);
                // A non-empty local path shows only the size. Otherwise the attach status decides:
                // def, transferred and fail show size plus downloaded or not-downloaded, while
                // transferring hides the label and shows the progress bar.
                if (!TextUtils.isEmpty(path)) {
                    showFileSize(holder, attachment);
                } else {
                    AttachStatusEnum status = message.getAttachStatus();
                    switch (status) {
                        case def:
                            updateFileStatusLabel(holder, attachment);
                            break;
                        case transferred:
                        case fail:
                            updateFileStatusLabel(holder, attachment);
                            break;
                        case transferring:
                            viewHolder.fileStatusLabel.setVisibility(View.GONE);
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return fileItems == null ? 0 : fileItems.size();
    }

    /**
     * True for month header rows, using the same isDate test as getItemViewType.
     */
    public boolean isDateType(int position) {
        return getItemViewType(position) == ITEM_VIEW_TYPE_DATE;
    }


    /**
     * Shows the formatted size alone and hides the progress bar.
     */
    private void showFileSize(RecyclerView.ViewHolder holder, FileAttachment attachment) {
        HismsgFileViewHolder fileViewHolder = (HismsgFileViewHolder) holder;
        fileViewHolder.fileStatusLabel.setVisibility(View.VISIBLE);
        String size = FileUtil.formatFileSize(attachment.getSize());
        fileViewHolder.fileStatusLabel.setText("" + size);
        fileViewHolder.progressBar.setVisibility(View.GONE);
    }

    private void initDisplay(RecyclerView.ViewHolder holder, FileAttachment attachment) {
        // The icon is chosen from the display name through FileIcons.smallIcon.
        int iconResId = FileIcons.smallIcon(attachment.getDisplayName());
        HismsgFileViewHolder viewHolder = (HismsgFileViewHolder) holder;
        viewHolder.fileIcon.setImageResource(iconResId);
        viewHolder.fileNameLabel.setText(attachment.getDisplayName());
    }

    /**
     * 更新文件状态
     */
    private void updateFileStatusLabel(RecyclerView.ViewHolder holder, FileAttachment attachment) {
        HismsgFileViewHolder viewHolder = (HismsgFileViewHolder) holder;
        viewHolder.fileStatusLabel.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.GONE);
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtil.formatFileSize(attachment.getSize()));
        sb.append("  ");
        // Downloaded is judged by whether a file exists at getPathForSave, not by the attach
        // status. The label reads as size, two spaces, then the state string.
        if (AttachmentStore.isFileExist(attachment.getPathForSave())) {
            sb.append(context.getString(R.string.file_transfer_state_downloaded));
        } else {
            sb.append(context.getString(R.string.file_transfer_state_undownload));
        }
        viewHolder.fileStatusLabel.setText(sb.toString());
    }

    /**
     * One row of the list. In WatchFileMenuActivity, header rows also carry the first message of
     * their month, and only header rows get setTime.
     */
    public static class FileItem {
        private boolean isDate;
        private IMMessage message;

        private long time;

        public FileItem(IMMessage message, boolean isDate) {
            this.isDate = isDate;
            this.message = message;
        }

        public boolean isDate() {
            return isDate;
        }

        public void setDate(boolean date) {
            isDate = date;
        }

        public IMMessage getMessage() {
            return message;
        }

        public void setMessage(IMMessage message) {
            this.message = message;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }
    }
}
