/*
 * Wraps one BeepManager bound to an activity, so that a scan screen can switch vibration and play
 * the beep and vibration after a read.
 */
package com.draletor.nexus.utils;

import android.app.Activity;

import com.google.zxing.client.android.BeepManager;

/**
 * The scan screens' beep and vibration, on zxing-android-embedded's BeepManager.
 */
public class SingleBeepManager {
    private final BeepManager mBeepManager;

    public SingleBeepManager(Activity activity) {
        mBeepManager = new BeepManager(activity);
    }

    public void setVibrateEnabled(boolean enabled) {
        mBeepManager.setVibrateEnabled(enabled);
    }

    public void playBeepSoundAndVibrate() {
        mBeepManager.playBeepSoundAndVibrate();
    }
}
