/*
 * Feeds each touch event to a scale detector and then a gesture detector. It reports raw begin,
 * end and cancel itself, and the detectors' listeners map taps, long presses and scrolls onto
 * Callback. mLongPressed links the two paths. A long press switches the rest of that touch from
 * move to drag until the next ACTION_DOWN clears it.
 */
package video.pano.rtc.impl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into gestures: a tap, a double tap, a long press (right click), one-finger
 * moves (drags after a long press), two-finger scrolls and pinches. Distances are previous minus
 * current position.
 */
public class GestureHandler {
    public interface Callback {
        default void onBegin(float x, float y) {}
        default void onClicked(float x, float y) {}
        default void onRightClicked(float x, float y) {}
        default void onDoubleClicked(float x, float y) {}
        default void onMove(float x, float y, float distanceX, float distanceY, float velocityX, float velocityY) {}
        default void onDrag(float x, float y, float distanceX, float distanceY, float velocityX, float velocityY) {}
        default void onScroll(float x, float y, float distanceX, float distanceY, float velocityX, float velocityY) {}
        default void onScale(float scaleFactor, float focusX, float focusY, float spanX, float spanY) {}
        default void onEnd(float x, float y) {}
        default void onCancel() {}
    }

    private final Callback mCallback;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Lasts only for one touch sequence, because handleEvent resets it on each ACTION_DOWN.
     */
    private boolean mLongPressed;

    public GestureHandler(Context context, Callback callback) {
        mCallback = callback;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap timeout, so a double tap produces
                // onDoubleClicked without an onClicked.
                mCallback.onClicked(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mCallback.onDoubleClicked(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mLongPressed = true;
                mCallback.onRightClicked(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Two or more fingers give a scroll; with one finger a long press earlier in the
                // touch decides between drag and move. A finger moving from x=100 to x=90 reports
                // distanceX=10. Velocities are always passed as 0.
                if (e2.getPointerCount() > 1) {
                    mCallback.onScroll(e2.getX(), e2.getY(), distanceX, distanceY, 0, 0);
                } else if (mLongPressed) {
                    mCallback.onDrag(e2.getX(), e2.getY(), distanceX, distanceY, 0, 0);
                } else {
                    mCallback.onMove(e2.getX(), e2.getY(), distanceX, distanceY, 0, 0);
                }
                return true;
            }
        });
        // During a two-finger gesture both onScale and the two-finger onScroll can fire for the
        // same events.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The scale factor is relative to the previous scale event, not to the start of
                // the pinch.
                mCallback.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY(), d.getCurrentSpanX(), d.getCurrentSpanY());
                return true;
            }
        });
    }

    public boolean handleEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared before the detectors see the event, so a long press from the previous
                // touch cannot turn this one into a drag.
                mLongPressed = false;
                mCallback.onBegin(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mCallback.onEnd(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                mCallback.onCancel();
                break;
            default:
                break;
        }
        // Both detectors see every event, the scale detector first. Pointer down and up events
        // reach only the detectors.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consumes the event so the view keeps receiving the rest of the sequence.
        return true;
    }
}
