/*
 * Collects the Uris returned by an image picker, copies each into a private cache folder and hands
 * every successful copy to the caller's callback, marked as original. Callers pass the picker's
 * result intent from onActivityResult. Each copy gets a fresh name, so earlier copies are not
 * overwritten.
 */
package com.netease.nim.uikit.business.session.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the image picker's result into files, handed to the callback one by one.
 */
public class SendImageHelper {

    public interface Callback {
        void sendImage(File file, boolean isOriginal);
    }

    /**
     * Copies each picked image (content or file Uri) into the cache directory; one that cannot be
     * read is skipped.
     */
    public static void sendImageAfterSelfImagePicker(Context context, Intent data, Callback callback) {
        List<Uri> uris = new ArrayList<>();
        // A multiple selection comes back as ClipData, a single pick only through getData; when
        // both are present, ClipData wins.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        File dir = new File(context.getCacheDir(), "picked");
        // The result is ignored: mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        for (Uri uri : uris) {
            // The extension comes from the content type first; when there is no type, the Uri's
            // own suffix is used, and jpg when that is empty too.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (ext == null) {
                ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            }
            // nanoTime keeps names distinct within one run, for example 123456789.png.
            File file = new File(dir, System.nanoTime() + "." + (ext.isEmpty() ? "jpg" : ext));
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                // A failed copy skips only that image: the callback is not called for it, and the
                // remaining Uris are still processed.
                continue;
            }
            callback.sendImage(file, true);
        }
    }
}
