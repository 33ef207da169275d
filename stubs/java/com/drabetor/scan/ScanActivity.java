/*
 * Stand-in for the camera QR scanner: the QR library's CaptureActivity needs the camera libraries,
 * which no registry here serves, and a camera. The scanned text is typed in; OK hands it back the
 * way the scanner does (CameraScan.SCAN_RESULT).
 */
package com.drabetor.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.king.zxing.CameraScan;

public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(this);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(CameraScan.SCAN_RESULT, code.getText().toString()));
            finish();
        });
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
