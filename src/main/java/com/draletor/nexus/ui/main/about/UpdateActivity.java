/*
 * Opens the update screen: a container with a fixed title, a back button, and an UpdateFragment
 * given the download path that AboutFragment put in the intent under KEY_UPDATE_APK_PATH.
 */
package com.draletor.nexus.ui.main.about;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;

public class UpdateActivity extends ContainerActivity {
    public static final String KEY_UPDATE_APK_PATH = "key_update_apk_path";

    @Override
    @NonNull
    public String getActivityTitle() {
        return "版本更新";
    }

    @Override
    @NonNull
    public Fragment getContentFragment() {
        return UpdateFragment.newInstance(getIntent().getStringExtra(KEY_UPDATE_APK_PATH), "");
    }

    @Override
    @NonNull
    public boolean enableBackButton() {
        return true;
    }
}
