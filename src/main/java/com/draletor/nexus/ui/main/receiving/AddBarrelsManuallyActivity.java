/*
 * Hosts AddBarrelManuallyFragment in a ContainerActivity with a title and a back button, and hands
 * the fragment the barrel list taken from the launching intent.
 */
package com.draletor.nexus.ui.main.receiving;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.data.remote.pojo.TaskBarrelInfo;
import com.draletor.nexus.ui.base.ContainerActivity;

import java.util.ArrayList;

public class AddBarrelsManuallyActivity extends ContainerActivity {
    public static final String KEY_TASKINFO = "key_task_info";
    private ArrayList<TaskBarrelInfo.Result> mBarrelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the list is already set if the base class asks for the
        // content fragment during its own onCreate.
        mBarrelList = (ArrayList<TaskBarrelInfo.Result>)getIntent().getSerializableExtra(KEY_TASKINFO);
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public String getActivityTitle() {
        return "手动添加油桶";
    }

    @Override
    @NonNull
    public Fragment getContentFragment() {
        // Passes the intent's list on unchanged; it is null if the intent carried none.
        return AddBarrelManuallyFragment.newInstance(mBarrelList, "");
    }

    @Override
    @NonNull
    public boolean enableBackButton() {
        return true;
    }
}
