/*
 * Lets the user type a barrel ID and marks the matching entry in the barrel list passed in its
 * arguments as added. On a match it hands the whole list back to the hosting activity as a
 * RESULT_OK extra and finishes that activity; with no match it shows an error dialog and the
 * screen stays open. The list is read in onCreate and the click handler is wired in onViewCreated,
 * so confirm only runs after both.
 */
package com.draletor.nexus.ui.main.receiving;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.TaskBarrelInfo;
import com.draletor.nexus.utils.DialogFactory;

import java.util.ArrayList;

public class AddBarrelManuallyFragment extends Fragment {
    private static final String ARG_BARREL_LIST = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ArrayList<TaskBarrelInfo.Result> mBarrelList;

    private EditText mManuallyAdded;
    private Button mConfirm;
    private String mParam2;

    public AddBarrelManuallyFragment() {
    }

    /**
     * barrelList goes in as a Serializable, so every TaskBarrelInfo.Result element must be
     * serializable for the arguments Bundle to be saved.
     */
    public static AddBarrelManuallyFragment newInstance(ArrayList<TaskBarrelInfo.Result> barrelList, String param2) {
        AddBarrelManuallyFragment fragment = new AddBarrelManuallyFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BARREL_LIST, barrelList);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast of what newInstance stored; mBarrelList stays null when the fragment
            // has no arguments.
            mBarrelList = (ArrayList<TaskBarrelInfo.Result>)getArguments().getSerializable(ARG_BARREL_LIST);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_manually_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mManuallyAdded = (EditText)view.findViewById(R.id.edit_text_manually_add);
        mConfirm = (Button)view.findViewById(R.id.button_manually_confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        // The typed text is compared exactly, with no trimming and case kept, so "A1 " with a
        // trailing space does not match "A1".
        String addedBarrelId = mManuallyAdded.getText().toString();
        boolean addedFlag = false;
        // Stops at the first entry with that ID. An ID already marked added still counts as a
        // match and returns the list again.
        for (TaskBarrelInfo.Result r : mBarrelList) {
            if (addedBarrelId.equals(r.getBarrelID())) {
                r.setAdded(true);
                addedFlag = true;

                break;
            }
        }
        if (addedFlag) {
            Intent intent = new Intent();
            // This key has the same string value as AddBarrelsManuallyActivity.KEY_TASKINFO, so a
            // caller reading either constant gets the updated list.
            intent.putExtra(AddBarrelsByScanActivity.KEY_TASKINFO, mBarrelList);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        else {
            showErrorDialog("非本单的油桶号，添加失败");
        }
    }

    public void showErrorDialog(String errorMsg) {
        // Skipped once the fragment is detached, because the dialog needs an activity context.
        if (getActivity() != null) {
            DialogFactory.createDialog1Button(getActivity(), "出错啦!", errorMsg, "确定", null).show();
        }
    }
}
