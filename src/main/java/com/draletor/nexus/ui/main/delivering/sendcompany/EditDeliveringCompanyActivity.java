/*
 * Hosts EditDeliveringCompanyFragment inside ContainerActivity with a fixed title and a back
 * button, and asks for confirmation before the back key leaves the order.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;
import com.draletor.nexus.utils.DialogFactory;

public class EditDeliveringCompanyActivity extends ContainerActivity {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@NonNull
	@Override
	public String getActivityTitle () {
		return "创建送厂单";
	}


	@NonNull
	@Override
	public Fragment getContentFragment () {
		return new EditDeliveringCompanyFragment();
	}


	@NonNull
	@Override
	public boolean enableBackButton () {
		return true;
	}


	@Override
	public void onBackPressed () {
		// Back does not call super, so the back key only closes the activity through the confirm
		// dialog's positive button.
		showConfirmDialog("取消当前的送厂任务？");
	}


	/**
	 * The positive button finishes the activity, and the negative button gets no listener.
	 */
	public void showConfirmDialog (String errorMsg) {
		DialogFactory.createDialog2Button(EditDeliveringCompanyActivity.this, "提示",
				errorMsg, "确定", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick (DialogInterface dialog, int which) {
						EditDeliveringCompanyActivity.this.finish();
					}
				}, null).show();
	}

}
