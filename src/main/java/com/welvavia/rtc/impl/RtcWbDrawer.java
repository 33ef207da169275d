/*
 * Turns touch gestures on an RtcWbView into native drawing actions for one board id, and opens
 * text dialogs for entering or editing text. start installs a touch listener that feeds a
 * GestureHandler. Its callbacks forward each gesture step to a native WBAction call, or switch to
 * a text dialog when the text tool is active or existing text is double-clicked, skipping native
 * steps for the rest of that gesture. The dialog's dismiss listener commits the text through
 * native draw or edit calls. stop closes any open text UI and removes the listener.
 */
package com.welvavia.rtc.impl;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcWbView;

import video.pano.rtc.impl.GestureHandler;
import video.pano.rtc.impl.GlobalRef;
import video.pano.rtc.impl.whiteboard.WBTextDialog;
import video.pano.rtc.impl.whiteboard.WBTextFormat;
import video.pano.rtc.impl.whiteboard.WBTextObject;
import video.pano.rtc.impl.whiteboard.WBTextPopup;

class RtcWbDrawer {
    private final String mWbId;
    private RtcWbView mWbView;
    /**
     * Set when the current gesture has turned into text input or editing, so later steps of that
     * gesture make no native action calls; cleared again at each onBegin.
     */
    private boolean mSkipAction = false;
    /**
     * True until start runs and again after stop; while it is true, every text method returns
     * before showing anything.
     */
    private boolean mCancelText = true;

    /**
     * One popup and one dialog are tracked at a time; each reference is set back to null in its
     * own dismiss listener after the text is committed.
     */
    private WBTextPopup mTextPopup;
    private WBTextDialog mTextDialog;

    private final long mNativeHandle;
    private final Callback mCallback;

    private static final String TAG = "[pano]";

    /**
     * The native handle and board id are fixed for the drawer's lifetime and passed to every
     * native call.
     */
    RtcWbDrawer(long nativeHandle, String wbId, Callback callback) {
        mNativeHandle = nativeHandle;
        mWbId = wbId;
        mCallback = callback;
    }

    void start(Context context, RtcWbView wbView) {
        Log.i(TAG, "RtcWbDrawer start");
        GestureHandler gestureHandler = new GestureHandler(GlobalRef.applicationContext, new GestureHandler.Callback() {
            @Override
            public void onBegin(float x, float y) {
                // Each gesture starts with the skip flag cleared and onActionBegin reported,
                // before the tool is checked.
                mSkipAction = false;
                mCallback.onActionBegin();

                // When the native tool type equals the Text tool value, the touch point, truncated
                // to int, opens a text dialog, and the later steps of this gesture skip native
                // calls.
                if (WBGetToolboxType(mNativeHandle, mWbId) == Constants.WBToolType.Text.getValue()) {
                    mSkipAction = true;
                    doTextInput_d((int) x, (int) y);
                } else {
                    WBActionBegin(getNativeHandle(), mWbId, x, y);
                }
            }

            @Override
            public void onClicked(float x, float y) {
                // Click, right-click, end and cancel report onActionEnd even when native calls are
                // skipped, so the onActionBegin from onBegin gets a matching end.
                if (!mSkipAction) {
                    WBActionClicked(getNativeHandle(), mWbId, x, y);
                }
                mCallback.onActionEnd();
            }

            @Override
            public void onRightClicked(float x, float y) {
                if (!mSkipAction) {
                    WBActionRClicked(getNativeHandle(), mWbId, x, y);
                }
                mCallback.onActionEnd();
            }

            @Override
            public void onDoubleClicked(float x, float y) {
                if (!mSkipAction) {
                    WBTextObject textObject = new WBTextObject();
                    // An OK result from native detection means text was found under the point and
                    // textObject was filled, so that text is opened for editing instead of a
                    // native double-click.
                    if (WBDetectSelectText(mNativeHandle, mWbId, x, y, textObject) == Constants.QResult.OK.getValue()) {
                        mSkipAction = true;
                        doTextEdit_d(textObject);
                        // Returning here skips onActionEnd; the edit dialog's dismiss listener
                        // reports it once the edit is committed.
                        return;
                    }
                    WBActionDClicked(getNativeHandle(), mWbId, x, y);
                }
                mCallback.onActionEnd();
            }

            @Override
            public void onMove(float x, float y, float distanceX, float distanceY, float velocityX, float velocityY) {
                if (!mSkipAction) {
                    // Move deltas are passed negated, while drag and scroll pass theirs unchanged;
                    // none of the three forwards velocities.
                    WBActionMove(getNativeHandle(), mWbId, x, y, -distanceX, -distanceY);
                }
            }

            @Override
            public void onDrag(float x, float y, float distanceX, float distanceY, float velocityX, float velocityY) {
                if (!mSkipAction) {
                    WBActionDrag(getNativeHandle(), mWbId, x, y, distanceX, distanceY);
                }
            }

            @Override
            public void onScroll(float x, float y, float distanceX, float distanceY, float velocityX, float velocityY) {
                if (!mSkipAction) {
                    WBActionScroll(getNativeHandle(), mWbId, x, y, distanceX, distanceY);
                }
            }

            @Override
            public void onScale(float scale, float x, float y, float spanX, float spanY) {
                if (!mSkipAction) {
                    // Only the scale factor and focus point go to native code; spanX and spanY are
                    // dropped, and no onActionEnd is reported here.
                    WBActionScale(getNativeHandle(), mWbId, x, y, scale);
                }
            }

            @Override
            public void onEnd(float x, float y) {
                if (!mSkipAction) {
                    WBActionEnd(getNativeHandle(), mWbId, x, y);
                }
                mCallback.onActionEnd();
            }

            @Override
            public void onCancel() {
                if (!mSkipAction) {
                    WBActionCancel(getNativeHandle(), mWbId);
                }
                mCallback.onActionEnd();
            }
        });
        // The touch listener returns whatever the gesture handler returns for the event.
        wbView.setRtcTouchListener((view, event) -> gestureHandler.handleEvent(event));

        mWbView = wbView;
        // Text input becomes possible only after the listener and the view are in place.
        mCancelText = false;
    }

    /**
     * Popup variant of text input. It reads the current text format from native code into a new
     * text object and shows it in a popup anchored to the view, offset by x and y.
     */
    private void doTextInput_p(int x, int y) {
        if (mWbView == null) {
            return;
        }
        if (mCancelText) {
            return;
        }
        // A tap while the popup is showing only dismisses it, which runs its commit, and opens no
        // new popup.
        if (mTextPopup != null && mTextPopup.isShowing()) {
            mTextPopup.dismiss();
            return;
        }
        WBTextObject textObject = new WBTextObject();
        WBGetTextFormat(mNativeHandle, mWbId, textObject.format);
        mTextPopup = new WBTextPopup(GlobalRef.applicationContext, x, y, textObject);
        mTextPopup.setOnDismissListener(() -> {
            if (mTextPopup == null || mWbView == null) {
                return;
            }
            int[] location = new int[2];
            mWbView.getLocationOnScreen(location);

            WBTextObject newTextObject = mTextPopup.getTextObject();
            // The popup's text position is shifted by the view's screen location before drawing.
            // onActionBegin and onActionEnd wrap the single native draw call.
            newTextObject.x -= location[0];
            newTextObject.y -= location[1];

            mCallback.onActionBegin();
            WBDrawText(mNativeHandle, mWbId, newTextObject);
            mCallback.onActionEnd();

            mTextPopup = null;
        });
        mTextPopup.update();
        mTextPopup.showAsDropDown(mWbView, x, y, Gravity.START | Gravity.TOP);
    }

    /**
     * Popup variant for editing an existing text object. The popup opens at the object's own
     * coordinates truncated to int, and dismissal calls the native edit, reporting only
     * onActionEnd.
     */
    void doTextEdit_p(WBTextObject textObject) {
        if (mWbView == null) {
            return;
        }
        if (mCancelText) {
            return;
        }
        if (mTextPopup != null && mTextPopup.isShowing()) {
            mTextPopup.dismiss();
            return;
        }
        int x = (int) textObject.x;
        int y = (int) textObject.y;

        mTextPopup = new WBTextPopup(GlobalRef.applicationContext, x, y, textObject);
        mTextPopup.setOnDismissListener(() -> {
            if (mTextPopup == null || mWbView == null) {
                return;
            }
            int[] location = new int[2];
            mWbView.getLocationOnScreen(location);

            WBTextObject newTextObject = mTextPopup.getTextObject();
            newTextObject.x -= location[0];
            newTextObject.y -= location[1];

            WBEditText(mNativeHandle, mWbId, newTextObject);
            mCallback.onActionEnd();

            mTextPopup = null;
        });
        mTextPopup.update();
        mTextPopup.showAsDropDown(mWbView, x, y, Gravity.START | Gravity.TOP);
    }

    /**
     * Dialog variant used by the text tool. The view-relative touch point becomes a screen
     * position for the dialog, and dismissal converts it back and draws the text.
     */
    private void doTextInput_d(int x, int y) {
        if (mWbView == null) {
            return;
        }
        if (mCancelText) {
            return;
        }
        if (mTextDialog != null && mTextDialog.isShowing()) {
            mTextDialog.dismiss();
            return;
        }
        WBTextObject textObject = new WBTextObject();
        WBGetTextFormat(mNativeHandle, mWbId, textObject.format);

        int[] location = new int[2];
        mWbView.getLocationOnScreen(location);

        // Screen position is the point plus the view's screen location, clamped at 0. For a view
        // at (0, 120), a touch at (50, 30) places the dialog at (50, 150), while a touch at (-10,
        // -200) gives (0, 0).
        int posY = y + location[1];
        if (posY < 0) posY = 0;
        int posX = x + location[0];
        if (posX < 0) posX = 0;
        mTextDialog = new WBTextDialog(mWbView.getContext(), posX, posY, textObject);
        mTextDialog.setOnDismissListener(dialogInterface -> {
            if (mTextDialog == null || mWbView == null) {
                return;
            }
            // The view's location is read again at dismissal. A returned position of (50, 150),
            // with the view still at (0, 120), is drawn at (50, 30) in view coordinates.
            int[] location1 = new int[2];
            mWbView.getLocationOnScreen(location1);

            WBTextObject newTextObject = mTextDialog.getTextObject();
            newTextObject.x -= location1[0];
            newTextObject.y -= location1[1];

            mCallback.onActionBegin();
            WBDrawText(mNativeHandle, mWbId, newTextObject);
            mCallback.onActionEnd();

            mTextDialog = null;
        });
        mTextDialog.show();
    }

    /**
     * Dialog variant for editing text found by a double-click. The object's coordinates are
     * treated as view-relative and converted to screen space the same way as a touch point.
     */
    private void doTextEdit_d(WBTextObject textObject) {
        if (mWbView == null) {
            return;
        }
        if (mCancelText) {
            return;
        }
        if (mTextDialog != null && mTextDialog.isShowing()) {
            mTextDialog.dismiss();
            return;
        }
        int x = (int) textObject.x;
        int y = (int) textObject.y;

        int[] location = new int[2];
        mWbView.getLocationOnScreen(location);

        int posY = y + location[1];
        if (posY < 0) posY = 0;
        int posX = x + location[0];
        if (posX < 0) posX = 0;
        mTextDialog = new WBTextDialog(mWbView.getContext(), posX, posY, textObject);
        mTextDialog.setOnDismissListener(dialogInterface -> {
            if (mTextDialog == null || mWbView == null) {
                return;
            }
            int[] location1 = new int[2];
            mWbView.getLocationOnScreen(location1);

            WBTextObject newTextObject = mTextDialog.getTextObject();
            newTextObject.x -= location1[0];
            newTextObject.y -= location1[1];

            // Only onActionEnd is reported, because the double-click gesture already reported
            // onActionBegin and returned without ending.
            WBEditText(mNativeHandle, mWbId, newTextObject);
            mCallback.onActionEnd();

            mTextDialog = null;
        });
        mTextDialog.show();
    }

    /**
     * Marks text input as cancelled first so no new popup or dialog can open. It then dismisses
     * any open one and detaches the touch listener from the view.
     */
    void stop() {
        Log.i(TAG, "RtcWbDrawer stop");
        mCancelText = true;
        // Each step sits in its own try, so an exception in one dismissal does not stop the
        // remaining cleanup.
        try {
            if (mTextPopup != null && mTextPopup.isShowing()) {
                mTextPopup.dismiss();
            }
        } catch (Exception ignore) {
        }
        try {
            if (mTextDialog != null && mTextDialog.isShowing()) {
                mTextDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
        try {
            if (mWbView != null) {
                mWbView.setRtcTouchListener(null);
                // With the view cleared, later text calls and dismiss listeners that run
                // afterwards return early.
                mWbView = null;
            }
        } catch (Exception ignore) {
        }
    }

    private long getNativeHandle() {
        return mNativeHandle;
    }

    /**
     * Native gesture entry points, each taking the engine handle and board id; their int results
     * are not used by this class.
     */
    private native int WBActionBegin(long nativeHandle, String wbId, float x, float y);

    private native int WBActionEnd(long nativeHandle, String wbId, float x, float y);

    private native int WBActionClicked(long nativeHandle, String wbId, float x, float y);

    private native int WBActionRClicked(long nativeHandle, String wbId, float x, float y);

    private native int WBActionDClicked(long nativeHandle, String wbId, float x, float y);

    private native int WBActionMove(long nativeHandle, String wbId, float x, float y, float deltaX, float deltaY);

    private native int WBActionDrag(long nativeHandle, String wbId, float x, float y, float deltaX, float deltaY);

    private native int WBActionScroll(long nativeHandle, String wbId, float x, float y, float deltaX, float deltaY);

    private native int WBActionScale(long nativeHandle, String wbId, float x, float y, float zoom);

    private native int WBActionCancel(long nativeHandle, String wbId);

    /**
     * Fills the given format object from the board's current text settings; it is used to seed new
     * text.
     */
    private native int WBGetTextFormat(long nativeHandle, String wbId, WBTextFormat textFormat);

    private native int WBDrawText(long nativeHandle, String wbId, WBTextObject textObject);

    private native int WBGetToolboxType(long nativeHandle, String wbId);

    private native int WBEditText(long nativeHandle, String wbId, WBTextObject newTextObject);

    private native int WBDetectSelectText(long nativeHandle, String wbId, float x, float y, WBTextObject pTextObj);

    /**
     * Receives begin and end notices around gestures and text commits.
     */
    public interface Callback {
        void onActionBegin();

        void onActionEnd();
    }
}
