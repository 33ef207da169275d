/*
 * Plays one media item with ExoPlayer inside a frame that holds a centered video surface and a
 * control bar. It keeps play state in step with a remote state: updatePlayerStatus applies the
 * remote play flag, position and loop setting. Player callbacks and a periodic progress timer send
 * the local state back through onSyncPlayerStatus whenever the native handle is non-zero. The
 * constructor builds the player, setMediaUrl prepares it and setNativeHandle enables reporting;
 * close or detaching from the window clears the handle and releases the player.
 */
package com.welvavia.rtc.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.video.VideoListener;

import video.pano.rtc.impl.PLogger;

/**
 * Serves as its own surface, video and player listener; these are registered in the constructor
 * and in initPlayer.
 */
public class PanoExoPlayerView extends FrameLayout implements SurfaceHolder.Callback, VideoListener, Player.EventListener {

    private static final String TAG = "PanoExoPlayerView";

    private final SurfaceView mSurfaceView;
    private final PlayerControlView mController;

    private String mShapeId;
    private SimpleExoPlayer mPlayer;
    /**
     * Last reported video size in pixels. A value of 0 means the size is not yet known, and the
     * surface keeps its full-frame size until both values are set.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private static final int SHOW_CONTROLLER = 1;
    private static final int HIDE_CONTROLLER = 2;
    private static final int UPDATE_PROGRESS = 3;
    /**
     * Tolerance in milliseconds between the local position and the remote timestamp before a
     * playing video is seeked again.
     */
    private static final int kDefaultPlayReseekInterval = 3000;

    /**
     * The remote timestamp in milliseconds, as converted by the last updatePlayerStatus call.
     */
    private int mSyncTS = 0;
    /**
     * A value of 0 turns off native reporting; close and detach both clear it.
     */
    private long mNativeHandle;

    /**
     * Bound to the looper of the thread that builds the view. UPDATE_PROGRESS reschedules itself
     * every 3000 ms while playWhenReady stays true, so a single message becomes a periodic status
     * report that runs until playback pauses or stopPlay removes it.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    if (mPlayer != null) {
                        updateTime();
                        if (mPlayer.getPlayWhenReady()) {
                            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 3000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private String mMediaUrl = "";

    public PanoExoPlayerView(Context context) {
        super(context);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);

        LayoutParams surfaceParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Centering matters once updateSurfaceViewSize shrinks the surface below the frame size:
        // the spare space is split evenly on both sides.
        surfaceParams.gravity = Gravity.CENTER;
        addView(mSurfaceView, surfaceParams);

        mController = new PlayerControlView(context);
        addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initPlayer(context);
    }

    public PanoExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context, attrs);
        mSurfaceView.getHolder().addCallback(this);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(mSurfaceView, layoutParams);

        mController = new PlayerControlView(context);
        addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initPlayer(context);
    }

    private void initPlayer(Context context) {
        PLogger.i(TAG, "initPlayer " + this);

        mPlayer = new SimpleExoPlayer.Builder(context).build();
        mPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        // The control bar drives this same player, and this view receives both player events and
        // video-size events.
        mController.setPlayer(mPlayer);
        mPlayer.addListener(this);
        mPlayer.addVideoListener(this);
    }

    public void close() {
        PLogger.i(TAG, "close");
        // The handle is cleared first, so any later status report skips the native call.
        mNativeHandle = 0;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // Setting the field to null makes updatePlayerStatus return early and lets
            // onDetachedFromWindow skip a second release.
            mPlayer = null;
        }
    }

    public void stopPlay() {
        PLogger.i(TAG, "stopPlay");
        // Removing the pending progress messages ends the periodic report loop.
        mHandler.removeMessages(UPDATE_PROGRESS);
        if ( mPlayer != null && mPlayer.getPlayWhenReady() )
            mPlayer.stop();
    }
    // SurfaceHolder.Callback start
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        PLogger.i(TAG, "surfaceChanged " + width + "," + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PLogger.i(TAG, "surfaceCreated");
        if (mPlayer != null) {
            // Hands the surface view to the player each time a surface is created.
            mPlayer.setVideoSurfaceView(mSurfaceView);
        }

        mSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                PLogger.i(TAG, "onTouch");
                if (mController != null) {
                    mController.show();
                }
                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PLogger.i(TAG, "surfaceDestroyed");
    }
    // SurfaceHolder.Callback end

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching mirrors close: the handle is cleared, progress reports stop, and the player is
        // released if it still exists.
        mNativeHandle = 0;
        stopPlay();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        PLogger.i(TAG, "onTimelineChanged " + reason);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        PLogger.i(TAG, "onPlayWhenReadyChanged " + playWhenReady + "," + reason);
        if (playWhenReady) {
            // Starting playback kicks off the periodic progress report loop.
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        }
        // Reports the new state at once. A pause from the control bar is reported because mIsPlay
        // is still true, while a pause requested through updatePlayerStatus has already set
        // mIsPlay to false and sends nothing.
        syncPlayerStatus(mPlayer.getCurrentPosition());
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        PLogger.i(TAG, "onPlaybackStateChanged " + playbackState);
        if (Player.STATE_READY == playbackState) {
            boolean isPlaying = mPlayer.getPlayWhenReady();
            // If local and remote play state differ, the player takes the remote state.
            if (isPlaying != mIsPlay) {
                PLogger.i(TAG, "onPlayerStateChanged set Play");
                mPlayer.setPlayWhenReady(mIsPlay);
            }
        }

        if (Player.STATE_ENDED == playbackState) {
            // When playback ends, it is switched off and the final position is reported.
            mPlayer.setPlayWhenReady(false);
            syncPlayerStatus(mPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        PLogger.i(TAG, "onRepeatModeChanged " + repeatMode);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        PLogger.i(TAG, "onPlayerError ");
        error.printStackTrace();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        PLogger.i(TAG, "onPositionDiscontinuity " + reason);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        PLogger.i(TAG, "onVideoSizeChanged " + width + "," + height);
        mVideoWidth = width;
        mVideoHeight = height;
        // Stores the size, then posts the refit so that it runs on this view's thread.
        post(() -> updateSurfaceViewSize());
    }

    @Override
    public void onRenderedFirstFrame() {
        PLogger.i(TAG, "onRenderedFirstFrame");
    }

    public void setShapeId(final String shapeId) {
        this.mShapeId = shapeId;
    }

    public String getShapeId() {
        return this.mShapeId;
    }

    public void setNativeHandle(long nativeHandle) {
        this.mNativeHandle = nativeHandle;
    }

    public void setMediaUrl(final String url) {
        this.mMediaUrl = url;
        MediaItem mediaItem = MediaItem.fromUri(this.mMediaUrl);
        // Expects the player to still exist, so this must come before close or detach. The item is
        // prepared right away, but playback starts only once play is requested.
        mPlayer.setMediaItem(mediaItem);
        mPlayer.prepare();
    }

    private void updateTime() {
        syncPlayerStatus(mPlayer.getCurrentPosition());
    }

    /**
     * The play state requested remotely; syncPlayerStatus overwrites it with the player's own flag
     * when it reports.
     */
    private boolean mIsPlay = false;

    /**
     * Implemented in native code; it receives the position in seconds and a loop flag derived from
     * the repeat mode.
     */
    public static native void onSyncPlayerStatus(long nativeHandle, final String shapeId, final boolean isPlaying, final float currentSeconds, final boolean isLooping);

    public void updatePlayerStatus(final boolean isPlay, final float currentTimeSeconds, final boolean loop) {
        PLogger.i(TAG, "updatePlayerStatus " + isPlay + ", ts:" + currentTimeSeconds + ", " + loop);
        if (mPlayer == null) {
            return;
        }

        // The remote flag is stored first, so syncPlayerStatus and the ready handler compare
        // against the new target.
        this.mIsPlay = isPlay;
        if (!mPlayer.getPlayWhenReady() && this.mIsPlay) {
            mPlayer.setPlayWhenReady(true);
            PLogger.i(TAG, "updatePlayerStatus start play");
        }

        if (mPlayer.getPlayWhenReady() && !this.mIsPlay) {
            mPlayer.setPlayWhenReady(false);
            PLogger.i(TAG, "updatePlayerStatus stop play");
        }

        // Seconds become milliseconds, so 12.5 s gives 12500.
        mSyncTS = (int) (currentTimeSeconds * 1000);
        if (needSeekToTS(mSyncTS, isPlay)) {
            mPlayer.seekTo(mSyncTS);
        }

        // Looping maps to repeating the single item.
        int repeatMode = loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF;
        mPlayer.setRepeatMode(repeatMode);
    }

    public void updateSize() {
        updateSurfaceViewSize();
    }

    /**
     * While playing, it seeks only when the drift exceeds 3000 ms either way: for ts 10000, a
     * position of 12500 stays and 13500 triggers a seek. While paused it always seeks, so a paused
     * video lands on the exact remote time.
     */
    private boolean needSeekToTS(int ts, boolean isPlay) {
        long position = mPlayer.getCurrentPosition();
        if (isPlay) {
            return (position < ts - kDefaultPlayReseekInterval) || (position > ts + kDefaultPlayReseekInterval);
        } else {
            return true;
        }
    }

    private void syncPlayerStatus(long currentPosition) {
        // Reports only when the player is playing now or was marked playing before, so a pause is
        // sent once and later paused updates send nothing; mIsPlay then takes the player's flag.
        if (mPlayer.getPlayWhenReady() || mIsPlay) {
            mIsPlay = mPlayer.getPlayWhenReady();
            if (mNativeHandle != 0) {
                // The position goes out in seconds, so 12500 ms becomes 12.5.
                onSyncPlayerStatus(mNativeHandle, mShapeId, mIsPlay, currentPosition / 1000.0f, mPlayer.getRepeatMode() == Player.REPEAT_MODE_ONE);
            }
        }
    }

    private void updateSurfaceViewSize() {
        // Skips until the video size is known, which also avoids dividing by zero.
        if (mVideoWidth == 0 || mVideoHeight == 0) return;
        int maxWidth = getWidth();
        int maxHeight = getHeight();
        int validWidth = maxWidth;
        int validHeight = maxHeight;
        // Compares aspect ratios by cross-multiplying. A 1920x1080 video in a 1000x1000 frame is
        // wider, so the width stays 1000 and the height becomes 1080*1000/1920 = 562; otherwise
        // the height is kept and the width is scaled.
        if (mVideoWidth * maxHeight > maxWidth * mVideoHeight) {
            validHeight = (mVideoHeight * maxWidth) / mVideoWidth;
        } else {
            validWidth = (mVideoWidth * maxHeight) / mVideoHeight;
        }

        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        // Only FrameLayout params are resized; params of any other type are reapplied unchanged.
        if (params instanceof LayoutParams) {
            params.width = validWidth;
            params.height = validHeight;
        }
        mSurfaceView.setLayoutParams(params);
    }
}
