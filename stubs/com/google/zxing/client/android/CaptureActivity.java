// Stand-in for ZXing's barcode scanner activity com.google.zxing.client.android.CaptureActivity.
// No camera can be had here: the scanned text is taken from the starting intent's "barcodeInfo"
// extra and returned under the same extra with RESULT_OK; without it the result is RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CaptureActivity extends Activity {

    private static final String EXTRA_BARCODE_INFO = "barcodeInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_BARCODE_INFO);
        if (TextUtils.isEmpty(text)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_BARCODE_INFO, text));
        }
        finish();
    }
}
