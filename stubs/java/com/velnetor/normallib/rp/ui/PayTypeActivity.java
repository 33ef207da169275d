/*
 * Stand-in for the red-packet library's payment step (a billing service, not rebuilt): it takes
 * the packet (extras "temp", "envelopestype", "amount", "number", "isVailPwd") and answers unpaid.
 */
package com.velnetor.normallib.rp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class PayTypeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "未支付", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
