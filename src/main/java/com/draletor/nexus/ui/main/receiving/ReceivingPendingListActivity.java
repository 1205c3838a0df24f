/*
 * Hosts the pending receiving-task list in the shared container activity, with a fixed title and a
 * back button enabled.
 */
package com.draletor.nexus.ui.main.receiving;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;

public class ReceivingPendingListActivity extends ContainerActivity {


    @Override
    @NonNull
    public String getActivityTitle() {
        return "未处理收油单";
    }

    @Override
    @NonNull
    public Fragment getContentFragment() {
        return ReceivingPendingListFragment.newInstance();
    }

    @Override
    @NonNull
    public boolean enableBackButton() {
        return true;
    }
}
