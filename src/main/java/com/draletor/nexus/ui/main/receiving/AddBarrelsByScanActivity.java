/*
 * Runs a continuous camera barcode scan over a barrel list passed in the intent, marks each
 * scanned barrel as added, and shows progress and the barrel's details. Each decode pauses the
 * camera, updates the list and UI, plays at most one beep, and then resumes scanning after 250 ms
 * unless the activity is paused or destroyed. When every barrel in the list is marked, it waits
 * one second and returns the list. The finish button and Back return the list at any time. The
 * torch button's text doubles as the torch state and is kept in step by the TorchListener
 * callbacks.
 */
package com.draletor.nexus.ui.main.receiving;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.TaskBarrelInfo;
import com.draletor.nexus.utils.AppUtils;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.SingleBeepManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddBarrelsByScanActivity extends Activity implements CompoundBarcodeView.TorchListener {
    private SingleBeepManager beepManager;
    /**
     * True from a beep until the delayed resume for that scan, so one decode cycle plays at most
     * one beep.
     */
    private boolean mSpeakerInUse = false;
    /**
     * Set from onPause to onResume, so a delayed resume that comes in between leaves the camera
     * paused; onResume starts it again.
     */
    private boolean mPaused;
    private CompoundBarcodeView barcodeView;
    /**
     * Intent extra key for the barrel list, used both on the way into this screen and in the
     * result; AddBarrelManuallyFragment also returns its list under it.
     */
    public static final String KEY_TASKINFO = "key_task_info";

    private TextView mBarrelInfo;
    private TextView mProgressInfo;
    private ProgressBar mProgress;
    private Button mFlashToggle;
    /**
     * Entries are changed in place through setAdded, and onBackPressed returns this same list.
     */
    private ArrayList<TaskBarrelInfo.Result> mBarrelList;

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() != null) {
                // Pause scanning first and then resume after a small delay
                barcodeView.pause();
                handleBarcodeResult(result);

                // Sleeps 250 ms on an io thread and delivers on the main thread, so the delay
                // never blocks the UI thread.
                Observable<String> o = Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        subscriber.onNext("resume scan");
                        subscriber.onCompleted();
                    }
                });
                o.observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(Schedulers.io()).
                    subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(String s) {
                            // Clearing mSpeakerInUse here lets the next decode beep again. The
                            // resume is skipped once the activity is destroyed.
                            if (!isDestroyed()) {
                                mSpeakerInUse = false;
                                if (!mPaused) {
                                    barcodeView.resume();
                                }
                            }
                        }
                    });
            }

            // Runs for every result, including one with null text, so the preview always shows the
            // last decoded frame with its result points in yellow.
            ImageView imageView = (ImageView) findViewById(R.id.barcodePreview);
            imageView.setImageBitmap(result.getBitmapWithResultPoints(Color.YELLOW));
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Marks the matching entry, recounts all added entries, and shows either progress and the
     * barrel's details or a red warning for a code that is not in the list.
     */
    private void handleBarcodeResult(BarcodeResult result) {
        barcodeView.setStatusText(result.getText());

        // Search in order list
        int totalBarrelCount = mBarrelList.size();
        int scannedBarrelCount = 0;
        TaskBarrelInfo.Result currentBarrel = null;
        // The loop does not break on a match, because it must visit every entry to count all added
        // ones. If an ID repeats, each copy is marked and currentBarrel ends up as the last one.
        for (TaskBarrelInfo.Result r : mBarrelList) {
            if (r.getBarrelID().equals(result.toString())) {
                r.setAdded(true);
                currentBarrel = r;
            }

            if (r.isAdded()) {
                scannedBarrelCount += 1;
            }
        }

        // Update UI
        if (currentBarrel != null) {
            // The count is cast to double before dividing, which avoids integer division: 1 of 3
            // gives 33.33, shown as 33. A set currentBarrel means the list is non-empty, so
            // totalBarrelCount is not zero here.
            double percent = (double) scannedBarrelCount / totalBarrelCount * 100;
            mProgress.setProgress((int)percent);
            mProgressInfo.setText("已扫描：" + scannedBarrelCount + "/" + totalBarrelCount);

            String oilTypeStr = AppUtils.getOilType(currentBarrel.getOilType());
            mBarrelInfo.setText("所属企业：" + currentBarrel.getBelongOilCompanyName() + "\n" +
                    "来源：" + currentBarrel.getMerchantName() + "\n" +
                    "重量：" + CommonUtils.getWeight(currentBarrel.getCurrentOilWeight()) + "公斤 (" + oilTypeStr + ")");
            // This reaches 100 only when every entry is added; for example, 4 of 4 gives 100.0.
            if (percent >= 100) {
                postFinish();
            }
        }
        else {
            // For an unknown code, the list and the progress bar are left unchanged.
            mBarrelInfo.setText(Html.fromHtml("<font color=\"red\">非本单油桶，请重新扫描</font>"));
        }

        // A beep is only played when none has been played since the last delayed resume.
        if (!mSpeakerInUse) {
            mSpeakerInUse = true;
            beepManager.playBeepSoundAndVibrate();
        }
    }

    /**
     * Waits one second on an io thread, then returns the list through onBackPressed on the main
     * thread. The final barrel's details stay on screen during the wait.
     */
    private void postFinish() {
        Observable<String> o = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                subscriber.onNext("finish");
                subscriber.onCompleted();
            }
        });
        o.observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Skipped if the activity was destroyed during the wait.
                        if (!AddBarrelsByScanActivity.this.isDestroyed()) {
                            onBackPressed();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_continuous_scan);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.setTorchListener(this);
        // Registers the shared callback for continuous decoding; the camera itself starts in
        // onResume.
        barcodeView.decodeContinuous(callback);
        beepManager = new SingleBeepManager(this);
        beepManager.setVibrateEnabled(true);

        mBarrelInfo = (TextView) findViewById(R.id.text_view_barrel_info);
        mProgressInfo = (TextView) findViewById(R.id.text_view_progress_info);
        mProgress = (ProgressBar)findViewById(R.id.progressbar_scan);
        mFlashToggle = (Button)findViewById(R.id.button_flash_toggle);
        mFlashToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFlashlight();
            }
        });

        if (!hasFlash()) {
            // INVISIBLE keeps the button's space in the layout.
            mFlashToggle.setVisibility(View.INVISIBLE);
        }

        // Unchecked cast. The caller must pass the list under KEY_TASKINFO, because
        // handleBarcodeResult iterates it.
        mBarrelList = (ArrayList<TaskBarrelInfo.Result>)getIntent().getSerializableExtra(KEY_TASKINFO);

        findViewById(R.id.button_scan_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before resuming, so a delayed resume still pending may also run.
        mPaused = false;
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        barcodeView.pause();
    }

    /**
     * Check if the device's camera has a Flashlight.
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    public void triggerScan(View view) {
        // Uses the same callback as continuous mode, so a single decode updates the list in the
        // same way.
        barcodeView.decodeSingle(callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; only keys it does not consume go to the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with the list, even when nothing was scanned, so the caller
        // tells progress apart by the isAdded flags.
        Intent intent = new Intent();
        intent.putExtra(KEY_TASKINFO, mBarrelList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Switch flashlight on and off.
     */
    public void switchFlashlight() {
        // The button's text is the only record of the torch state: the "off" label means turn the
        // torch on, and any other text means turn it off.
        if ("闪光灯已关闭".equals(mFlashToggle.getText())) {
            barcodeView.setTorchOn();
        } else {
            barcodeView.setTorchOff();
        }
    }

    @Override
    public void onTorchOn() {
        mFlashToggle.setText("闪光灯已开启");
    }

    @Override
    public void onTorchOff() {
        mFlashToggle.setText("闪光灯已关闭");
    }
}
