/*
 * Hosts the fragment from HistoryRecordFragment.newInstance inside ContainerActivity, with a fixed
 * title and the back button enabled.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;

public class HistoryRecordActivity extends ContainerActivity {

	@NonNull
	@Override
	public String getActivityTitle () {
		return "已完成送厂单";
	}


	@NonNull
	@Override
	public Fragment getContentFragment () {
		return HistoryRecordFragment.newInstance();
	}


	@NonNull
	@Override
	public boolean enableBackButton () {
		return true;
	}

}
