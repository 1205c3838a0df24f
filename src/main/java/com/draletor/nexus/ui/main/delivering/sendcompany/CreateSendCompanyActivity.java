/*
 * Hosts CreateSendCompanyFragment in the ContainerActivity frame with a title and an enabled back
 * button. The fragment is built with its public constructor, and unlike AddExtrasInfoActivity,
 * back presses are not intercepted here.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;

public class CreateSendCompanyActivity extends ContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return "创建送厂单";
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        return new CreateSendCompanyFragment();
    }

    @NonNull
    @Override
    public boolean enableBackButton() {
        return true;
    }
}
