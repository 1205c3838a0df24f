/*
 * Screen for changing the signed-in user's password, built as a ContainerActivity around one
 * fragment. The fragment checks the three inputs in a fixed order and, once they pass, shows a
 * blocking progress dialog and sends the old and new passwords with the session token to the API.
 * A successful reply shows a dialog whose only button ends the activity with RESULT_LOGOUT, so the
 * caller can sign the user out. A failure shows the error message in a dialog and leaves the form
 * as it is for another try.
 */
package com.draletor.nexus.ui.main.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.ChangePwd;
import com.draletor.nexus.ui.base.ContainerActivity;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangePasswordActivity extends ContainerActivity {
    /**
     * Result code the caller receives after a successful change, used as a signal to log out.
     */
    public static final int RESULT_LOGOUT = 1009;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return "修改密码";
    }

    @NonNull
    @Override
    public boolean enableBackButton() {
        return true;
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        return ChangePasswordFragment.newInstance();
    }

    /**
     * Sets the result before finishing so that it reaches the caller's onActivityResult.
     */
    public void logout(){
        setResult(RESULT_LOGOUT);
        finish();
    }

    public static class ChangePasswordFragment extends Fragment{
        @Bind(R.id.edit_text_old_password)
        EditText mOldPwd;
        @Bind(R.id.edit_text_new_password)
        EditText mNewPwd;
        @Bind(R.id.edit_text_new_password_confirm)
        EditText mNewPwdConfirm;
        @Bind(R.id.button_change_password)
        Button mChangePwd;
        /**
         * A public no-argument constructor lets Android recreate the fragment on its own.
         */
        public ChangePasswordFragment(){

        }
        public static ChangePasswordFragment newInstance(){
            ChangePasswordFragment fragment = new ChangePasswordFragment();

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_change_password, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The fields stay null until this bind, so it has to run before the click listener
            // uses them.
            ButterKnife.bind(this, view);

            mChangePwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptChangePwd();
                }
            });
        }

        /**
         * The checks stop at the first failure, which puts the error and focus on that field
         * alone; for example, a filled old password with an empty new one flags only the
         * new-password field. A request is sent only when all four checks pass.
         */
        private void attemptChangePwd(){
            String oldPwd = mOldPwd.getText().toString();
            String newPwd = mNewPwd.getText().toString();
            String newPwdConfirm = mNewPwdConfirm.getText().toString();

            if(TextUtils.isEmpty(oldPwd)){
                mOldPwd.setError("旧密码不能为空");
                mOldPwd.requestFocus();
            }else if(TextUtils.isEmpty(newPwd)){
                mNewPwd.setError("新密码不能为空");
                mNewPwd.requestFocus();
            }else if(!CommonUtils.isValidPassword(newPwd)) {
                mNewPwd.setError("密码只能由4到16为字母和数字组成，不能包含特殊字符");
                mNewPwd.requestFocus();
            }else if(!newPwd.equals(newPwdConfirm)){
                mNewPwdConfirm.setError("两次输入的密码不一致");
                mNewPwdConfirm.requestFocus();
            }else {
                final ProgressDialog progressDialog = DialogFactory.createProgressDialog(getActivity(),"正在修改密码...");
                // The dialog cannot be cancelled, so the user cannot start a second request while
                // this one runs.
                progressDialog.setCancelable(false);
                progressDialog.show();
                String token = App.get(getActivity()).getUserFacade().getToken();
                // passwords are sent as salted MD5 hashes
                oldPwd = CommonUtils.getEncryptedPwd(oldPwd);
                newPwd = CommonUtils.getEncryptedPwd(newPwd);
                Observable<ChangePwd> changePwdObservable = App.get(getActivity()).getAPI().changePwd(token,oldPwd,newPwd);
                Subscriber<ChangePwd> subscriber = new Subscriber<ChangePwd>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the fragment is detached, the callback returns without dismissing the
                        // progress dialog.
                        if(getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        alertChangePwdFail(e.getMessage());
                    }

                    @Override
                    public void onNext(ChangePwd changePwd) {
                        if(getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        // Errcode 0 means success; any other value shows the server's errmsg.
                        if(changePwd.getErrcode() == 0){
                            alertChangePwdSuccess();
                        }else {
                            alertChangePwdFail(changePwd.getErrmsg());
                        }
                    }
                };
                // The request runs on the io scheduler and the callbacks run on the main thread,
                // so the dialogs can be shown from them.
                changePwdObservable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(subscriber);
            }

        }

        /**
         * The dialog cannot be cancelled, so its button, which calls logout, is the only way to
         * leave it.
         */
        private void alertChangePwdSuccess(){
            Dialog dialog = DialogFactory.createDialog1Button(getActivity(), "修改密码", "修改密码成功，请重新登录", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cast assumes this fragment is always hosted by ChangePasswordActivity,
                    // as getContentFragment arranges.
                    ChangePasswordActivity activity = (ChangePasswordActivity) getActivity();
                    activity.logout();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * The button does nothing beyond closing the dialog, so the entered values stay in place
         * for a retry.
         */
        public void alertChangePwdFail(String failMessage){
            Dialog dialog = DialogFactory.createDialog1Button(getActivity(),"修改密码失败", failMessage, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }


    }
}
