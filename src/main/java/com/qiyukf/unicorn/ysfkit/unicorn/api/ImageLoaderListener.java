/*
 * Gets a load's outcome: the bitmap, or the cause of failure.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public interface ImageLoaderListener {
    void onLoadComplete(@NonNull Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
