/*
 * Opens with an IMMessage carried in the intent as a Serializable extra, whose attachment must be
 * a FileAttachment. Whether a file exists at the attachment's save path decides the button's label
 * and whether a tap opens the file or downloads it. While a download runs, the button is disabled
 * and the progress observer fills the bar. done() then restores the button and relabels it from
 * the file's new state.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.ysfkit.R;

import java.io.File;
import java.util.Locale;

/**
 * A file message's file: its name and size, a button that downloads it (with its progress) and,
 * once it is on the device, opens it in an app that shows its type.
 */
public class FileDownloadActivity extends AppCompatActivity {

    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    private IMMessage message;
    private FileAttachment attachment;
    private Button actionButton;
    private ProgressBar progressBar;

    /**
     * Progress events arrive for every attachment transfer, so only those whose uuid matches this
     * message are shown; a zero total is skipped to avoid dividing by it.
     */
    private final Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            if (progress.getUuid().equals(message.getUuid()) && progress.getTotal() > 0) {
                // Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25.
                progressBar.setProgress((int) (progress.getTransferred() * 100 / progress.getTotal()));
            }
        }
    };

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, FileDownloadActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_activity_file_download);
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        // The cast means a message whose attachment is not a FileAttachment throws here.
        attachment = (FileAttachment) message.getAttachment();
        ((TextView) findViewById(R.id.ysf_tv_file_name)).setText(attachment.getDisplayName());
        ((TextView) findViewById(R.id.ysf_tv_file_size)).setText(Formatter.formatFileSize(this, attachment.getSize()));
        progressBar = findViewById(R.id.ysf_pb_file_download);
        actionButton = findViewById(R.id.ysf_btn_file_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file().exists()) {
                    openFile();
                } else {
                    download();
                }
            }
        });
        // Registered here and unregistered in onDestroy; the two calls must stay paired so the
        // observer does not outlive the activity.
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, true);
        updateButton();
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, false);
        super.onDestroy();
    }

    private File file() {
        return new File(attachment.getPathForSave());
    }

    private void updateButton() {
        actionButton.setText(file().exists() ? R.string.ysf_file_open : R.string.ysf_file_download);
    }

    private void download() {
        // The button stays disabled until done() runs, so another tap cannot start a second
        // download meanwhile.
        actionButton.setEnabled(false);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                done();
            }

            @Override
            public void onFailed(int code) {
                done();
                Toast.makeText(FileDownloadActivity.this, R.string.ysf_file_download_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                // An exception is handled as a failure with code 0, so the button is restored and
                // the failure toast still shows.
                onFailed(0);
            }
        });
    }

    private void done() {
        progressBar.setVisibility(View.GONE);
        actionButton.setEnabled(true);
        // Relabels from the file on disk, so after a failed download the button still offers
        // downloading.
        updateButton();
    }

    private void openFile() {
        String name = attachment.getDisplayName();
        // Text after the last dot, lower-cased: "Report.PDF" gives "pdf". A name with no dot
        // yields the whole name, since lastIndexOf returns -1.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The authority is the package name plus ".updates"; FileProvider throws
        // IllegalArgumentException if that provider's configured paths do not cover the save path.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".updates", file());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type != null ? type : "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.ysf_file_open_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
