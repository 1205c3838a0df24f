/*
 * Hosts ManuallyAddFragment inside the shared ContainerActivity frame, supplying its title, its
 * content fragment and an enabled back button; the fragment closes this activity and returns the
 * typed barrel ID as the result.
 */
package com.draletor.nexus.ui.main.delivering;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;

public class ManuallyAddActivity extends ContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return "手动增加油桶";
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        return ManuallyAddFragment.newInstance();
    }

    @NonNull
    @Override
    public boolean enableBackButton() {
        return true;
    }
}
