/*
 * Registers itself on its own surface holder in the constructor. mViewReady is set by
 * surfaceChanged and cleared by surfaceDestroyed, and it decides whether a size event reaches
 * callbacks as onViewReady or onViewSizeChanged. After a destroy, the next surface starts over
 * with onViewReady.
 */
package com.welvavia.rtc.api;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The surface a whiteboard or annotation draws on. Callbacks hear when the surface is ready, resized
 * and destroyed; touches go to the RTC touch listener unless the view passes them through.
 */
public class RtcWbView extends SurfaceView implements SurfaceHolder.Callback {
    public interface Callback {
        void onViewReady(int width, int height);
        void onViewSizeChanged(int width, int height);
        void onViewDestroyed();
    }

    /**
     * Copy-on-write, so a callback may add or remove callbacks during a notification without
     * disturbing the loop.
     */
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private boolean mViewReady;
    private boolean mPassThrough;
    private OnTouchListener mRtcTouchListener;

    public RtcWbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void addCallback(Callback callback) {
        // Null and duplicate callbacks are ignored, so each one hears an event at most once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public boolean isViewReady() {
        return mViewReady;
    }

    /** A transparent view lets what lies below it show through. */
    public void setTransparent(boolean transparent) {
        // setZOrderMediaOverlay only takes effect before the view is attached to a window, so call
        // this before then.
        setZOrderMediaOverlay(transparent);
        getHolder().setFormat(transparent ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE);
    }

    public void setPassThrough(boolean passThrough) {
        mPassThrough = passThrough;
    }

    public void setRtcTouchListener(OnTouchListener listener) {
        mRtcTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPassThrough || mRtcTouchListener == null) {
            // Returning false leaves the touch unhandled, so it passes on to the parent.
            return false;
        }
        return mRtcTouchListener.onTouch(this, event);
    }

    /**
     * Readiness waits for surfaceChanged, the first call that carries the size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The old state picks the event. The flag is set before the loop, so callbacks that query
        // isViewReady already see true.
        boolean ready = mViewReady;
        mViewReady = true;
        for (Callback callback : mCallbacks) {
            if (ready) {
                callback.onViewSizeChanged(width, height);
            } else {
                callback.onViewReady(width, height);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mViewReady = false;
        for (Callback callback : mCallbacks) {
            callback.onViewDestroyed();
        }
    }
}
