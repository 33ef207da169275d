/*
 * Plays a media URL in a centered SurfaceView with a MediaController on top, and keeps playback in
 * step with state pushed in through updatePlayerStatus (play flag, position in seconds, loop). The
 * player is created in the constructor. setMediaUrl starts asynchronous preparation, and
 * onPrepared then seeks to the last synced position and starts if play was requested. Local
 * actions from the controller (start, pause, seekTo) and a 3-second progress timer report the real
 * state to native code through onSyncPlayerStatus whenever a nonzero native handle is set. close
 * or detaching from the window releases the player, after which the methods that null-check it
 * return early or give defaults.
 */
package com.welvavia.rtc.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import video.pano.rtc.impl.PLogger;

public class PanoMediaPlayerView extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaController.MediaPlayerControl {
    private static final String TAG = "PanoMediaPlayerView";
    private static final Object handleLock = new Object();
    /**
     * Message codes handled by mHandler, which runs them on the thread whose looper it was bound
     * to.
     */
    private static final int SHOW_CONTROLLER = 1;
    private static final int HIDE_CONTROLLER = 2;
    private static final int UPDATE_PROGRESS = 3;
    /**
     * Drift tolerance in ms while playing. With the current position at 10000, a synced target of
     * 12500 causes no seek, while 13500 does.
     */
    private static int kDefaultPlayReseekInterval = 3000;
    private final MediaController mediaController;
    private final SurfaceView mSurfaceView;
    /**
     * Sent to native code with every status report.
     */
    private String mShapeId;
    /**
     * Zero turns off native status reporting; close and onDetachedFromWindow set it back to zero.
     */
    private long mNativeHandle;

    private String mMediaUrl;
    private MediaPlayer mPlayer;
    /**
     * Last target position in ms from updatePlayerStatus, applied again in onPrepared.
     */
    private int mSyncTS;
    /**
     * Requested play state; syncPlayerStatus overwrites it with the player's real state.
     */
    private boolean mIsPlay;
    private float mPlayTS;
    /**
     * Stays zero until onVideoSizeChanged, and updateSurfaceViewSize does nothing while either
     * dimension is zero.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Guards start and seek in updatePlayerStatus and controller display; stopPlay clears it, and
     * only onPrepared sets it.
     */
    private boolean mIsPrepared = false;

    /**
     * Adds a full-size surface child, anchors the controller to this view and lets it drive
     * playback through this class's MediaPlayerControl methods; the display is attached later in
     * surfaceCreated.
     */
    public PanoMediaPlayerView(Context context) {
        super(context);

        mSyncTS = 0;
        mMediaUrl = "";
        mIsPlay = false;
        mPlayTS = 0.0f;
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        lp.gravity = Gravity.CENTER;
        this.addView(mSurfaceView, lp);
        mediaController = new MediaController(context);
        mediaController.setAnchorView(this);
        mediaController.setMediaPlayer(this);
        initPlayer();
    }

    /**
     * Same setup as the one-argument constructor, except the attributes are also passed to the
     * SurfaceView.
     */
    public PanoMediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSyncTS = 0;
        mMediaUrl = "";
        mIsPlay = false;
        mPlayTS = 0.0f;

        mSurfaceView = new SurfaceView(context, attrs);
        mSurfaceView.getHolder().addCallback(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        lp.gravity = Gravity.CENTER;
        this.addView(mSurfaceView, lp);
        mediaController = new MediaController(context);
        mediaController.setAnchorView(this);
        mediaController.setMediaPlayer(this);
        initPlayer();
    }

    /**
     * Registers this view as every player listener; no display is set here.
     */
    private void initPlayer() {
        PLogger.i(TAG, "initPlayer");
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnSeekCompleteListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * 销毁View
     */
    public void close() {
        PLogger.i(TAG, "close");
        // Zeroing the handle first stops native reports. After release the player is null, so
        // later calls to null-checked methods do nothing.
        this.mNativeHandle = 0;
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void stopPlay() {
        PLogger.i(TAG, "stopPlay");

        // Cancels the pending progress tick so no report follows the stop.
        mHandler.removeMessages(UPDATE_PROGRESS);
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }

            // reset returns the player to the idle state, where setMediaUrl can set a new data
            // source; mSyncTS and the native handle are kept.
            mPlayer.reset();
            mIsPrepared = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The controller is hidden before the player is released. onAttachedToWindow does not
        // recreate the player, so the view cannot play again after reattaching.
        super.onDetachedFromWindow();
        mNativeHandle = 0;
        mediaController.hide();
        stopPlay();
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void setShapeId(String id) {
        mShapeId = id;
    }

    public String getShapeId() {
        return mShapeId;
    }

    public void setNativeHandle(long handle) {
        mNativeHandle = handle;
    }

    public void setMediaUrl(String url) {
        // Needs the player in the idle state (new, or after stopPlay); any exception, such as an
        // IllegalStateException, is caught and printed, and preparation finishes in onPrepared.
        mMediaUrl = url;

        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
            // The surface's aspect ratio is kept by resizing the SurfaceView in
            // updateSurfaceViewSize, not by this mode.
            mPlayer.setVideoScalingMode(mPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        PLogger.i(TAG, "surfaceChanged " + width + "," + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PLogger.i(TAG, "surfaceCreated");

        if (mPlayer != null) {
            // The player renders only once the surface exists, so the display is attached here
            // rather than in initPlayer.
            mPlayer.setDisplay(holder);
        }

        mSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches show the controller only after preparation; returning false lets the
                // event go on to other handlers.
                if (mediaController != null && mIsPrepared) {
                    mediaController.show();
                }
                return false;
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PLogger.i(TAG, "surfaceDestroyed");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        PLogger.i(TAG, "onPrepared");

        mediaController.setEnabled(true);
        mIsPrepared = true;
        // Shows the controller through the handler queue rather than directly.
        mHandler.sendEmptyMessage(SHOW_CONTROLLER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // SEEK_CLOSEST, available from API 26, lands on the exact frame; older versions seek
            // with the default mode. Example: updatePlayerStatus(true, 12.5f, false) before
            // preparation leaves mSyncTS at 12500 and mIsPlay true, so the player seeks to 12500
            // and starts.
            mPlayer.seekTo(mSyncTS, MediaPlayer.SEEK_CLOSEST);
        } else {
            mPlayer.seekTo(mSyncTS);
        }
        if (mIsPlay) {
            mPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        PLogger.i(TAG, "onCompletion");
        // A looping player keeps going; otherwise it is paused at the end and the controller is
        // shown for 5000 ms.
        if (!mPlayer.isLooping()) {
            mPlayer.pause();
        }
        if (mediaController != null) {
            mediaController.show(5000);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        PLogger.i(TAG, "onError " + what + "," + extra);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        PLogger.i(TAG, "onSeekComplete " + mp.getCurrentPosition() / 1000.0f);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        PLogger.i(TAG, "onVideoSizeChanged " + width + ", " + height);
        mVideoWidth = width;
        mVideoHeight = height;
        // The resize is posted to the view's UI thread queue.
        post(() -> {
            updateSurfaceViewSize();
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController != null && mIsPrepared) {
            mediaController.show();
        }
        return false;
    }

    /**
     * Called by the controller. It starts the progress loop and reports the new state right away.
     */
    @Override
    public void start() {
        PLogger.i(TAG, "start");

        if (mPlayer != null) {
            mPlayer.start();
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
            syncPlayerStatus(mPlayer.getCurrentPosition());
        }
    }

    @Override
    public void pause() {
        PLogger.i(TAG, "pause");
        if (mPlayer != null) {
            mPlayer.pause();
            // The progress loop ends on its own, because the handler reschedules only while the
            // player is playing.
            syncPlayerStatus(mPlayer.getCurrentPosition());
        }
    }

    @Override
    public int getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        PLogger.i(TAG, "seekTo");
        if (mPlayer != null) {
            mPlayer.seekTo(pos);
            // Reports the requested position at once, not in onSeekComplete. A seek while paused
            // with mIsPlay false is not reported, because syncPlayerStatus returns early.
            syncPlayerStatus(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Returning true here and in both seek checks keeps the pause and seek controls available.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * 更新播放状态
     *
     * @param play  是否播放
     * @param ts    当前位置（秒）
     * @param loop  是否循环
     */
    public void updatePlayerStatus(boolean play, float ts, boolean loop) {
        PLogger.i(TAG, "updatePlayerStatus " + play + ", ts:" + ts + ", " + loop);
        if (mPlayer == null) {
            return;
        }
        mIsPlay = play;
        // Before preparation the start is deferred; onPrepared starts the player from mIsPlay.
        if (!mPlayer.isPlaying() && mIsPlay && mIsPrepared) {
            mPlayer.start();
        }

        if (mPlayer.isPlaying() && !mIsPlay) {
            mPlayer.pause();
        }

        // Seconds are converted to ms and truncated: 1.2345 becomes 1234.
        mSyncTS = (int) (ts * 1000.0f);

        // While paused, every update seeks to the exact position. While playing, the player seeks
        // only when it has drifted beyond the tolerance.
        if (needSeekToTS(mSyncTS, play) && mIsPrepared) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mPlayer.seekTo(mSyncTS, MediaPlayer.SEEK_CLOSEST);
            } else {
                mPlayer.seekTo(mSyncTS);
            }
        }
        // Looping is applied after any seek, even before preparation.
        mPlayer.setLooping(loop);
    }

    public void updateSize(int width, int height) {
        // The size is recomputed from the current view size and the stored video size.
        updateSurfaceViewSize();
    }

    /**
     * Closed interval: with pos 10000 and ts 13000 the result is false, while ts 13001 gives true.
     * When paused it always returns true.
     */
    private boolean needSeekToTS(int ts, boolean play) {
        int pos = mPlayer.getCurrentPosition();
        if (play) {
            return !(pos >= ts - kDefaultPlayReseekInterval &&
                    pos <= ts + kDefaultPlayReseekInterval);
        } else {
            return true;
        }
    }

    private void syncPlayerStatus(int ts) {
        PLogger.i(TAG, "syncPlayerStatus " + ts + ',' + mPlayer.isPlaying());
        // Nothing is reported when the player is stopped and no play was requested. After a
        // controller pause (mIsPlay still true), one report with play false goes out and mIsPlay
        // becomes false.
        if (!mPlayer.isPlaying() && !mIsPlay) {
            return;
        }

        mIsPlay = mPlayer.isPlaying();

        if (mNativeHandle != 0) {
            // ms are converted to seconds for native code: 12500 becomes 12.5.
            onSyncPlayerStatus(mNativeHandle, mShapeId, mPlayer.isPlaying(), ts / 1000.0f, mPlayer.isLooping());
        }
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_CONTROLLER:
                    mediaController.show();
                    break;
                case HIDE_CONTROLLER:
                    mediaController.hide();
                    break;
                case UPDATE_PROGRESS:
                    if (mPlayer != null) {
                        updateTime();
                        if (mPlayer.isPlaying()) {
                            // Reschedules itself every 3000 ms only while the player is playing;
                            // stopPlay removes any pending tick.
                            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 3000);
                        }
                    }
                    break;
            }
        }
    };

    private void updateTime() {
        int time = mPlayer.getCurrentPosition();
        syncPlayerStatus(time);
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio, using integer math. With a
     * 1000x1000 view and 1920x1080 video, 1920000 > 1080000, so height becomes 1000*1080/1920 =
     * 562 and width stays 1000. Center gravity keeps the surface centered.
     */
    private void updateSurfaceViewSize() {
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (mVideoWidth * height > width * mVideoHeight) {
            height = width * mVideoHeight / mVideoWidth;
        } else {
            width = height * mVideoWidth / mVideoHeight;
        }
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            lp.width = width;
            lp.height = height;
        }
        mSurfaceView.setLayoutParams(lp);
    }

    /**
     * Receives the handle, shape id, play flag, position in seconds and loop flag.
     */
    public static native void onSyncPlayerStatus(long handle, String shapeId, boolean play, float ts, boolean loop);
}
