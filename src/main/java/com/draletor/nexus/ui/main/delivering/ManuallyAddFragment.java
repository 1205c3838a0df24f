/*
 * Lets the user type a barrel ID by hand and returns it to whoever started the hosting activity
 * for a result. onCreateView inflates the layout, and onViewCreated binds the field and the
 * confirm button. Clicking confirm sets RESULT_OK with the text attached and then finishes the
 * activity.
 */
package com.draletor.nexus.ui.main.delivering;

import android.app.Activity;
import android.app.Dialog;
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
import com.draletor.nexus.utils.DialogFactory;

public class ManuallyAddFragment extends Fragment {

    private EditText mManuallyAdded;

    private Button mConfirm;

    /**
     * Extra key under which confirm stores the typed ID; the caller that started the activity for
     * a result reads the string back with this same key.
     */
    public static final String KEY_BARREL = "key_barrel";

    public static ManuallyAddFragment newInstance() {
        ManuallyAddFragment fragment = new ManuallyAddFragment();
        return fragment;
    }

    public ManuallyAddFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manually_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mManuallyAdded = (EditText) view.findViewById(R.id.edit_text_manually_add);
        mConfirm = (Button) view.findViewById(R.id.button_manually_confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }

        });
    }

    /**
     * Reads the field as typed, with no trimming or checks, so an empty field returns an empty
     * string under KEY_BARREL. The result is set before finish so that the caller receives
     * RESULT_OK and the extra instead of a cancelled result.
     */
    private void confirm() {
        String addedBarrelId = mManuallyAdded.getText().toString();
        Intent intent = new Intent();
        intent.putExtra(KEY_BARREL, addedBarrelId);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Shows a one-button error dialog only while the fragment is attached, because getActivity()
     * is null after detachment and there would be no context to build the dialog from.
     */
    public void showErrorDialog(String errorMsg) {
        if (getActivity() != null) {
            Dialog dialog = DialogFactory.createDialog1Button(getActivity(), "出错啦!", errorMsg, "确定", null);
            dialog.show();
        }
    }

}
