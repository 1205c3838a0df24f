/*
 * Login screen that checks a phone number and password, logs in over two network steps, and loads
 * gather-center info before opening HostActivity. attemptLogin posts the account to App.AUTH_URL
 * through Ion, and the SSO reply's result becomes the base URL. It then calls the login API with
 * an MD5 hash of the password plus a fixed suffix. On success it stores the account name, hashed
 * password and access token in the UserFacade and the account name in ACache, then calls
 * getGatherCenterInfo. Only when that call succeeds is the info set on App and goHome starts
 * HostActivity and finishes this screen. Every callback checks isDestroyed before touching views,
 * and showError hides the spinner and brings back the form.
 */
package com.draletor.nexus.ui.main.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.local.UserFacade;
import com.draletor.nexus.data.remote.pojo.GatherCenterInfo;
import com.draletor.nexus.data.remote.pojo.Login;
import com.draletor.nexus.data.remote.pojo.SSO;
import com.draletor.nexus.ui.base.BaseActivity;
import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.utils.ACache;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A login screen that offers login via phone/password.
 */
public class LoginActivity extends BaseActivity {

    // UI references.
    EditText mAccount;
    EditText mPassword;
    View mLoadingView;
    View mLoginForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLoadingView = findViewById(R.id.login_progress);
        mLoginForm = findViewById(R.id.login_form);
        mAccount = (EditText) findViewById(R.id.phone);
        mPassword = (EditText) findViewById(R.id.password);
        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin(mAccount.getText().toString(), mPassword.getText().toString());
            }
        });

        // Prefills the account field with the name cached after the last successful login. It is
        // left blank when nothing is cached.
        String accountName = ACache.get(this).getAsString(App.KEY_LOGIN_NAME);
        if (!TextUtils.isEmpty(accountName)) {
            mAccount.setText(accountName);
        }
    }

    /**
     * Both parameters are read inside the nested callbacks, so they must stay effectively final.
     */
    private void attemptLogin(String phoneNumber, String password) {
        // Reset errors.
        mAccount.setError(null);
        mPassword.setError(null);

        // Check for a valid PASSWORD, if the user entered one.
        boolean cancel = false;
        View focusView = null;
        // The password is checked before the phone number. When both fail, focusView is
        // overwritten and focus goes to the account field.
        if (!isPasswordValid(password)) {
            mPassword.setError("密码不符合要求，过短或包含特殊字符");
            focusView = mPassword;
            cancel = true;
        }

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phoneNumber)) {
            mAccount.setError("必填项");
            focusView = mAccount;
            cancel = true;
        } else if (!isPhoneNumber(phoneNumber)) {
            mAccount.setError("手机号码错误");
            focusView = mAccount;
            cancel = true;
        }

        // focusView is set on every path that sets cancel, so requestFocus cannot hit null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showLoading();
            // The first request sends only the app type and the account, without the password. Its
            // reply decides which server the login call goes to.
            Ion.with(this)
                    .load(App.AUTH_URL)
                    .setMultipartParameter("appType", "nexus")
                    .setMultipartParameter("account", phoneNumber)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // isDestroyed guards against a reply that arrives after the activity
                            // is gone, where showError would touch dead views and show a dialog on
                            // a finished activity.
                            if (!isDestroyed()) {
                                if (e != null) {
                                    showError("服务器返回错误信息，请稍后再试\n\n" + e.getMessage());
                                } else {
                                    // The JsonObject is turned back into text and parsed into SSO
                                    // with Gson. A reply that does not fit SSO raises the
                                    // JsonSyntaxException caught below.
                                    String r = result.toString();
                                    Gson gson = new Gson();

                                    try {
                                        SSO sso = gson.fromJson(r, SSO.class);
                                        int errorCode = sso.getErrcode();
                                        if (errorCode != 0) {
                                            showError("服务器返回错误信息，请稍后再试\n\n" + sso.getErrmsg());
                                        } else {
                                            String url = sso.getResult();
                                            // The SSO result is stored as the base URL before
                                            // getAPI() is asked for the login call.
                                            App.get(LoginActivity.this).setBaseURL(url);
                                            // The password plus a fixed suffix is hashed with
                                            // CommonUtils.md5. This same hash is sent to the login
                                            // API and saved in the UserFacade on success.
                                            String encryptedPassword = CommonUtils.md5(password + "<PASSWORD_SALT>");
                                            Observable<Login> observable = App.get(LoginActivity.this).getAPI().login(phoneNumber, encryptedPassword);
                                            Subscriber<Login> s = new Subscriber<Login>() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    if (!isDestroyed()) {
                                                        showError("服务器返回错误信息，请稍后再试\n\n" + e.getMessage());
                                                    }
                                                }

                                                @Override
                                                public void onNext(Login login) {
                                                    if (!isDestroyed()) {
                                                        int errorCode = login.getErrcode();
                                                        if (errorCode == 0) {
                                                            App.get(LoginActivity.this).getUserFacade().setAccountName(phoneNumber);
                                                            App.get(LoginActivity.this).getUserFacade().setEncryptedPassword(encryptedPassword);
                                                            App.get(LoginActivity.this).getUserFacade().storageToken(login.getResult().getAccess_token());
                                                            ACache.get(LoginActivity.this).put(App.KEY_LOGIN_NAME, phoneNumber);
                                                            // The spinner stays on screen here.
                                                            // getGatherCenterInfo decides whether to go home or
                                                            // to show a closing error dialog.
                                                            getGatherCenterInfo();
                                                        } else {
                                                            String errMsg = login.getErrmsg();
                                                            showError(errMsg);
                                                        }
                                                    }
                                                }
                                            };
                                            // The login call runs on the io scheduler and its
                                            // callbacks run on the main thread.
                                            observable.subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(s);
                                        }
                                    } catch (JsonSyntaxException jse) {
                                        // The catch covers only parsing and building the call.
                                        // Failures of the login request itself arrive in the
                                        // subscriber's onError.
                                        jse.printStackTrace();
                                        showError("服务器返回错误信息，请稍后再试\n\n" + jse.getMessage());
                                    }

                                }
                            }

                        }
                    });
        }
    }

    private boolean isPhoneNumber(String phoneNumber) {
        return CommonUtils.isMobileNO(phoneNumber);
    }

    private boolean isPasswordValid(String password) {
        return CommonUtils.isValidPassword(password);
    }

    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoginForm.setVisibility(View.GONE);
    }

    /**
     * showError swaps the spinner back for the form and shows a non-cancelable dialog, so the user
     * has to tap the button to dismiss it.
     */
    public void showError(String errorMsg) {
        mLoadingView.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.VISIBLE);
        Dialog d = DialogFactory.createDialog1Button(this, "出错啦!", errorMsg, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        d.setCancelable(false);
        d.show();
    }

    public void showLoginForm() {
        mLoadingView.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.VISIBLE);
    }

    /**
     * finish() removes the login screen after HostActivity starts, so Back does not return here.
     */
    public void goHome() {
        Intent intent = new Intent(this, HostActivity.class);
        startActivity(intent);
        finish();
    }

    public void exit() {
        finish();
    }

    /**
     * A second login path: it hashes with CommonUtils.getEncryptedPwd instead of md5 with a
     * suffix, and formats network errors through CommonUtils.getErrorMsg. Errcode 0 stores the
     * credentials and loads gather-center info. Errcode 3001 shows the server's message, and any
     * other code shows a generic bad-format message.
     */
    void login(final String account, String password) {
        final String encryptedPassword = CommonUtils.getEncryptedPwd(password);
        Observable<Login> o = App.sApp.getAPI().login(account, encryptedPassword);
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Login>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDestroyed()) {
                            showError(CommonUtils.getErrorMsg(e));
                        }
                    }

                    @Override
                    public void onNext(final Login l) {
                        if (!isDestroyed()) {
                            if (l.getErrcode() == 0) {
                                UserFacade userFacade = App.sApp.getUserFacade();
                                userFacade.setAccountName(account);
                                userFacade.setEncryptedPassword(encryptedPassword);
                                userFacade.storageToken(l.getResult().getAccess_token());
                                ACache.get(LoginActivity.this).put(App.KEY_LOGIN_NAME, account);
                                getGatherCenterInfo();
                            } else if (l.getErrcode() == 3001) {
                                showError(l.getErrmsg());
                            } else {
                                showError("服务器返回格式不正确");
                            }
                        }
                    }
                });
    }


    /**
     * Uses the token just stored by a successful login. On failure the non-cancelable dialog's
     * button finishes this activity instead of returning to the form.
     */
    private void getGatherCenterInfo() {
        UserFacade userFacade = App.sApp.getUserFacade();
        Observable<GatherCenterInfo> o = App.sApp.getAPI().getGatherCenterInfo(userFacade.getToken());
        o.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GatherCenterInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDestroyed()) {
                            Dialog d = DialogFactory.createDialog1Button(LoginActivity.this, "出错啦!", "网络请求错误，请稍后重试", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            d.setCancelable(false);
                            d.show();
                        }
                    }

                    @Override
                    public void onNext(GatherCenterInfo gatherCenterInfo) {
                        if (!isDestroyed()) {
                            // A null reply and a non-zero errcode both count as failure and get
                            // the same closing dialog.
                            if (gatherCenterInfo == null || gatherCenterInfo.getErrcode() != 0) {
                                Dialog d = DialogFactory.createDialog1Button(LoginActivity.this, "出错啦!", "网络返回错误，请稍后重试", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                                d.setCancelable(false);
                                d.show();
                            } else {
                                // The info is set on App before goHome, so it is already stored
                                // when HostActivity is started.
                                App.sApp.setInfo(gatherCenterInfo);
                                LoginActivity.this.goHome();
                            }
                        }
                    }
                });
    }
}
