/*
 * Keeps the camera decoding continuously for the whole time this screen is open, and collects each
 * distinct barrel code in scan order. The camera view is resumed and paused with the activity.
 * Both the finish button and back go through onBackPressed, which returns the list to the caller.
 */
package com.draletor.nexus.ui.main.delivering;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.draletor.nexus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans barrel codes continuously for a send-to-factory order. Each new code is kept once; finish
 * or back returns them under "key_add_barrels".
 */
public class AddByScanActivity extends Activity {
    /**
     * Extra key under which the caller reads the scanned codes as an ArrayList of String.
     */
    public static final String KEY_ADD_BARRELS = "key_add_barrels";

    private CompoundBarcodeView barcodeView;
    private TextView mProgressInfo;
    /**
     * An ArrayList, so that putExtra takes it as a Serializable list.
     */
    private final ArrayList<String> mBarrels = new ArrayList<>();

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            String code = result.getText();
            // Continuous decoding reports a code again on every frame it stays in view, so a
            // repeat is dropped. contains is a linear search, so each check costs one pass over
            // the list.
            if (code != null && !mBarrels.contains(code)) {
                mBarrels.add(code);
                barcodeView.setStatusText(code);
                // The label shows the distinct count; for example, scanning A, A, B shows 2.
                mProgressInfo.setText("已扫描：" + mBarrels.size());
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_continuous_scan);
        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        // Registers the callback before the camera starts in onResume.
        barcodeView.decodeContinuous(callback);
        mProgressInfo = (TextView) findViewById(R.id.text_view_progress_info);
        // The torch button in the shared scan layout is hidden on this screen.
        findViewById(R.id.button_flash_toggle).setVisibility(View.GONE);
        findViewById(R.id.button_scan_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so that this button and back return the same result.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only between onResume and onPause.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(KEY_ADD_BARRELS, mBarrels);
        // Always RESULT_OK, even when nothing was scanned; the caller then gets an empty list.
        setResult(RESULT_OK, intent);
        finish();
    }
}
