/*
 * A WebView with JavaScript on, fixed 100% text zoom and no caching. It exposes itself to page
 * scripts as the "android" object, whose resize method sets the view's height. Zoom and pan are
 * applied as view transforms by scaleAtPoint and move and remembered, so that snapshot can crop
 * the drawn bitmap either to the visible region or to a centered region with a requested aspect
 * ratio. The crop is saved as JPEG and reported to PanoCoursePageFactory with the native handle
 * and page id. Every URL the page requests is decoded and reported through onUrlChange while a
 * native handle is set.
 */
package com.welvavia.rtc.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvavia.rtc.impl.PanoCoursePageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import video.pano.rtc.impl.PLogger;

public class PanoWebView extends WebView {
    private static final String TAG = "PanoWebView";
    /**
     * Sent with snapshot and URL-change callbacks.
     */
    private String mPageId ;
    /**
     * Zero suppresses URL-change reports; snapshot reports regardless.
     */
    private long mNativeHandle;
    /**
     * Mirrors the view transform for snapshot, starting at identity.
     */
    private float mScale = 1.0f;
    private float mTranslateX = 0.0f;
    private float mTranslateY = 0.0f;

    public PanoWebView(Context context) {
        this(context, null);
    }

    public PanoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings ws = this.getSettings();

        // disable zoom
        ws.setSupportZoom(false);
        // Fixing text zoom at 100 keeps the system font size from changing the page layout.
        if (ws.getTextZoom() != 100) {
            ws.setTextZoom(100);
        }

        ws.setAllowFileAccessFromFileURLs(false);

        // enable javascript
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        // no built-in zoom controls
        ws.setBuiltInZoomControls(false);

        // plugins
        ws.setPluginState(WebSettings.PluginState.ON);

        // web page load setting
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDefaultTextEncodingName("utf-8");

        // Lets page media play without a user tap.
        ws.setMediaPlaybackRequiresUserGesture(false);

        ws.setSavePassword(false);
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(false);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(false);

        this.setWebChromeClient(new WebChromeClient());

        // set web view client
        this.setWebViewClient(new PanoWebViewClient());

        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
        // Page scripts reach only the methods marked @JavascriptInterface, which here means
        // resize.
        this.addJavascriptInterface(this, "android");
    }

    public void setPageId(String id) {
        mPageId = id;
    }

    public String getPageId() {
        return mPageId;
    }

    @JavascriptInterface
    public void resize(final float value) {
        // Bridge calls arrive off the UI thread, so the layout change is posted. The height is
        // rounded to the nearest pixel, so 300.6 becomes 301, and the width is left unchanged.
        this.post(() -> {
            ViewGroup.LayoutParams lp = PanoWebView.this.getLayoutParams();
            lp.height = (int) (value + 0.5f);
            PanoWebView.this.setLayoutParams(lp);
        });
    }

    public void setNativeHandle(long handle) {
        mNativeHandle = handle;
    }

    public void close() {
        this.clearCache(true);
        this.clearHistory();
        // The view must not be used after destroy.
        this.destroy();
    }

    public void scaleAtPoint(float value, float x, float y) {
        // A top-left pivot makes screen = content * scale + translation. With scale 2 and x 200,
        // the screen's left edge shows content x 100, which snapshot recovers as 200/2.
        setPivotX(0.0f);
        setPivotY(0.0f);
        setScaleX(value);
        setScaleY(value);
        x = -x;
        y = -y;
        setTranslationX(x);
        setTranslationY(y);

        mScale = value;
        mTranslateX = x;
        mTranslateY = y;
    }

    public void move(float tx, float ty) {
        // Unlike scaleAtPoint, the offset is used as given, not negated.
        setTranslationX(tx);
        setTranslationY(ty);

        mTranslateX = tx;
        mTranslateY = ty;
    }

    public void snapshot(String url, boolean fillScreen, int fileWidth, int fileHeight) {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        // Renders the whole view at its own size. The file sizes serve only as an aspect ratio,
        // and the saved image has the crop's pixel size.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        this.draw(c);

        int sx = 0;
        int sy = 0;
        int sWidth = viewWidth;
        int sHeight = viewHeight;
        if (!fillScreen) {
            sx = 0;
            sy = 0;
            sWidth = viewWidth;
            sHeight = viewHeight;
            // center crop the view to the file's aspect ratio
            if (fileWidth * viewHeight > fileHeight * viewWidth) {
                // clip height, should count top
                sHeight = fileHeight * viewWidth / fileWidth;
                // Example: view 1000x800, file 1600x900 gives 1280000 > 900000, so sHeight =
                // 900*1000/1600 = 562 and sy = (800-562)/2 = 119.
                sy = (viewHeight - sHeight) / 2;
            } else {
                // clip width, should count left
                sWidth = fileWidth * viewHeight / fileHeight;
                sx = (viewWidth - sWidth) / 2;
            }

        } else {
            // transfer the screen point to view point
            sx = (int)(-mTranslateX / mScale);
            // Example: scale 2, translation (-200,-100), view 1000x800 gives the region (100,50)
            // with size 500x400.
            sy = (int)(-mTranslateY / mScale);
            sWidth = (int)(viewWidth / mScale);
            sHeight = (int)(viewHeight / mScale);
        }

        bitmap = Bitmap.createBitmap(bitmap, sx, sy, sWidth, sHeight);
        try {
            File file = new File(url);
            FileOutputStream fos = new FileOutputStream(file);
            // url is a file path. The completion callback fires only after the file is written and
            // closed; an IOException skips it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.close();
            PanoCoursePageFactory.onSnapshotComplete(mNativeHandle, mPageId, url);
        } catch (IOException e) {
        }
    }

    private class PanoWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The default implementation forwards to the String overload, so every request reaches
            // the URL reporting below.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                // Percent escapes are decoded and '+' becomes a space, so "a%20b+c" becomes "a b
                // c". This runs on a WebView worker thread.
                String srcStr = new String(url.getBytes(), "UTF-8");
                String destStr = URLDecoder.decode(srcStr, "UTF-8");
                if (mNativeHandle != 0)   {
                    PanoCoursePageFactory.onUrlChange(mNativeHandle, mPageId, destStr);
                }
            } catch (UnsupportedEncodingException e) {
                PLogger.e(TAG, "decode url(" + url + ") err : " + e.getMessage());
            }
            // Returns the default, so the WebView loads the resource as usual.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
       public void onPageFinished(WebView view, String url) {
        }
    }
}
