/*
 * Scans a QR code through the ZXing integrator, looks up the barrel it names on the server and
 * shows that barrel's details. onCreate binds the views and starts the scan on first creation.
 * onActivityResult receives the scan: it finishes the activity on cancel and otherwise passes the
 * scanned text to getContent. getContent runs the request on an IO thread and fills the text
 * fields on the main thread. A network failure or a nonzero errcode shows a dialog that cannot be
 * cancelled, and its button finishes the activity.
 */
package com.draletor.nexus.ui.main.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.Barrel;
import com.draletor.nexus.ui.base.BaseActivity;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SingleScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_scan);
        mBarrelId = (TextView) findViewById(R.id.text_view_barrel_id);
        mBelongCompany = (TextView) findViewById(R.id.text_view_belong_company);
        mFromMerchant = (TextView) findViewById(R.id.text_view_from_merchant);
        mWeight = (TextView) findViewById(R.id.text_view_oil_weight);
        mOilType = (TextView) findViewById(R.id.text_view_oil_type);
        mResult = findViewById(R.id.layout_scan_result);
        if (savedInstanceState == null) {
            // INVISIBLE hides the result panel but keeps its space in the layout; onNext shows it
            // once a lookup succeeds.
            mResult.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.button_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A recreated activity keeps the details it showed (their texts are frozen in the layout)
        // and the scan it started, so it starts none.
        if (savedInstanceState == null) {
            launchScan();
        }
    }

    private void launchScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        // Orientation is left free, only QR formats are accepted and SmallCaptureActivity is used
        // as the scanner screen; the outcome comes back through onActivityResult.
        integrator.setOrientationLocked(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setCaptureActivity(SmallCaptureActivity.class);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the integrator's; a
        // non-null result with null contents means the user left the scanner without a code.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(this, "扫描取消", Toast.LENGTH_LONG).show();
                // Nothing can be shown without a code, so a cancelled scan closes the screen.
                this.finish();
            } else {
                Log.d("MainActivity", "Scanned");
                getContent(result.getContents());
            }
        } else {
            // Not a scan result; let the base class handle it
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void getContent(String contents) {
        // The scanned text is sent as the barrel ID, together with the current user's token.
        Observable<Barrel> observable = App.sApp.getAPI().getBarrelInfoByID(App.sApp.getUserFacade().getToken(), contents);
        // subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread)
        // delivers the callbacks on the UI thread so they can touch views.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Barrel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The response can arrive after the activity is gone, and showing a dialog on a
                // destroyed activity would fail, so such results are dropped.
                if (!SingleScanActivity.this.isDestroyed()) {
                    Dialog d = DialogFactory.createDialog1Button(SingleScanActivity.this, "出错啦！", "服务器返回错误信息\n\n" + e.getMessage(), "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SingleScanActivity.this.finish();
                        }
                    });
                    // With cancelling disabled, the button is the only way to dismiss the dialog,
                    // and the button always finishes the activity.
                    d.setCancelable(false);
                    d.show();
                }
            }

            @Override
            public void onNext(Barrel barrel) {
                if (!SingleScanActivity.this.isDestroyed()) {
                    // A reply can arrive without a network error and still report a failure in
                    // errcode; any value other than 0 is shown with the server's errmsg, in the
                    // same way as a network error.
                    if (barrel.getErrcode() != 0) {
                        Dialog d = DialogFactory.createDialog1Button(SingleScanActivity.this, "出错啦！", barrel.getErrmsg(), "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SingleScanActivity.this.finish();
                            }
                        });
                        d.setCancelable(false);
                        d.show();
                    } else {
                        Barrel.Result result = barrel.getResult();
                        mBarrelId.setText("油桶号: " + result.getBarrelID());
                        mBelongCompany.setText("所属公司: " + result.getBelongOilCompanyName());
                        mFromMerchant.setText("来源商家: " + result.getMerchantName());
                        mWeight.setText("重量: " + CommonUtils.getWeight(result.getCurrentOilWeight()));
                        mOilType.setText("油类型: " + result.getOilType());
                        // The panel is revealed only after all five fields hold the new values.
                        mResult.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Bound once in onCreate and written only by onNext.
     */
    TextView mBarrelId;
    TextView mBelongCompany;
    TextView mFromMerchant;
    TextView mWeight;
    TextView mOilType;
    View mResult;
}
