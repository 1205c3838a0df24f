/*
 * Builds a single padded TextView listing the gather centre's name, account, address, phone and
 * area, read from the info kept by App.
 */
package com.draletor.nexus.ui.main.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletor.nexus.App;
import com.draletor.nexus.data.remote.pojo.GatherCenterInfo;
import com.draletor.nexus.utils.CommonUtils;

/**
 * Shows the gather centre's details kept at login.
 */
public class InfoFragment extends Fragment {

    /**
     * Both parameters are ignored; every instance is the same.
     */
    public static InfoFragment newInstance(String param1, String param2) {
        return new InfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the info to be loaded; a null info or result would throw here.
        GatherCenterInfo.Result info = App.get(getActivity()).getInfo().getResult();
        TextView text = new TextView(getActivity());
        // Converts with the system display density; for example, at density 2, 16 dp gives 32 px
        // on each side.
        int padding = CommonUtils.dpToPx(16);
        text.setPadding(padding, padding, padding, padding);
        text.setText("名称: " + info.getGatherCenterName() + "\n"
                + "账号: " + info.getGatherCenterAccount() + "\n"
                + "地址: " + info.getGatherCenterAddr() + "\n"
                + "电话: " + info.getGatherCenterPhone() + "\n"
                + "区域: " + info.getAreaName());
        return text;
    }
}
