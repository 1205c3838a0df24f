/*
 * Hosts FinishedRecordFragment in a ContainerActivity with a fixed title and a back button.
 */
package com.draletor.nexus.ui.main.receiving;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;

public class FinishedRecordActivity extends ContainerActivity {
    @Override
    @NonNull
    public String getActivityTitle() {
        return "已处理收油单";
    }

    @Override
    @NonNull
    public Fragment getContentFragment() {
        // A new fragment with no arguments; it loads its own data once its view is created.
        return FinishedRecordFragment.newInstance();
    }

    @Override
    @NonNull
    public boolean enableBackButton() {
        return true;
    }
}
