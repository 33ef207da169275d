/*
 * Starts a new thread for each request. The thread opens the URL, decodes the stream into a bitmap
 * and may scale it. The outcome is then posted to a main-looper Handler, so a decoded bitmap goes
 * to onLoadComplete and an exception or an undecodable stream goes to onLoadFailed.
 */
package com.qiyukf.unicorn.ysfkit.uikit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.unicorn.ysfkit.unicorn.api.ImageLoaderListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL on a worker thread and reports on the main thread.
 */
public class ImageLoader {

    public static void loadImage(String url, ImageLoaderListener listener) {
        loadImage(url, 0, 0, listener);
    }

    /**
     * A non-zero width and height scale the image to that size.
     */
    public static void loadImage(final String url, final int width, final int height, final ImageLoaderListener listener) {
        // Tied to the main looper, so the listener runs on the main thread whatever thread called
        // loadImage.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                // Try-with-resources closes the stream whether decoding succeeds or throws.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null instead of throwing for data it cannot read, so
                    // that case is turned into a failure here.
                    if (bitmap == null) {
                        error = new IOException("not an image: " + url);
                    } else if (width > 0 && height > 0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                } catch (Exception e) {
                    error = e;
                }
                // Copied into finals so the posted runnable can capture them.
                final Bitmap result = bitmap;
                final Throwable failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onLoadComplete(result);
                        } else {
                            listener.onLoadFailed(failure);
                        }
                    }
                });
            }
        }).start();
    }
}
