// Part of the native engine stand-in: the natives of RtcWhiteboardImpl. They act on the engine's
// current whiteboard (see Board).
package standin.rtc;

import android.view.Surface;

import com.welvavia.rtc.impl.RtcWbCallbackImpl;
import com.welvavia.rtc.impl.RtcWhiteboardImpl;
import com.welvavia.rtc.impl.WBDocContentsImpl;
import com.welvavia.rtc.impl.WBDocConvertConfigImpl;
import com.welvavia.rtc.impl.WBDocInfoImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static standin.rtc.NativeEngine.INVALID_ARGS;
import static standin.rtc.NativeEngine.INVALID_STATE;
import static standin.rtc.NativeEngine.NOT_EXIST;
import static standin.rtc.NativeEngine.OK;
import static standin.rtc.NativeEngine.of;

@Implements(RtcWhiteboardImpl.class)
public class ShadowRtcWhiteboardImpl {
    @Implementation
    protected int WBSetCallback(long handle, RtcWbCallbackImpl obj) {
        Board.of(handle).callback = obj;
        return OK;
    }

    @Implementation
    protected int WBSetRoleType(long handle, int roleType) {
        return Board.of(handle).role(roleType);
    }

    @Implementation
    protected int WBBroadcastMessage(long handle, byte[] message) {
        NativeEngine engine = of(handle);
        if (!engine.joined) {
            return INVALID_STATE;
        }
        for (long uid : engine.channel.peers.keySet()) {
            Board.of(handle).send(uid, message);
        }
        return OK;
    }

    @Implementation
    protected int WBSendMessage(long handle, long to, byte[] message) {
        return Board.of(handle).send(to, message);
    }

    @Implementation
    protected int WBOpen(long handle, Surface view) {
        return Board.of(handle).open();
    }

    @Implementation
    protected int WBUpdateViewSize(long handle, int width, int height) {
        return Board.of(handle).resize(width, height);
    }

    @Implementation
    protected int WBClose(long handle) {
        Board.of(handle).open = false;
        return OK;
    }

    @Implementation
    protected int WBStop(long handle) {
        return Board.of(handle).end(true);
    }

    @Implementation
    protected int WBLeave(long handle) {
        return Board.of(handle).end(false);
    }

    @Implementation
    protected int WBSwitch(long handle, String id) {
        of(handle).currentBoard = Board.of(handle, id).id;
        return OK;
    }

    @Implementation
    protected String WBGetCurrentWhiteboardId(long handle) {
        return of(handle).currentBoard;
    }

    @Implementation
    protected int WBSetCurrentScaleFactor(long handle, float factor) {
        Board board = Board.of(handle);
        return board.view(factor, board.offsetX, board.offsetY);
    }

    @Implementation
    protected int WBGetCurrentPageNumber(long handle) {
        return Board.of(handle).doc.page;
    }

    @Implementation
    protected int WBGetTotalNumberOfPages(long handle) {
        return Board.of(handle).doc.pages.size();
    }

    @Implementation
    protected float WBGetCurrentScaleFactor(long handle) {
        return Board.of(handle).scale;
    }

    @Implementation
    protected int WBSetBackgroundImage(long handle, String path, int type) {
        return Board.of(handle).background(path, type);
    }

    @Implementation
    protected int WBGetToolType(long handle) {
        return Board.of(handle).tool;
    }

    @Implementation
    protected int WBSetToolType(long handle, int toolType) {
        Board.of(handle).tool = toolType;
        return OK;
    }

    @Implementation
    protected int WBSetLineWidth(long handle, int width) {
        return Board.of(handle).lineWidth(width);
    }

    @Implementation
    protected int WBSetFillType(long handle, int fillType) {
        Board.of(handle).fillType = fillType;
        return OK;
    }

    @Implementation
    protected int WBSetFillColor(long handle, float r, float g, float b, float a) {
        Board.of(handle).fill = new float[] {r, g, b, a};
        return OK;
    }

    @Implementation
    protected int WBSetForegroundColor(long handle, float r, float g, float b, float a) {
        Board.of(handle).color = new float[] {r, g, b, a};
        return OK;
    }

    @Implementation
    protected int WBSetBackgroundColor(long handle, float r, float g, float b, float a) {
        Board.of(handle).background = new float[] {r, g, b, a};
        return OK;
    }

    @Implementation
    protected int WBSetFontStyle(long handle, int fontStyle) {
        Board.of(handle).fontStyle = fontStyle;
        return OK;
    }

    @Implementation
    protected int WBSetFontSize(long handle, int fontSize) {
        if (fontSize <= 0) {
            return INVALID_ARGS;
        }
        Board.of(handle).fontSize = fontSize;
        return OK;
    }

    @Implementation
    protected int WBAddStamp(long handle, String stampId, String path, boolean selectable) {
        if (!new File(path).isFile()) {
            return NOT_EXIST;
        }
        Board.of(handle).stamps.put(stampId, path);
        return OK;
    }

    @Implementation
    protected int WBSetStamp(long handle, String stampId) {
        Board board = Board.of(handle);
        if (!board.stamps.containsKey(stampId)) {
            return NOT_EXIST;
        }
        board.stamp = stampId;
        return OK;
    }

    @Implementation
    protected int WBUndo(long handle) {
        return Board.of(handle).undo();
    }

    @Implementation
    protected int WBRedo(long handle) {
        return Board.of(handle).redo();
    }

    @Implementation
    protected int WBAddPage(long handle, boolean rightSide) {
        Board board = Board.of(handle);
        return board.insertPage(board.doc.pages.size());
    }

    @Implementation
    protected int WBInsertPage(long handle, int index, boolean rightSide) {
        return Board.of(handle).insertPage(index);
    }

    @Implementation
    protected int WBRemovePage(long handle, int index, boolean fromAllWhiteboards) {
        return Board.of(handle).removePage(index);
    }

    @Implementation
    protected int WBGotoPage(long handle, int index) {
        return Board.of(handle).gotoPage(index);
    }

    @Implementation
    protected int WBNextPage(long handle) {
        Board board = Board.of(handle);
        return board.gotoPage(board.doc.page + 1);
    }

    @Implementation
    protected int WBPrevPage(long handle) {
        Board board = Board.of(handle);
        return board.gotoPage(board.doc.page - 1);
    }

    @Implementation
    protected int WBAddImage(long handle, String imageResource) {
        return Board.of(handle).addFile(Sheet.IMAGE, imageResource);
    }

    @Implementation
    protected int WBAddAudio(long handle, String imageResource) {
        return Board.of(handle).addFile(Sheet.MEDIA, imageResource);
    }

    @Implementation
    protected int WBAddVideo(long handle, String imageResource) {
        return Board.of(handle).addFile(Sheet.MEDIA, imageResource);
    }

    @Implementation
    protected int WBClearContents(long handle, boolean fromAllWhiteboards, int clearType) {
        return Board.of(handle).clear((clearType & 1) != 0, (clearType & 2) != 0);
    }

    @Implementation
    protected int WBClearUserContents(long handle, long from, boolean fromAllWhiteboards, int clearType) {
        return Board.of(handle).clear(from);
    }

    @Implementation
    protected int WBSnapshot(long handle, int snapshotMode, String filePath) {
        return Board.of(handle).snapshot(snapshotMode == 0, filePath);
    }

    @Implementation
    protected int WBStartShareVision(long handle) {
        return Board.of(handle).shareVision(true);
    }

    @Implementation
    protected int WBInitVision(long handle, int width, int height, boolean limited) {
        if (width <= 0 || height <= 0) {
            return INVALID_ARGS;
        }
        Board board = Board.of(handle);
        board.visionWidth = width;
        board.visionHeight = height;
        return OK;
    }

    @Implementation
    protected int WBStopShareVision(long handle) {
        return Board.of(handle).shareVision(false);
    }

    @Implementation
    protected int WBStartFollowVision(long handle) {
        return Board.of(handle).followVision(true);
    }

    @Implementation
    protected int WBStopFollowVision(long handle) {
        return Board.of(handle).followVision(false);
    }

    @Implementation
    protected int WBSyncVision(long handle) {
        Board board = Board.of(handle);
        if (!board.sharing) {
            return INVALID_STATE;
        }
        of(handle).tellPeers(board.id + " vision " + board.scale);
        return OK;
    }

    @Implementation
    protected int WBEnableShowDraws(long handle, boolean enable) {
        Board.of(handle).showDraws = enable;
        return OK;
    }

    @Implementation
    protected int WBEnableScaleMove(long handle, boolean enable) {
        Board.of(handle).scaleMove = enable;
        return OK;
    }

    @Implementation
    protected String WBAddBackgroundImages(long handle, List<String> imageResources) {
        Board board = Board.of(handle);
        String id = board.newDoc("", null, imageResources);
        board.event(cb -> cb.onAddBackgroundImages(OK, id));
        return id;
    }

    @Implementation
    protected String WBAddH5File(long handle, String fileName, String filePath) {
        Board board = Board.of(handle);
        String id = board.newDoc(fileName, filePath, Collections.emptyList());
        board.event(cb -> cb.onAddH5File(OK, id));
        return id;
    }

    @Implementation
    protected String WBAddDoc(long handle, WBDocContentsImpl docInfo) {
        return Board.of(handle).newDoc(docInfo.getName(), null, docInfo.getUrls());
    }

    @Implementation
    protected String WBCreateDocWithImages(long handle, List<String> images) {
        Board board = Board.of(handle);
        String id = board.newDoc("", null, images);
        board.event(cb -> cb.onCreateDoc(OK, id));
        return id;
    }

    @Implementation
    protected String WBCreateDocWithFilePath(long handle, String filePath) {
        return Board.of(handle).createDoc(filePath);
    }

    @Implementation
    protected String WBCreateDocWithConfig(long handle, String filePath, WBDocConvertConfigImpl config) {
        return Board.of(handle).createDoc(filePath);
    }

    @Implementation
    protected int WBDeleteDoc(long handle, String fileId) {
        return Board.of(handle).deleteDoc(fileId);
    }

    @Implementation
    protected int WBSwitchDoc(long handle, String fileId) {
        return Board.of(handle).switchDoc(fileId);
    }

    @Implementation
    protected int WBSaveDocToImages(long handle, String fileId, String targetDirectory) {
        return Board.of(handle).saveDoc(fileId, targetDirectory);
    }

    @Implementation
    protected String[] WBEnumFiles(long handle) {
        return Board.of(handle).docs.keySet().toArray(new String[0]);
    }

    @Implementation
    protected String WBGetCurrentFileId(long handle) {
        return Board.of(handle).doc.id;
    }

    @Implementation
    protected int WBGetFileInfo(long handle, String fileId, WBDocInfoImpl context) {
        return Board.of(handle).fileInfo(fileId, context);
    }
}
