/*
 * Shows InfoFragment, made through its factory, inside the shared container activity, with a fixed
 * title and a back button.
 */
package com.draletor.nexus.ui.main.settings;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;

public class InfoActivity extends ContainerActivity{
    @NonNull
    @Override
    public String getActivityTitle() {
        return "个人信息";
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        return InfoFragment.newInstance("","");
    }

    @NonNull
    @Override
    public boolean enableBackButton() {
        return true;
    }
}
