/*
 * Opens the about screen: the container titled with the app name, a back button, and an
 * AboutFragment whose two arguments are empty strings.
 */
package com.draletor.nexus.ui.main.about;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.R;
import com.draletor.nexus.ui.base.ContainerActivity;

public class AboutActivity extends ContainerActivity {

    @Override
    @NonNull
    public String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    @NonNull
    public Fragment getContentFragment() {
        return AboutFragment.newInstance("", "");
    }

    @Override
    @NonNull
    public boolean enableBackButton() {
        return true;
    }
}
