/*
 * Feeds chat messages to a list view and keeps per-message side data keyed by UUID: upload
 * progress and whether a time label is shown above a message. Time labels are assigned in batches
 * by updateTimeTags, which gives a label to the first message and to any message at least five
 * minutes after the last labelled one; notifications never get one. lastMessage holds the last
 * labelled message so later batches continue from it. When a labelled message is removed,
 * onMessageRemoved moves its label to a neighbour and updates lastMessage.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.module.list;

import android.content.Context;
import android.view.View;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.c;
import com.netease.nimlib.session.k;
import com.qiyukf.unicorn.ysfkit.uikit.common.adapter.BaseListAdapter;
import com.qiyukf.unicorn.ysfkit.uikit.common.adapter.ViewHolderEventListener;
import com.qiyukf.unicorn.ysfkit.uikit.session.helper.SendImageHelper;
import com.qiyukf.unicorn.ysfkit.uikit.session.viewholder.MsgViewHolderFactory;
import com.qiyukf.unicorn.ysfkit.unicorn.api.customization.msg_list.UnicornMessageHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息项在UI中的展现
 */
public class MessageAdapter extends BaseListAdapter<IMMessage> {

    private MessageActionListener actionListener;

    private QueueEventListener queueEventListener;

    /**
     * Baseline for updateTimeTags: the most recent message given a time label, or null when none.
     */
    private IMMessage lastMessage;

    private Set<String> timeTagUuids = new HashSet<>();

    private Map<String, Float> progressMap = new HashMap<>();

    public MessageAdapter(Context context, List<IMMessage> items, ViewHolderEventListener viewHolderEventListener) {
        super(context, items, viewHolderEventListener);
    }

    public void setActionListener(MessageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public QueueEventListener getQueueEventListener() {
        return queueEventListener;
    }

    public void setQueueEventListener(QueueEventListener queueEventListener) {
        this.queueEventListener = queueEventListener;
    }

    public MessageActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Finds the first item that isTheSame as the message; if none matches, pos ends equal to
     * getCount and nothing is removed.
     */
    public void removeMessage(IMMessage message) {
        if (message == null) {
            return;
        }

        int pos = 0;
        for (IMMessage item : getItems()) {
            if (item.isTheSame(message)) {
                break;
            } else {
                pos++;
            }
        }
        if (pos < getCount()) {
            // The item is removed before onMessageRemoved runs, so there pos already points at the
            // message that followed it.
            getItems().remove(pos);
            onMessageRemoved(message, pos);
            notifyDataSetChanged();
        }
    }

    public float getProgress(IMMessage message) {
        Float p = progressMap.get(message.getUuid());
        // A message with no recorded progress reports 0.
        return p == null ? 0.0f : p;
    }

    public void setProgress(IMMessage message, float progress) {
        progressMap.put(message.getUuid(), progress);
    }

    @Override
    protected void onRefreshView(int position) {
        super.onRefreshView(position);
        final IMMessage message = getItem(position);
        // Only message types with a registered handler are touched; a handler that consumes an
        // unread message causes it to be marked read and passed to k.b.
        UnicornMessageHandler messageHandler = MsgViewHolderFactory.getMsgHandlerByType(message);
        if (messageHandler != null) {
            boolean isRead = message.getStatus() == MsgStatusEnum.read;
            boolean isConsumed = messageHandler.onMessage(context, message, isRead);
            if (!isRead && isConsumed) {
                message.setStatus(MsgStatusEnum.read);
                k.b((c) message);
            }
        }
    }

    public boolean hasTimeTag(IMMessage message) {
        return timeTagUuids.contains(message.getUuid());
    }

    public void updateTimeTags(List<IMMessage> messages, boolean clear, boolean updateLastTagMsg) {
        // clear starts the run with no baseline, so the first message that is not a notification
        // gets a label; otherwise the run continues from lastMessage.
        IMMessage lastTagMsg = clear ? null : lastMessage;
        for (IMMessage msg : messages) {
            // The baseline moves only on labelled messages, so gaps are measured from the last
            // label, not the previous message: messages at minutes 0, 3 and 6 label 0 and 6, since
            // 6 is six minutes after 0.
            if (needsTimeTag(msg, lastTagMsg)) {
                lastTagMsg = msg;
            }
        }
        // With false, labels are recomputed for this batch but the saved baseline is left
        // unchanged.
        if (updateLastTagMsg) {
            this.lastMessage = lastTagMsg;
        }
    }

    private boolean needsTimeTag(IMMessage current, IMMessage prev) {
        if (isNotificationMessage(current)) {
            setTimeTag(current, false);
            return false;
        }

        if (prev == null) {
            setTimeTag(current, true);
            return true;
        }

        // 5 * 60 * 1000 is five minutes in milliseconds, compared against the message times.
        if (current.getTime() - prev.getTime() >= 5 * 60 * 1000L) {
            setTimeTag(current, true);
            return true;
        }

        setTimeTag(current, false);
        return false;
    }

    private void setTimeTag(IMMessage message, boolean time) {
        if (time) {
            timeTagUuids.add(message.getUuid());
        } else {
            timeTagUuids.remove(message.getUuid());
        }
    }

    private void onMessageRemoved(IMMessage message, int pos) {
        if (hasTimeTag(message)) {
            setTimeTag(message, false);

            // 把时间tag转移给上一条或者下一条
            if (getCount() > 0) {
                IMMessage target;
                // After removal, pos equals getCount only when the removed message was the last
                // item; for example, removing index 2 of three items leaves a count of 2, so the
                // label goes to index 1, otherwise to the item that now sits at pos.
                if (pos == getCount()) {
                    target = getItem(pos - 1);
                } else {
                    target = getItem(pos);
                }
                if (isNotificationMessage(target)) {
                    // 如果不能转移时间tag,更新LastMessage
                    setTimeTag(target, false);
                    // A notification cannot hold a label, so the label is dropped; if the removed
                    // message was the baseline, the list is scanned from its end for the newest
                    // message still labelled.
                    if (lastMessage != null && lastMessage != null) {
                        if (lastMessage.isTheSame(message)) {
                            lastMessage = null;
                            for (int i = getCount() - 1; i >= 0; i--) {
                                IMMessage msg = getItem(i);
                                if (hasTimeTag(msg)) {
                                    lastMessage = msg;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    setTimeTag(target, true);
                    // The neighbour takes the label and becomes the baseline when there was none
                    // or when the removed message was the baseline.
                    if (lastMessage == null || (lastMessage != null && lastMessage.isTheSame(message))) {
                        lastMessage = target;
                    }
                }
            } else {
                // 如果已经没有消息了，清空lastMessage
                lastMessage = null;
            }
        }
    }

    private boolean isNotificationMessage(IMMessage msg) {
        // Only the notification message type counts; every other type can carry a time label.
        switch (msg.getMsgType()) {
            case notification:
                return true;
            default:
                return false;
        }
    }

    public interface MessageActionListener {

        void sendMessage(IMMessage message);

        void resendMessage(IMMessage message);

        void sendImage(SendImageHelper.Callback imageCallback);

        void uploadFile(com.qiyukf.unicorn.ysfkit.unicorn.core.base.upload.request.UploadFileParam param, IMMessage message, RequestCallback<String> msgCallback);

        boolean isInputEnabled();

        void onInputClosed();

        boolean onMessageLongClick(View itemView, View attachView, IMMessage message);

        void onTextChanged();
    }

    public interface QueueEventListener {

        void quitQueueEvent();

        void reRequestEvent();
    }
}
