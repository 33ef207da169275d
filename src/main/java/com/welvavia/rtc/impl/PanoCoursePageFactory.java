package com.welvavia.rtc.impl;

import android.view.ViewParent;

import com.welvavia.rtc.api.PanoCoursePageView;
import com.welvavia.rtc.api.RtcEngine;
import com.welvavia.rtc.api.RtcWbView;

/**
 * Forwards course page and media requests from the native side to the
 * PanoCoursePageView that holds the whiteboard view of the page.
 */
public class PanoCoursePageFactory {
    /**
     * This handle is static and shared by every page. It is passed to views when they open pages
     * or media, not the wbHandle argument.
     */
    private static long mNativeHandle;

    /**
     * The page id is expected to be the whiteboard id plus "-" and a suffix, for example "wb1-3"
     * gives "wb1". An id with no "-" makes substring throw. The result is null when no view is
     * attached or the view has no parent, and the cast throws if the parent is not a
     * PanoCoursePageView.
     */
    private static PanoCoursePageView getPanoCoursePageViewById(String pageId) {
        // get whiteboard id from pageId
        String wbId = pageId.substring(0, pageId.lastIndexOf("-"));
        RtcWbView wbView = RtcEngine.getInstance().getWhiteboardById(wbId).getAttachedRtcWbView();
        if (wbView == null) {
            return null;
        }
        ViewParent parent = wbView.getParent();
        return parent == null ? null : (PanoCoursePageView) parent;
    }

    public static void setNativeHandle(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    /* open web page */
    public static void open(String pageId, String url, long wbHandle) {
        // Every forwarder below silently does nothing when no page view can be found.
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.open(pageId, mNativeHandle, url);
        }
    }

    /* show web page */
    public static void show(String pageId) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.show(pageId);
        }

    }

    /* hide web page */
    public static void hide(String pageId) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.hide(pageId);
        }

    }

    /* close web page */
    public static void close(String pageId) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.close(pageId);
        }

    }


    /* resize the web page */
    public static void resize(String pageId, int width, int height) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.resize(width, height);
        }

    }

    /* evaluate javascript */
    public static void evaluateJavaScript(String pageId, String script) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.evaluateJavaScript(pageId, script);
        }

    }

    /* scale the web page at the given point */
    public static void scaleAtPoint(String pageId, float scale, float x, float y) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.scaleAtPoint(pageId, scale, x, y);
        }
    }

    /* scroll the web page, dx is the translation of x-axis, dy is the translation of y-axis */
    public static void move(String pageId, float dx, float dy) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.move(pageId, dx, dy);
        }

    }


    /* take snapshot for the web page,
        path is the directory of the snapshot picture */
    public static void snapshot(String pageId, String path, boolean highQuality, int width, int height) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.snapShot(pageId, path, highQuality, width, height);
        }
    }


    /* open the media of the page */
    public static void openMedia(String pageId, String url, long wbHandle) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.openMedia(pageId, mNativeHandle, url);
        }
    }


    /* show the media */
    public static void showMedia(String pageId) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.showMedia(pageId);
        }

    }

    /* hide the media */
    public static void hideMedia(String pageId) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.hideMedia(pageId);
        }

    }

    /* close the media */
    public static void closeMedia(String pageId) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.closeMedia(pageId);
        }

    }

    /* stop the media */
    public static void stopMedia(String pageId) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.stopMedia(pageId);
        }

    }

    /* update the media region */
    public static void updateRgn(String pageId, float x, float y, float width, float height) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.updateMediaRgn(pageId, x, y, x + width, y + height);
        }
    }

    /* update video player state, play is if the video plays, seconds is its position, loop is if play video in loop model */
    public static void updatePlayerStatus(String pageId, boolean play, float seconds, boolean loop) {
        PanoCoursePageView v = getPanoCoursePageViewById(pageId);
        if (v != null) {
            v.updateMediaStatus(pageId, play, seconds, loop);
        }
    }

    public static native void onSnapshotComplete(long wbHandle, String pageId, String path);

    public static native void onUrlChange(long handle, String pageId, String url);
}
