/*
 * Declares the whiteboard an app drives: attaching to an RtcWbView, choosing tools, colors and
 * fonts, managing pages and documents, sharing or following a vision, sending messages and taking
 * snapshots. Most calls return a QResult status, getters return plain values, and a few calls
 * return a String id. Events arrive through the Callback passed to setCallback. The id-returning
 * calls addBackgroundImages, addH5File and createDoc have Callback counterparts
 * onAddBackgroundImages, onAddH5File and onCreateDoc, each carrying a QResult and a file id.
 */
package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.WBClearType;
import com.welvavia.rtc.api.Constants.WBFillType;
import com.welvavia.rtc.api.Constants.WBFontStyle;
import com.welvavia.rtc.api.Constants.WBImageScalingMode;
import com.welvavia.rtc.api.Constants.WBImageState;
import com.welvavia.rtc.api.Constants.WBRoleType;
import com.welvavia.rtc.api.Constants.WBSnapshotMode;
import com.welvavia.rtc.api.Constants.WBToolType;

import java.util.List;

public interface RtcWhiteboard {
    String getCurrentWhiteboardId();

    QResult close();

    RtcWbView getAttachedRtcWbView();

    QResult open(RtcWbView watchboardView);

    QResult setCallback(Callback callback);

    QResult initVision(WBVisionConfig config);

    QResult setRoleType(WBRoleType role);

    QResult stop();

    QResult undo();

    QResult redo();

    /**
     * clearContents takes no user, only a local flag, while clearUserContents below limits the
     * clear to one userID and can also reset the viewport; both take a WBClearType.
     */
    QResult clearContents(boolean clearLocal, WBClearType type);

    QResult clearUserContents(long userID, boolean resetViewport, WBClearType type);

    String addBackgroundImages(List<String> fileIds);

    QResult enableAutoSelected(boolean enable);

    QResult enableScaleMove(boolean enable);

    QResult enableUIResponse(boolean enable);

    QResult enableShowDraws(boolean enable);

    QResult addAudioFile(String url);

    QResult addPage(boolean background);

    QResult addImageFile(String url);

    String addH5File(String url, String name);

    QResult addStamp(WBStamp stamp);

    QResult addVideoFile(String url);

    /**
     * broadcastMessage takes only the bytes, while sendMessage below adds a target userId; on the
     * receiving side, Callback.onMessage pairs a user id with the bytes.
     */
    QResult broadcastMessage(byte[] msg);

    QResult insertPage(int page, boolean background);

    QResult leave();

    QResult nextPage();

    QResult prevPage();

    /**
     * Two removePage overloads exist: this one takes a removePPT flag, and removePage(int) further
     * down has none.
     */
    QResult removePage(int page, boolean removePPT);

    QResult sendMessage(long userId, byte[] msg);

    QResult setToolType(WBToolType type);

    QResult setFileCachePath(String cachePath);

    QResult setBackgroundImageScalingMode(WBImageScalingMode mode);

    QResult setBackgroundImage(String fileId);

    /**
     * Adds an explicit page index to the one-argument form above.
     */
    QResult setBackgroundImage(String fileId, int page);

    QResult setBackgroundColor(int color);

    /**
     * Each color setter comes in two forms, one packed int or four floats in a, r, g, b order with
     * alpha first; setFillColor and setForegroundColor follow the same pattern.
     */
    QResult setBackgroundColor(float a, float r, float g, float b);

    QResult setCurrentScaleFactor(float scale);

    QResult setFillType(WBFillType type);

    QResult setFillColor(int color);

    QResult setFillColor(float a, float r, float g, float b);

    QResult removePage(int page);

    QResult setFontSize(int size);

    QResult setFontStyle(WBFontStyle style);

    QResult setForegroundColor(int color);

    QResult setForegroundColor(float a, float r, float g, float b);

    QResult setLineWidth(int width);

    QResult setStamp(String stamp);

    QResult startFollowVision();

    QResult startShareVision();

    QResult stopFollowVision();

    QResult stopShareVision();

    QResult syncVision();

    QResult snapshot(WBSnapshotMode mode, String filePath);

    String getCurrentFileId();

    float getCurrentScaleFactor();

    int getCurrentPageNumber();

    List<String> enumerateFiles();

    int getTotalNumberOfPages();

    WBDocInfo getFileInfo(String fileId);

    WBToolType getToolType();

    QResult gotoPage(int page);

    /**
     * Three createDoc overloads each return a String: by name with a WBDocConvertConfig, by name
     * alone, or from a URL list; addDoc takes a name and URLs bundled in WBDocContents.
     */
    String createDoc(String name, WBDocConvertConfig config);

    String createDoc(String name);

    String createDoc(List<String> urls);

    String addDoc(WBDocContents contents);

    QResult deleteDoc(String fileId);

    QResult switchDoc(String fileId);

    QResult saveDocToImages(String fileId, String path);

    /**
     * Only six callbacks are abstract and must be implemented: onImageStateChanged,
     * onContentUpdated, onPageNumberChanged, onRoleTypeChanged, onMessage and onViewScaleChanged;
     * every other method has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface Callback {

        void onImageStateChanged(String url, WBImageState state);

        void onContentUpdated();

        default void onUserJoined(long userId, String channelUserId) {
        }

        default void onUserLeft(long userId) {
        }

        void onPageNumberChanged(int page, int total);

        void onRoleTypeChanged(WBRoleType role);

        default void onSnapshotComplete(QResult result, String filePath) {
        }

        void onMessage(long userId, byte[] msg);

        void onViewScaleChanged(float scale);

        default void onVisionShareStarted(long userId) {
        }

        default void onVisionShareStopped(long userId) {
        }

        default void onStatusSynced() {
        }

        default void onAddBackgroundImages(QResult result, String fileId) {
        }

        default void onAddH5File(QResult result, String fileId) {
        }

        default void onCreateDoc(QResult result, String fileId) {
        }

        default void onDeleteDoc(QResult result, String fileId) {
        }

        default void onSwitchDoc(QResult result, String fileId) {
        }

        default void onSaveDoc(QResult result, String fileId, String filePath) {
        }

        default void onDocThumbnailReady(String fileId, List<String> imageFiles) {
        }

        default void onDocTranscodeStatus(QResult result, String fileId, int status, int percent) {
        }
    }
}
