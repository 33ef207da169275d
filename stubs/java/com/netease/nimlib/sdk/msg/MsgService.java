/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.CollectInfo;
import com.netease.nimlib.sdk.msg.model.CollectInfoPage;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /**
     * Messages of the anchor's session whose type is one of types, going from the anchor (time 0:
     * from now) towards toTime (0: no bound), nearest first, at most limit.
     */
    InvocationFuture<List<IMMessage>> queryMessageListByTypes(List<MsgTypeEnum> types, IMMessage anchor, long toTime,
                                                              QueryDirectionEnum direction, int limit, boolean persist);

    /**
     * The logged-in account's favourites older (QUERY_OLD, newest first) or newer than the anchor,
     * or, with no anchor, than toTime (inclusive); at most limit. No page (null) when there are none.
     */
    InvocationFuture<CollectInfoPage> queryCollect(CollectInfo anchor, long toTime, int limit, QueryDirectionEnum direction);

    /** The sessions the logged-in account has messages in, the latest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /**
     * Downloads the message's file to its attachment's getPathForSave(), telling the progress to
     * MsgServiceObserve's observers; fails with 404 when the server holds no such file. The message
     * is transferring meanwhile, then transferred with the attachment's path set, or fail.
     */
    InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb);

    /** The parser that builds custom messages' attachments from their JSON. */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
