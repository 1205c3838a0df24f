/*
 * Hosts AddExtrasInfoFragment in the ContainerActivity frame with a title and a back button. It
 * also intercepts back presses, so the activity closes only after the user agrees, in a two-button
 * dialog, to abandon the current delivery task.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;
import com.draletor.nexus.utils.DialogFactory;

public class AddExtrasInfoActivity extends ContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return "填写送厂单详情";
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        return AddExtrasInfoFragment.newInstance();
    }

    @NonNull
    @Override
    public boolean enableBackButton() {
        return true;
    }

    /**
     * Does not call super, so the back key never finishes the activity by itself; leaving has to
     * go through the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        showConfirmDialog("取消当前的送厂任务？");
    }

    /**
     * Only the positive button finishes the activity; the negative button has a null listener, so
     * choosing it leaves the activity open.
     */
    public void showConfirmDialog(String errorMsg) {
        Dialog dialog = DialogFactory.createDialog2Button(this, "提示", errorMsg, "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddExtrasInfoActivity.this.finish();
                    }
                }, null);
        dialog.show();
    }

}
