/*
 * Shows the screen for handling one pending task inside the shared container activity. It reads
 * the task from the launching intent and hands it to HandleOrderFragment. Back presses ask for
 * confirmation before the activity finishes and the task is abandoned.
 */
package com.draletor.nexus.ui.main.receiving;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.data.remote.pojo.PendingTaskList;
import com.draletor.nexus.ui.base.ContainerActivity;
import com.draletor.nexus.utils.DialogFactory;

/**
 * Hosts HandleOrderFragment for one pending task, which the launching intent must carry as a
 * Serializable under HandleOrderFragment.ARG_TASK.
 */
public class HandleOrderActivity extends ContainerActivity {

    @Override
    @NonNull
    public String getActivityTitle() {
        return "待收油订单";
    }

    @Override
    @NonNull
    public Fragment getContentFragment() {
        PendingTaskList.Result task = (PendingTaskList.Result) getIntent().getExtras().getSerializable(HandleOrderFragment.ARG_TASK);

        return HandleOrderFragment.newInstance(task);
    }

    @Override
    @NonNull
    public boolean enableBackButton() {
        return true;
    }

    @Override
    public void onBackPressed() {

        // Does not call super, so the only way back out is the dialog's positive button.
        showConfirmDialog("取消当前的收油任务？");
    }

    public void showConfirmDialog(String errorMsg) {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        };

        // The negative button has no listener, so cancelling only dismisses the dialog and the
        // user stays on the task.
        DialogFactory.createDialog2Button(this, "提示", errorMsg, "确定",
                "取消", onClickListener, null).show();
    }
}
