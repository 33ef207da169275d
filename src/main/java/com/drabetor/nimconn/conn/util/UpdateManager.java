/*
 * Downloads apkUrl into the app's files directory under apkname on a new thread. Meanwhile a
 * horizontal progress dialog shows the percentage, and the finished file is opened with the
 * package installer through a FileProvider URI. Callers set the URL and the name before
 * showDownloadDialog. The worker thread only reads the stream and writes the file; every dialog
 * change and the install are posted to the main-thread handler. The cancel button sets a volatile
 * flag that stops the read loop and makes install delete the file instead of opening it.
 */
package com.drabetor.nimconn.conn.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package from the given URL into the app's files, showing the progress,
 * then hands it to the package installer. Cancelling the dialog stops the download.
 */
public class UpdateManager implements OnCancleDownloadListener {

    private final Context context;
    /**
     * The worker posts progress, failure and install through this main-looper handler, because
     * dialog and activity calls belong on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String apkUrl;
    private String apkname;
    private ProgressDialog dialog;
    /**
     * Volatile so the worker thread sees the flag that the dialog button sets on the main thread.
     */
    private volatile boolean cancelled;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public void showDownloadDialog() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("正在下载");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // Back and outside taps do not close the dialog; the negative button is the only way to
        // stop.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                cancleListener();
            }
        });
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // apkname must be set before this call, since File rejects a null child name; an
                // existing file of that name is overwritten.
                download(new File(context.getFilesDir(), apkname));
            }
        }).start();
    }

    @Override
    public void cancleListener() {
        cancelled = true;
    }

    private void download(final File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            // The length is -1 when the server sends no length, and the percent then stays 0
            // throughout.
            int length = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int total = 0;
                // The flag is checked before each read, so after a cancel at most the buffer
                // already read is written. The loop also ends when read returns -1 at the end of
                // the stream.
                for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    total += n;
                    // The product is computed as a long so that total * 100 cannot overflow int.
                    // For example, total 30,000,000 of length 60,000,000 gives 3,000,000,000 /
                    // 60,000,000 = 50.
                    final int percent = length > 0 ? (int) (total * 100L / length) : 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setProgress(percent);
                        }
                    });
                }
            }
            // Reached after a cancel as well; install checks the flag and deletes the file in that
            // case.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    install(file);
                }
            });
        } catch (IOException e) {
            // Removes the partial file so that a broken download is never left to install.
            file.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void install(File file) {
        dialog.dismiss();
        if (cancelled) {
            file.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".updates". It must match a FileProvider declared
        // with that authority whose paths cover the files directory, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".updates", file),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK lets the context be a
        // non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
