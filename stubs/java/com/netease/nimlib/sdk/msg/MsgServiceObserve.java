/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;

public interface MsgServiceObserve {
    /** Registers (or, register false, removes) an observer of attachment downloads' progress. */
    void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register);
}
