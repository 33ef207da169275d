/*
 * Declares the events delivered about documents, users, pages, view scale, messages, snapshots and
 * shared vision. Most document operations report an int retCode together with the file id it
 * concerns, so an implementer should handle the outcome per file rather than assume success.
 */
package com.welvavia.rtc.impl;

import java.util.List;

public interface RtcWbCallbackImpl {
    void onAddH5File(int retCode, String fileId);

    void onSwitchDoc(int retCode, String fileId);

    void onDocTranscodeStatus(int retCode, String fileId, int quality, int totoalVideoSeconds);

    void onUserJoined(long userId, String userName);

    void onUserLeft(long userId);

    void onPageNumberChanged(int page, int totalPage);

    void onViewScaleChanged(float scale);

    void onCreateDoc(int retCode, String fileId);

    void onAddBackgroundImages(int retCode, String fileId);

    /**
     * Message content arrives as raw bytes with the sender's id; any decoding is up to the
     * implementer.
     */
    void onMessage(long userId, byte[] msg);

    void onSnapshotComplete(int retCode, String url);

    void onImageStateChanged(String fileId, int state);

    void onDocThumbnailReady(String fileId, List<String> urls);

    void onDeleteDoc(int retCode, String fileId);

    void onSaveDoc(int retCode, String fileId, String url);

    void onRoleTypeChanged(int role);

    void onVisionShareStarted(long userId);

    void onVisionShareStopped(long userId);

    void onContentUpdated();

    void onStatusSynced();
}
