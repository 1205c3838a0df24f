package com.draletor.nexus.ui.main.settings;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The capture screen that SingleScanActivity hands to IntentIntegrator.
 */
public class SmallCaptureActivity extends CaptureActivity {
}
