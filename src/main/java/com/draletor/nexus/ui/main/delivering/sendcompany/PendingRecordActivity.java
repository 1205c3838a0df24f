/*
 * Screen for the pending send-company tasks: it gives ContainerActivity a fixed title, a new
 * PendingRecordFragment as content, and true for enableBackButton.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.nexus.ui.base.ContainerActivity;

public class PendingRecordActivity extends ContainerActivity
{
    @Override
    public
    @NonNull
    String getActivityTitle()
    {
        return "未完成送厂单";
    }

    @Override
    public
    @NonNull
    Fragment getContentFragment()
    {
        return PendingRecordFragment.newInstance();
    }

    @Override
    public
    @NonNull
    boolean enableBackButton()
    {
        return true;
    }
}
