/*
 * Hosts one course page: a whiteboard view that fills the frame, plus web pages keyed by page id
 * and video players keyed by shape id, all stacked as children of this frame. Most public calls
 * post their work to the view's message queue, so they may come from any thread and run later in
 * call order. Scaling, moving and snapshots run at once on the caller's thread. Each lookup scans
 * the children for the first view of the right type with a matching id, so a null, empty or
 * unknown id makes the call do nothing.
 */
package com.welvavia.rtc.api;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import video.pano.rtc.impl.PLogger;

public class PanoCoursePageView extends FrameLayout {
    private static final String TAG = "PanoCoursePageView";

    /**
     * Created and added in the constructor, so pages inserted later at index 0 end up below it.
     */
    private final RtcWbView mRtcWbView;

    public PanoCoursePageView(Context context) {
        this(context, null);
    }

    public PanoCoursePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing the same attrs lets the whiteboard read the XML attributes given to this frame.
        mRtcWbView = new RtcWbView(context, attrs);
        addView(mRtcWbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RtcWbView getAttachRtcWbView() {
        return mRtcWbView;
    }

    public void open(final String pageId, final long nativeHandle, final String url) {
        // Nothing checks for an existing page with this id, so opening the same id twice adds a
        // second view. Lookups then find the newest one, because it sits at the lower index.
        post(() -> {
            PanoWebView webView = new PanoWebView(getContext());
            webView.setPageId(pageId);
            // Index 0 places the new page beneath every existing child, so the whiteboard and any
            // players draw over it.
            addView(webView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            webView.loadUrl(url);
            webView.setNativeHandle(nativeHandle);

            PLogger.i(TAG, "open " + pageId);
        });
    }

    public void hide(final String pageId) {
        post(() -> {
            PanoWebView webView = getWebViewById(pageId);
            if (webView != null) {
                webView.setVisibility(GONE);
                PLogger.i(TAG, "hide " + pageId);
            }
        });
    }

    public void show(final String pageId) {
        post(() -> {
            PanoWebView webView = getWebViewById(pageId);
            if (webView != null) {
                // Removing the page and adding it back at index 0 moves it to the bottom of the
                // stack, below the whiteboard and every other page.
                removeView(webView);
                addView(webView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                webView.setVisibility(VISIBLE);
                PLogger.i(TAG, "show " + pageId);
            }
        });
    }

    public void close(final String pageId) {
        post(() -> {
            PanoWebView webView = getWebViewById(pageId);
            if (webView != null) {
                // The page's own close runs before removal, while the page is still a child of
                // this frame.
                webView.close();
                removeView(webView);
                PLogger.i(TAG, "close " + pageId);
            }
        });
    }

    public void resize(final int width, final int height) {
        post(() -> {
            // Replaces the size this frame asks of its parent with the given values, then
            // reapplies the params so that a new layout pass follows.
            final ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        });
    }

    public void evaluateJavaScript(final String pageId, final String jsContent) {
        post(() -> {
            PanoWebView webView = getWebViewById(pageId);
            if (webView != null) {
                // A null callback discards any value that the script returns.
                webView.evaluateJavascript(jsContent, null);
            }
        });
    }

    /**
     * This is not posted: it runs directly on the caller's thread, so callers must already be on
     * the thread that owns this view.
     */
    public void scaleAtPoint(final String pageId, float scale, float x, float y) {
        PanoWebView webView = getWebViewById(pageId);
        if (webView != null) {
            webView.scaleAtPoint(scale, x, y);
        }
    }

    public void move(final String pageId, float offsetX, float offsetY) {
        PanoWebView webView = getWebViewById(pageId);
        if (webView != null) {
            // Offsets are negated before they are passed on, so an offset of (20, -5) becomes a
            // move of (-20, 5).
            webView.move(-offsetX, -offsetY);
        }
    }

    public void snapShot(final String pageId, final String snapshotDir, boolean takeBackground, int scaleWidth, int scaleHeight) {
        PanoWebView webView = getWebViewById(pageId);
        if (webView != null) {
            // The path is built as dir/whiteboard_snapshot_pageId.jpg; for page p1 in dir /cache
            // this gives /cache/whiteboard_snapshot_p1.jpg.
            webView.snapshot(snapshotDir + File.separator + "whiteboard_snapshot_" + pageId + ".jpg", takeBackground, scaleWidth, scaleHeight);
        }
    }

    public void openMedia(final String shapeId, final long nativeHandle, final String url) {
        post(() -> {
            PanoExoPlayerView mediaPlayerView = new PanoExoPlayerView(getContext());
            mediaPlayerView.setShapeId(shapeId);
            mediaPlayerView.setBackgroundColor(Color.BLACK);

            // MATCH_PARENT is -1, and an index of -1 appends the player after all children, so it
            // draws above the whiteboard and every page.
            addView(mediaPlayerView, LayoutParams.MATCH_PARENT, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mediaPlayerView.setMediaUrl(url);
            // Until this handle is set, status reports from the player are skipped because its
            // handle is still 0.
            mediaPlayerView.setNativeHandle(nativeHandle);

            PLogger.i(TAG, "openMedia " + shapeId);
        });
    }

    public void hideMedia(final String shapeId) {
        post(() -> {
            PanoExoPlayerView mediaPlayerView = getMediaPlayerViewById(shapeId);
            if (mediaPlayerView != null) {
                mediaPlayerView.setVisibility(GONE);
                PLogger.i(TAG, "hideMedia " + shapeId);
            }
        });
    }

    public void showMedia(final String shapeId) {
        post(() -> {
            PanoExoPlayerView mediaPlayerView = getMediaPlayerViewById(shapeId);
            if (mediaPlayerView != null) {
                removeView(mediaPlayerView);
                // Adding the player back with index -1 moves it to the end of the child list, on
                // top of every other view.
                addView(mediaPlayerView, LayoutParams.MATCH_PARENT, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                mediaPlayerView.setVisibility(VISIBLE);
                PLogger.i(TAG, "showMedia " + shapeId);
            }
        });
    }

    public void closeMedia(final String shapeId) {
        PLogger.i(TAG, "closeMedia " + shapeId);
        post(() -> {
            PanoExoPlayerView mediaPlayerView = getMediaPlayerViewById(shapeId);
            if (mediaPlayerView != null) {
                // Close clears the player's handle and releases it before removal, so its detach
                // handling finds no player left to release.
                mediaPlayerView.close();
                removeView(mediaPlayerView);
                PLogger.i(TAG, "closeMedia " + shapeId);
            }
        });
    }

    public void stopMedia(final String shapeId) {
        PLogger.i(TAG, "stopMedia " + shapeId);
        post(() -> {
            PanoExoPlayerView mediaPlayerView = getMediaPlayerViewById(shapeId);
            if (mediaPlayerView != null) {
                // Only playback halts; the view stays in the frame and can still receive later
                // updates.
                mediaPlayerView.stopPlay();
                PLogger.i(TAG, "stopMedia " + shapeId);
            }
        });
    }

    public void updateMediaRgn(final String shapeId, final float left, final float top, final float right, final float bottom) {
        post(() -> {
            PanoExoPlayerView mediaPlayerView = getMediaPlayerViewById(shapeId);
            if (mediaPlayerView != null) {
                ViewGroup.LayoutParams layoutParams = mediaPlayerView.getLayoutParams();
                // Margins apply only to FrameLayout params; with any other type the position stays
                // unchanged, but the surface is still refitted.
                if (layoutParams instanceof LayoutParams) {
                    LayoutParams params = (LayoutParams) layoutParams;
                    // Edges are truncated to whole pixels and turned into margins plus a size:
                    // left 100, top 50, right 400, bottom 250 give margins 100 and 50 and a size
                    // of 300x200.
                    params.leftMargin = (int) left;
                    params.topMargin = (int) top;
                    params.width = (int) (right - left);
                    params.height = (int) (bottom - top);
                    mediaPlayerView.setLayoutParams( params );
                }

                // Refits the video surface inside the player view's current bounds.
                mediaPlayerView.updateSize();
            }
        });
    }

    public void updateMediaStatus(final String shapeId, final boolean isPlay, final float timestamp, final boolean isRepeat) {
        post(() -> {
            PanoExoPlayerView mediaPlayerView = getMediaPlayerViewById(shapeId);
            if (mediaPlayerView != null) {
                mediaPlayerView.updatePlayerStatus(isPlay, timestamp, isRepeat);
            }
        });
    }

    /**
     * Returns the first page in child order whose id equals pageId; a null or empty id returns
     * null without scanning.
     */
    private PanoWebView getWebViewById(final String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            return null;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanoWebView) {
                PanoWebView webView = (PanoWebView) child;
                if (pageId.equals(webView.getPageId())) {
                    return webView;
                }
            }
        }

        return null;
    }

    /**
     * Same scan as the page lookup, but it matches player views by shape id.
     */
    private PanoExoPlayerView getMediaPlayerViewById(final String shapeId) {
        if (TextUtils.isEmpty(shapeId)) {
            return null;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof PanoExoPlayerView) {
                PanoExoPlayerView mediaPlayerView = (PanoExoPlayerView) child;
                if (shapeId.equals(mediaPlayerView.getShapeId())) {
                    return mediaPlayerView;
                }
            }
        }

        return null;
    }

}
