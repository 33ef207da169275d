/*
 * Wraps one board of a native whiteboard engine, reached through a long handle, behind the public
 * RtcWhiteboard API. Nearly every API method passes mNativeHandle to a private native method,
 * turning enums into int codes and int results into QResult. The engine reports events back to
 * this object, registered in setCallback, which turns int codes into enums and forwards them to
 * the user's callback when one is set. View lifecycle events and drawer actions save the engine's
 * current board id, switch to this board, make their call and switch back. A usual order is
 * setCallback, open with a view, then close, leave or stop, and finally destroy, which zeroes the
 * handle.
 */
package com.welvavia.rtc.impl;

import android.graphics.Color;
import android.view.Surface;
import android.view.ViewParent;

import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.Constants.WBClearType;
import com.welvavia.rtc.api.Constants.WBFillType;
import com.welvavia.rtc.api.Constants.WBFontStyle;
import com.welvavia.rtc.api.Constants.WBImageScalingMode;
import com.welvavia.rtc.api.Constants.WBImageState;
import com.welvavia.rtc.api.Constants.WBRoleType;
import com.welvavia.rtc.api.Constants.WBSnapshotMode;
import com.welvavia.rtc.api.Constants.WBToolType;
import com.welvavia.rtc.api.PanoCoursePageView;
import com.welvavia.rtc.api.RtcWbView;
import com.welvavia.rtc.api.RtcWhiteboard;
import com.welvavia.rtc.api.WBDocContents;
import com.welvavia.rtc.api.WBDocConvertConfig;
import com.welvavia.rtc.api.WBDocInfo;
import com.welvavia.rtc.api.WBStamp;
import com.welvavia.rtc.api.WBVisionConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import video.pano.rtc.impl.GlobalRef;

public class RtcWhiteboardImpl implements  RtcWhiteboard, RtcWbCallbackImpl {
    private final static String TAG = "[pano]";
    /**
     * Passed by value to the drawer at construction, so zeroing it in destroy does not reach the
     * drawer. close, leave and stop skip their native calls once it is zero; the other methods
     * pass it on as it is.
     */
    private long mNativeHandle;
    /**
     * Board id this instance switches to before view or drawer work, so those calls reach this
     * board rather than whichever one the engine has selected.
     */
    private final String mWhiteboardId;
    private RtcWbView mWbView;
    /**
     * Kept so close can remove exactly the instance that open added to the view.
     */
    private RtcWbView.Callback mViewCallback;
    private final RtcWbDrawer mWbDrawer;
    /**
     * Starts true. open starts the drawer only while it is set, and enableUIResponse changes it.
     */
    private boolean mEnableDrawer;
    private RtcWhiteboard.Callback mWbCallback;
    /**
     * Board that was current when a drawer action began, restored when it ends. There is one
     * field, so a second begin before an end overwrites the saved id.
     */
    private String mOldWhiteboardId;
    /**
     * Per-file info cache filled lazily by getFileInfo. Entries are never refreshed, and the map
     * is emptied only in destroy.
     */
    private final Map<String, WBDocInfo> mDocInfoMap;
    /**
     * Packed ARGB background color, starting as opaque white. It is reused by open when the view's
     * parent is a PanoCoursePageView.
     */
    private int mBgColor;

    RtcWhiteboardImpl(long handle, String whiteboardId) {
        this.mNativeHandle = handle;
        this.mWhiteboardId = whiteboardId;
        // Brackets each drawer action with a switch to this board at begin and a switch back at
        // end.
        this.mWbDrawer = new RtcWbDrawer(mNativeHandle, mWhiteboardId, new RtcWbDrawer.Callback() {
            @Override
            public void onActionBegin() {
                // Read before switching so onActionEnd can restore the board that was current.
                mOldWhiteboardId = WBGetCurrentWhiteboardId(getNativeHandle());
                WBSwitch(getNativeHandle(), mWhiteboardId);
            }

            @Override
            public void onActionEnd() {
                WBSwitch(getNativeHandle(), mOldWhiteboardId);
            }
        });
        this.mEnableDrawer = true;
        this.mDocInfoMap = new HashMap<>();
        mBgColor = Color.WHITE;
    }

    @Override
    public QResult setCallback(RtcWhiteboard.Callback callback) {
        this.mWbCallback = callback;
        // Registers this object, not the user callback, with the engine, so events arrive through
        // the RtcWbCallbackImpl methods below. Each of those checks mWbCallback for null first, so
        // passing null drops events instead of failing.
        WBSetCallback(mNativeHandle, this);
        return QResult.OK;
    }

    @Override
    public QResult setRoleType(WBRoleType roleType) {
        // The enum is sent as its int code, and the engine's int result comes back as a QResult.
        return QResult.valueOf(WBSetRoleType(mNativeHandle, roleType.getValue()));
    }

    @Override
    public QResult open(final RtcWbView wbView) {
        // Each handler saves the engine's current board id, switches to this board, makes its one
        // call and restores the saved id, so other boards' selection is left as it was.
        mViewCallback = new RtcWbView.Callback() {
            @Override
            public void onViewReady(int width, int height) {
                String oldId = WBGetCurrentWhiteboardId(getNativeHandle());
                WBSwitch(getNativeHandle(), mWhiteboardId);
                // The surface is taken from the view's holder at the moment the view reports it is
                // ready.
                WBOpen(getNativeHandle(), wbView.getHolder().getSurface());
                WBSwitch(getNativeHandle(), oldId);
            }

            @Override
            public void onViewSizeChanged(int width, int height) {
                String oldId = WBGetCurrentWhiteboardId(getNativeHandle());
                WBSwitch(getNativeHandle(), mWhiteboardId);
                WBUpdateViewSize(getNativeHandle(), width, height);
                WBSwitch(getNativeHandle(), oldId);
            }

            @Override
            public void onViewDestroyed() {
                String oldId = WBGetCurrentWhiteboardId(getNativeHandle());
                WBSwitch(getNativeHandle(), mWhiteboardId);
                WBClose(getNativeHandle());
                WBSwitch(getNativeHandle(), oldId);
            }
        };
        wbView.addCallback(mViewCallback);
        this.mWbView = wbView;
        // When the view sits inside a PanoCoursePageView, the parent paints mBgColor. The engine's
        // background is set to all zeros and the view is made transparent so the parent's color
        // shows through.
        ViewParent parent = mWbView.getParent();
        if(parent instanceof PanoCoursePageView) {
            ((PanoCoursePageView) parent).setBackgroundColor(mBgColor);
            WBSetBackgroundColor(mNativeHandle, 0.0f,0.0f,0.0f,0.0f);
            mWbView.setTransparent(true);
        }
        // The drawer attaches only when UI response is enabled. If it was disabled earlier,
        // enableUIResponse(true) starts it later.
        if (mEnableDrawer) {
            mWbDrawer.start(GlobalRef.applicationContext, wbView);
        }
        // If the view's surface already exists, the board is opened at once. Otherwise onViewReady
        // opens it later. This direct call does not switch to this board first, unlike the
        // callback path.
        if(wbView.isViewReady()) {
            return QResult.valueOf(WBOpen(mNativeHandle, wbView.getHolder().getSurface()));
        }else {
            return QResult.OK;
        }
    }

    @Override
    public QResult close() {
        // Stops the drawer only when the flag says it was started.
        if (mEnableDrawer) {
            mWbDrawer.stop();
        }
        if(mWbView != null)
        {
            // Detaches the same callback object open added, so later view events no longer reach
            // the engine.
            mWbView.removeCallback(mViewCallback);
            mViewCallback = null;
            mWbView = null;
        }
        // After destroy has zeroed the handle this returns OK without any native call.
        return mNativeHandle!=0 ? QResult.valueOf(WBClose(mNativeHandle)):QResult.OK;
    }

    @Override
    public QResult leave() {
        // Closes the view side first, then asks the engine to leave; a zero handle again skips the
        // native call.
        close();
        return mNativeHandle!=0 ?QResult.valueOf(WBLeave(mNativeHandle)):QResult.OK;
    }

    @Override
    public QResult stop() {
        // Same order as leave: local view teardown, then the engine stop call.
        close();
        return mNativeHandle!=0 ?QResult.valueOf(WBStop(mNativeHandle)):QResult.OK;
    }

    long getNativeHandle() {
        return mNativeHandle;
    }

    /**
     * Closes, empties the info cache and zeroes the handle. Later close, leave and stop calls
     * return OK without reaching the engine.
     */
    void destroy() {
        close();
        mDocInfoMap.clear();
        mNativeHandle = 0;
    }

    @Override
    public String getCurrentWhiteboardId() {
        return WBGetCurrentWhiteboardId(mNativeHandle);
    }

    @Override
    public QResult setCurrentScaleFactor(float scaleFactor) {
        return QResult.valueOf(WBSetCurrentScaleFactor(mNativeHandle, scaleFactor));
    }

    @Override
    public int getCurrentPageNumber() {
        return WBGetCurrentPageNumber(mNativeHandle);
    }

    @Override
    public int getTotalNumberOfPages() {
        return WBGetTotalNumberOfPages(mNativeHandle);
    }

    @Override
    public float getCurrentScaleFactor() {
        return WBGetCurrentScaleFactor(mNativeHandle);
    }

    @Override
    public QResult setBackgroundImage(String imagePath) {
        // The page is read from the engine just before the call, so the image goes to whatever
        // page is current at that moment.
        return QResult.valueOf(WBSetBackgroundImage(mNativeHandle, imagePath, getCurrentPageNumber()));
    }

    @Override
    public QResult setBackgroundImage(String imagePath, int pageNumber) {
        return QResult.valueOf(WBSetBackgroundImage(mNativeHandle, imagePath, pageNumber));
    }

    @Override
    public QResult setToolType(WBToolType toolType) {
        // The view is put into pass-through exactly when the tool is None, and taken out for any
        // other tool. This is done before the engine call, whatever that call returns.
        if(mWbView != null){
            mWbView.setPassThrough(toolType == WBToolType.None);
        }
        return QResult.valueOf(WBSetToolType(mNativeHandle, toolType.getValue()));
    }

    @Override
    public WBToolType getToolType() {
        return WBToolType.valueOf(WBGetToolType(mNativeHandle));
    }

    @Override
    public RtcWbView getAttachedRtcWbView(){
        return mWbView;
    }
    @Override
    public QResult setLineWidth(int lineWidth) {
        return QResult.valueOf(WBSetLineWidth(mNativeHandle, lineWidth));
    }

    @Override
    public QResult setFillType(WBFillType fillType) {
        return QResult.valueOf(WBSetFillType(mNativeHandle, fillType.getValue()));
    }

    @Override
    public QResult setFillColor(int color) {
        // Splits 0xAARRGGBB into 0..1 floats. The unsigned shift keeps alpha positive for negative
        // ints; for 0x80FF0000, r = 1.0, g = 0, b = 0 and a = 128/255 ≈ 0.502.
        float r = ((0xff0000 & color) >> 16) / 255.0f;
        float g = ((0xff00 & color) >> 8) / 255.0f;
        float b = (0xff & color) / 255.0f;
        float a = (color >>> 24) / 255.0f;
        // The float overload takes alpha first, while the native call below takes it last.
        return setFillColor(a, r, g, b);
    }

    @Override
    public QResult setFillColor(float alpha, float red, float green, float blue) {
        return QResult.valueOf(WBSetFillColor(mNativeHandle, red, green, blue, alpha));
    }

    @Override
    public QResult setForegroundColor(int color) {
        // Same ARGB split as setFillColor, for the foreground color.
        float r = ((0xff0000 & color) >> 16) / 255.0f;
        float g = ((0xff00 & color) >> 8) / 255.0f;
        float b = (0xff & color) / 255.0f;
        float a = (color >>> 24) / 255.0f;
        return setForegroundColor(a, r, g, b);
    }

    @Override
    public QResult setForegroundColor(float alpha, float red, float green, float blue) {
        return QResult.valueOf(WBSetForegroundColor(mNativeHandle, red, green, blue, alpha));
    }

    @Override
    public QResult setBackgroundColor(int color) {
        // Same ARGB split; the float overload below also repacks the values into mBgColor.
        float r = ((0xff0000 & color) >> 16) / 255.0f;
        float g = ((0xff00 & color) >> 8) / 255.0f;
        float b = (0xff & color) / 255.0f;
        float a = (color >>> 24) / 255.0f;
        return setBackgroundColor(a, r, g, b);
    }

    @Override
    public QResult setBackgroundColor(float alpha, float red, float green, float blue) {
        // Each 0..1 float is scaled to 0..255 and truncated, so alpha 0.5 gives (int)127.5 = 127.
        // Values outside 0..1 are not clamped; the mask keeps only the low eight bits.
        int a = (int) (alpha * 0xff) & 0xff;
        int r = (int) (red * 0xff) & 0xff;
        int g = (int) (green * 0xff) & 0xff;
        int b = (int) (blue * 0xff) & 0xff;
        // Packed as ARGB so the same value can be handed to the parent view now, or later by open.
        mBgColor = (a << 24) | (r << 16) | (g << 8) | b;
        if (mWbView != null) {
            ViewParent parent = mWbView.getParent();
            // With a PanoCoursePageView parent, the color is applied by the parent and the engine
            // gets a fully transparent background, as in open.
            if (parent != null && parent instanceof PanoCoursePageView) {
                ((PanoCoursePageView) parent).setBackgroundColor(mBgColor);
                return QResult.valueOf(WBSetBackgroundColor(mNativeHandle, 0.0f,0.0f,0.0f,0.0f));
            }
        }
        // With no view or another parent, the engine draws the color itself. mBgColor is still
        // updated for a later open.
        return QResult.valueOf(WBSetBackgroundColor(mNativeHandle, red, green, blue, alpha));
    }

    @Override
    public QResult setBackgroundImageScalingMode(WBImageScalingMode backgroundImageScalingMode) {
        return QResult.valueOf(WBSetBackgroundImageScalingMode(mNativeHandle, backgroundImageScalingMode.getValue()));
    }

    @Override
    public QResult setFontStyle(WBFontStyle fontStyle) {
        return QResult.valueOf(WBSetFontStyle(mNativeHandle, fontStyle.getValue()));
    }

    @Override
    public QResult setFontSize(int size) {
        return QResult.valueOf(WBSetFontSize(mNativeHandle, size));
    }

    @Override
    public QResult addStamp(WBStamp stamp) {
        // The stamp's resizable flag goes into the native parameter named selectable.
        return QResult.valueOf(WBAddStamp(mNativeHandle, stamp.stampId, stamp.path, stamp.resizable));
    }

    @Override
    public QResult setStamp(String stampId) {
        return QResult.valueOf(WBSetStamp(mNativeHandle, stampId));
    }

    @Override
    public QResult undo() {
        return QResult.valueOf(WBUndo(mNativeHandle));
    }

    @Override
    public QResult redo() {
        return QResult.valueOf(WBRedo(mNativeHandle));
    }

    @Override
    public QResult addPage(boolean overlay) {
        return QResult.valueOf(WBAddPage(mNativeHandle, overlay));
    }

    @Override
    public QResult insertPage(int pageNumber, boolean overlay) {
        return QResult.valueOf(WBInsertPage(mNativeHandle, pageNumber, overlay));
    }

    @Override
    public QResult removePage(int pageNumber) {
        // The single-argument form passes false for the overlay flag.
        return QResult.valueOf(WBRemovePage(mNativeHandle, pageNumber, false));
    }

    @Override
    public QResult removePage(int pageNumber, boolean overlay) {
        return QResult.valueOf(WBRemovePage(mNativeHandle, pageNumber, overlay));
    }

    @Override
    public QResult gotoPage(int pageNumber) {
        return QResult.valueOf(WBGotoPage(mNativeHandle, pageNumber));
    }

    @Override
    public QResult prevPage() {
        return QResult.valueOf(WBPrevPage(mNativeHandle));
    }

    @Override
    public QResult nextPage() {
        return QResult.valueOf(WBNextPage(mNativeHandle));
    }

    @Override
    public QResult addImageFile(String filePath) {
        return QResult.valueOf(WBAddImage(mNativeHandle, filePath));
    }

    @Override
    public QResult addAudioFile(String filePath) {
        return QResult.valueOf(WBAddAudio(mNativeHandle, filePath));
    }

    @Override
    public QResult addVideoFile(String filePath) {
        return QResult.valueOf(WBAddVideo(mNativeHandle, filePath));
    }

    @Override
    public String addBackgroundImages(List<String> filePathList) {
        return WBAddBackgroundImages(mNativeHandle, filePathList);
    }

    @Override
    public String addH5File(String htmlPath, String name) {
        // The native method takes the name before the path, the reverse of this method's
        // parameters.
        return WBAddH5File(mNativeHandle, name, htmlPath);
    }

    @Override
    public String addDoc(WBDocContents docContents) {
        // Copies the public contents into the impl object the native method reads.
        WBDocContentsImpl contents = new WBDocContentsImpl();
        contents.setName(docContents.name);
        contents.setUrls(docContents.urls);
        return WBAddDoc(mNativeHandle, contents);
    }

    @Override
    public String createDoc(final List<String> images) {
        return WBCreateDocWithImages(mNativeHandle, images);
    }

    @Override
    public String createDoc(final String absFilePath) {
        return WBCreateDocWithFilePath(mNativeHandle, absFilePath);
    }

    @Override
    public String createDoc(final String absFilePath, WBDocConvertConfig config) {
        // Only the conversion type, as its int code, and the thumbnail flag are copied into the
        // native config object.
        WBDocConvertConfigImpl impl = new WBDocConvertConfigImpl();
        impl.setType(config.type.getValue());
        impl.setNeedThumb(config.needThumb);
        return WBCreateDocWithConfig(mNativeHandle, absFilePath, impl);
    }

    @Override
    public QResult deleteDoc(String docId) {
        return QResult.valueOf(WBDeleteDoc(mNativeHandle, docId));
    }

    @Override
    public QResult switchDoc(String docId) {
        return QResult.valueOf(WBSwitchDoc(mNativeHandle, docId));
    }

    @Override
    public QResult saveDocToImages(String docId, String dirPath) {
        return QResult.valueOf(WBSaveDocToImages(mNativeHandle, docId, dirPath));
    }

    @Override
    public List<String> enumerateFiles() {
        // A null native result becomes an empty list. Both paths return a new modifiable
        // ArrayList.
        String[] res = WBEnumFiles(mNativeHandle);
        if (res == null)
            return new ArrayList<>();
        return  new ArrayList<>(Arrays.asList(res));
    }

    @Override
    public String getCurrentFileId() {
        return WBGetCurrentFileId(mNativeHandle);
    }

    @Override
    public WBDocInfo getFileInfo(String fileId) {
        // On the first request for an id, the engine fills an impl object and three of its fields
        // are copied into a new WBDocInfo, which is cached. The native return code is not checked,
        // so whatever was filled in is cached. Later requests return the same cached object
        // without asking the engine again.
        if (mDocInfoMap.get(fileId) == null) {
            WBDocInfoImpl impl = new WBDocInfoImpl();
            WBGetFileInfo(mNativeHandle, fileId, impl);
            WBDocInfo info = new WBDocInfo();
            info.fileId = impl.getFileID();
            info.name = impl.getName();
            info.creator = impl.getCreator();
            mDocInfoMap.put(fileId, info);
        }
        return mDocInfoMap.get(fileId);
    }

    @Override
    public QResult clearContents(boolean overlay, WBClearType clearType) {
        return QResult.valueOf(WBClearContents(mNativeHandle, overlay, clearType.getValue()));
    }

    @Override
    public QResult clearUserContents(long uid, boolean overlay, WBClearType clearType) {
        return QResult.valueOf(WBClearUserContents(mNativeHandle, uid, overlay, clearType.getValue()));
    }

    @Override
    public QResult snapshot(WBSnapshotMode snapshotMode, String absFilePath) {
        return QResult.valueOf(WBSnapshot(mNativeHandle, snapshotMode.getValue(), absFilePath));
    }

    @Override
    public QResult startShareVision() {
        return QResult.valueOf(WBStartShareVision(mNativeHandle));
    }

    @Override
    public QResult initVision(WBVisionConfig visionConfig) {
        return QResult.valueOf(WBInitVision(mNativeHandle, visionConfig.width, visionConfig.height, visionConfig.limited));
    }

    @Override
    public QResult stopShareVision() {
        return QResult.valueOf(WBStopShareVision(mNativeHandle));
    }

    @Override
    public QResult startFollowVision() {
        return QResult.valueOf(WBStartFollowVision(mNativeHandle));
    }

    @Override
    public QResult stopFollowVision() {
        return QResult.valueOf(WBStopFollowVision(mNativeHandle));
    }

    @Override
    public QResult syncVision() {
        return QResult.valueOf(WBSyncVision(mNativeHandle));
    }

    @Override
    public QResult sendMessage(long uid, byte[] data) {
        return QResult.valueOf(WBSendMessage(mNativeHandle, uid, data));
    }

    @Override
    public QResult broadcastMessage(byte[] data) {
        return QResult.valueOf(WBBroadcastMessage(mNativeHandle, data));
    }

    @Override
    public QResult setFileCachePath(String dirPath) {
        return QResult.valueOf(WBSetFileCachePath(mNativeHandle, dirPath));
    }

    @Override
    public QResult enableUIResponse(boolean enable) {
        // The drawer is started only on a false-to-true change and stopped only on a true-to-false
        // change, and in both cases only when a view is attached. The flag is stored either way,
        // so enabling with no view lets the next open start the drawer.
        if (enable && !mEnableDrawer) {
            if (mWbView != null) {
                mWbDrawer.start(GlobalRef.applicationContext, mWbView);
            }
        } else if(!enable && mEnableDrawer) {
            if (mWbView != null) {
                mWbDrawer.stop();
            }
        }
        mEnableDrawer = enable;
        return QResult.OK;
    }

    @Override
    public QResult enableShowDraws(boolean enable) {
        return QResult.valueOf(WBEnableShowDraws(mNativeHandle, enable));
    }

    @Override
    public QResult enableScaleMove(boolean enable) {
        return QResult.valueOf(WBEnableScaleMove(mNativeHandle, enable));
    }

    @Override
    public QResult enableAutoSelected(boolean enable) {
        return QResult.valueOf(WBEnableAutoSelected(mNativeHandle, enable));
    }

    /**
     * Every event method below follows the same rule: forward to the user callback if one is set,
     * otherwise drop the event.
     */
    @Override
    public void onStatusSynced() {
        if (mWbCallback != null) {
            mWbCallback.onStatusSynced();
        }
    }

    @Override
    public void onPageNumberChanged(int current, int total) {
        if (mWbCallback != null) {
            mWbCallback.onPageNumberChanged(current, total);
        }
    }

    @Override
    public void onImageStateChanged(String resId, int state) {
        if (mWbCallback != null) {
            // The raw state code is turned into an enum by ToWBImageState, which maps unknown
            // codes to LoadFail.
            mWbCallback.onImageStateChanged(resId, ToWBImageState(state));
        }
    }

    @Override
    public void onViewScaleChanged(float scale) {
        if (mWbCallback != null) {
            mWbCallback.onViewScaleChanged(scale);
        }
    }

    @Override
    public void onRoleTypeChanged(int role) {
        if (mWbCallback != null) {
            // Unknown role codes become Attendee through ToWBRoleType.
            mWbCallback.onRoleTypeChanged(ToWBRoleType(role));
        }
    }

    @Override
    public void onContentUpdated() {
        if (mWbCallback != null) {
            mWbCallback.onContentUpdated();
        }
    }

    @Override
    public void onSnapshotComplete(int ret, String absFilePath) {
        if (mWbCallback != null) {
            // The engine's int result code is wrapped as a QResult before forwarding; the other
            // result-carrying events below do the same.
            QResult result = QResult.valueOf(ret);
            mWbCallback.onSnapshotComplete(result, absFilePath);
        }
    }

    @Override
    public void onMessage(long from, byte[] data) {
        if (mWbCallback != null) {
            mWbCallback.onMessage(from, data);
        }
    }

    @Override
    public void onAddBackgroundImages(int ret, String imageSetId) {
        if (mWbCallback != null) {
            QResult result = QResult.valueOf(ret);
            mWbCallback.onAddBackgroundImages(result, imageSetId);
        }
    }

    @Override
    public void onAddH5File(int ret, String fileId) {
        if (mWbCallback != null) {
            QResult result = QResult.valueOf(ret);
            mWbCallback.onAddH5File(result, fileId);
        }
    }

    @Override
    public void onDocTranscodeStatus(int ret, String docId, int current, int total) {
        if (mWbCallback != null) {
            QResult result = QResult.valueOf(ret);
            // The current and total counts are forwarded unchanged alongside the converted result.
            mWbCallback.onDocTranscodeStatus(result, docId, current, total);
        }
    }

    @Override
    public void onCreateDoc(int ret, String docId) {
        if (mWbCallback != null) {
            QResult result = QResult.valueOf(ret);
            mWbCallback.onCreateDoc(result, docId);
        }
    }

    @Override
    public void onDeleteDoc(int ret, String docId) {
        if (mWbCallback != null) {
            QResult result = QResult.valueOf(ret);
            mWbCallback.onDeleteDoc(result, docId);
        }
    }

    @Override
    public void onSwitchDoc(int ret, String docId) {
        if (mWbCallback != null) {
            QResult result = QResult.valueOf(ret);
            mWbCallback.onSwitchDoc(result, docId);
        }
    }

    @Override
    public void onSaveDoc(int ret, String docId, String dirPath) {
        if (mWbCallback != null) {
            QResult result = QResult.valueOf(ret);
            mWbCallback.onSaveDoc(result, docId, dirPath);
        }
    }

    @Override
    public void onDocThumbnailReady(String docId, List<String> thumbnails) {
        if (mWbCallback != null) {
            mWbCallback.onDocThumbnailReady(docId, thumbnails);
        }
    }

    @Override
    public void onVisionShareStarted(long from) {
        if (mWbCallback != null) {
            mWbCallback.onVisionShareStarted(from);
        }
    }

    @Override
    public void onVisionShareStopped(long from) {
        if (mWbCallback != null) {
            mWbCallback.onVisionShareStopped(from);
        }
    }

    @Override
    public void onUserJoined(long uid, String userName) {
        if (mWbCallback != null) {
            mWbCallback.onUserJoined(uid, userName);
        }
    }

    @Override
    public void onUserLeft(long uid) {
        if (mWbCallback != null) {
            mWbCallback.onUserLeft(uid);
        }
    }
    /**
     * Scans every enum value for a matching code. A code that matches none yields LoadFail, so the
     * user callback never gets null.
     */
    private WBImageState ToWBImageState(int value) {
        WBImageState res = WBImageState.LoadFail;
        WBImageState[] values = WBImageState.values();
        for (WBImageState item : values) {
            if (item.getValue() == value) {
                res = item;
                break;
            }
        }
        return res;
    }

    /**
     * Same scan as ToWBImageState, with Attendee returned for codes that match no role.
     */
    private WBRoleType ToWBRoleType(int value) {
        WBRoleType res = WBRoleType.Attendee;
        WBRoleType[] values = WBRoleType.values();
        for (WBRoleType item : values) {
            if (item.getValue() == value) {
                res = item;
                break;
            }
        }
        return res;
    }

    /**
     * Native entry points. Each int return is a result code that the public methods turn into a
     * QResult, and each takes the handle as its first argument.
     */
    private native int WBSetCallback(long handle, RtcWbCallbackImpl obj);
    private native int WBSetRoleType(long handle, int roleType);
    private native int WBBroadcastMessage(long handle, byte[] message);
    private native int WBSendStringMessage(long handle, long to, String message);
    private native int WBBroadcastStringMessage(long handle, String message);
    private native int WBSendMessage(long handle,  long to, byte[] message);
    private native int WBOpen(long handle,Surface view);
    private native int WBUpdateViewSize(long handle,int width,int height);
    private native int WBClose(long handle);
    private native int WBStop(long handle);
    private native int WBLeave(long handle);
    private native int WBSetFileCachePath(long handle, String dir);

    /**
     * Paired with WBGetCurrentWhiteboardId in the save, switch and restore pattern used by the
     * view and drawer callbacks.
     */
    private native int WBSwitch(long handle, String id);
    private native String WBGetCurrentWhiteboardId(long handle);

    private native int WBSetCurrentScaleFactor(long handle, float factor);
    private native int WBGetCurrentPageNumber(long handle);
    private native int WBGetTotalNumberOfPages(long handle);
    private native float WBGetCurrentScaleFactor(long handle);

    private native int WBSetBackgroundImage(long handle, String path, int type);

    private native int WBGetToolType(long handle);
    private native int WBSetToolType(long handle, int toolType);

    private native int WBSetLineWidth(long handle, int width);

    private native int WBSetFillType(long handle, int fillType);
    private native int WBSetFillColor(long handle, float r, float g, float b, float a);
    private native int WBSetForegroundColor(long handle, float r, float g, float b, float a);
    private native int WBSetBackgroundColor(long handle, float r, float g, float b, float a);
    private native int WBSetBackgroundImageScalingMode(long handle, int scaleMode);
    private native int WBSetFontStyle(long handle, int fontStyle);
    private native int WBSetFontSize(long handle, int fontSize);
    private native int WBAddStamp(long handle, String stampId, String path, boolean selectable);
    private native int WBSetStamp(long handle, String stampId);
    private native int WBUndo(long handle);
    private native int WBRedo(long handle);

    /**
     * The public overlay flag is passed into the parameter named rightSide here and in
     * WBInsertPage.
     */
    private native int WBAddPage(long handle, boolean rightSide);
    private native int WBInsertPage(long handle, int index, boolean rightSide);
    /**
     * removePage's overlay flag arrives here as fromAllWhiteboards, as does clearContents' flag in
     * WBClearContents.
     */
    private native int WBRemovePage(long handle, int index, boolean fromAllWhiteboards);
    private native int WBGotoPage(long handle, int index);
    private native int WBNextPage(long handle);
    private native int WBPrevPage(long handle);

    private native int WBAddImage(long handle, String imageResource);
    private native int WBAddAudio(long handle, String imageResource);
    private native int WBAddVideo(long handle, String imageResource);

    private native int WBClearContents(long handle, boolean fromAllWhiteboards, int clearType);
    private native int WBClearUserContents(long handle, long from, boolean fromAllWhiteboards, int clearType);
    private native int WBSnapshot(long handle, int snapshotMode, String filePath);

    private native int WBStartShareVision(long handle);
    private native int WBInitVision(long handle, int width, int height, boolean limited);
    private native int WBStopShareVision(long handle);
    private native int WBStartFollowVision(long handle);
    private native int WBStopFollowVision(long handle);
    private native int WBSyncVision(long handle);

    private native int WBEnableShowDraws(long handle, boolean enable);
    private native int WBEnableScaleMove(long handle, boolean enable);
    private native int WBEnableAutoSelected(long handle, boolean enable);

    /**
     * These return a String from the engine directly to the caller instead of a result code.
     */
    private native String WBAddBackgroundImages(long handle, List<String> imageResources);
    private native String WBAddH5File(long handle, String fileName, String filePath);
    private native String WBAddDoc(long handle, WBDocContentsImpl docInfo);
    private native String WBCreateDocWithImages(long handle, List<String> images);
    private native String WBCreateDocWithFilePath(long handle, String filePath);
    private native String WBCreateDocWithConfig(long handle, String filePath, WBDocConvertConfigImpl config);
    private native int WBDeleteDoc(long handle, String fileId);
    private native int WBSwitchDoc(long handle, String fileId);
    private native int WBSaveDocToImages(long handle, String fileId, String targetDirectory);

    private native String[] WBEnumFiles(long handle);
    private native String WBGetCurrentFileId(long handle);
    /**
     * Fills the given impl object in place; getFileInfo reads its fields afterwards.
     */
    private native int WBGetFileInfo(long handle, String fileId, WBDocInfoImpl context);
}
