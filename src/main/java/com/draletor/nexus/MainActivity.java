/*
 * Runs the splash-screen startup chain that decides where the user lands. With a network, ping
 * waits briefly, asks the server for its status and version, stores the result in Persistent and
 * hands off to checkApkVersion. That step may route to the update screen, or on to checkAccount.
 * For a logged-in user, the account goes to AUTH_URL and the reply becomes the app base URL;
 * renewToken then logs in again, and getGatherCenterInfo stores the center info and opens
 * HostActivity. Every failure shows a dialog that can't be dismissed, whose button finishes the
 * activity.
 */
package com.draletor.nexus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.draletor.nexus.data.local.UserFacade;
import com.draletor.nexus.data.remote.UserService;
import com.draletor.nexus.data.remote.pojo.GatherCenterInfo;
import com.draletor.nexus.data.remote.pojo.Login;
import com.draletor.nexus.data.remote.pojo.Message;
import com.draletor.nexus.data.remote.pojo.Nexus;
import com.draletor.nexus.data.remote.pojo.SSO;
import com.draletor.nexus.data.runtime.ServerResponseErrorException;
import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.about.UpdateActivity;
import com.draletor.nexus.ui.main.login.LoginActivity;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity {
    /**
     * Milliseconds slept on the io scheduler before the status request goes out.
     */
    private static final int DELAY_TIME = 200;
    /**
     * Request code for the optional-upgrade screen. onActivityResult finishes the splash screen
     * whatever that screen returns.
     */
    private static final int REQUEST_CODE_UPGRADE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        setContentView(R.layout.splash);

        // 检测网络连接
        if (!CommonUtils.isNetworkConnected(this)) {
            // Without a network the startup chain never begins; this dialog's only button closes
            // the screen.
            showErrorDialog("无法连接到网络，请检查您的网络，稍后再试");
        } else {
            ping();
        }
    }

    /**
     * Builds a one-item stream that sleeps DELAY_TIME and then emits, so the nexus request starts
     * after the pause. subscribeOn runs both the sleep and the request on the io scheduler, and
     * results arrive on the main thread. An interrupted sleep is only printed, and the request
     * still goes out.
     */
    private void ping() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    Thread.sleep(DELAY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<String, Observable<Nexus>>() {
            @Override
            public Observable<Nexus> call(String s) {
                return UserService.Factory.getInstance().nexus();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Nexus>() {
            @Override
            public void call(final Nexus m) {
                // The user may have left the splash screen while the ping ran.
                if (isDestroyed()) {
                    return;
                }
                // RxJava's safe subscriber passes exceptions thrown in this action to the error
                // action below, so both checks end in the error dialog with this message. A
                // non-zero errcode, or any server status other than "available", is treated as
                // maintenance.
                if (m.getErrcode() != 0) {
                    throw new ServerResponseErrorException("服务正在维护中，请稍后再试");
                }

                if (!"available".equals(m.getResult().getServerStatus())) {
                    throw new ServerResponseErrorException("服务正在维护中，请稍后再试");
                }
                // The status result is stored and persisted so later screens can read it through
                // Persistent.getInstance().
                Persistent.getInstance().nexus = m;
                Persistent.getInstance().persist();

                // 检测App版本，如果当前版本低于远程版本，提示用户升级
                checkApkVersion(m);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (!isDestroyed()) {
                    showErrorDialog(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Compares the installed versionCode with the server's latest version. Example: installed 5,
     * latest 7 and isForceUpgrade 1 gives the forced dialog. Any other isForceUpgrade value gives
     * the optional one, and installed 7 or higher goes straight to checkAccount.
     */
    private void checkApkVersion(final Nexus m) {
        try {
            PackageManager pm = getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            int version = m.getResult().getLatestVersion();
            if (pi.versionCode < version) {
                if (m.getResult().getIsForceUpgrade() == 1) {
                    // Both buttons finish this activity, so the user can't get past the splash
                    // screen except through the update screen. setCancelable(false) stops back
                    // from dismissing the dialog.
                    Dialog force = createSimpleOkCancelDialogWithListener(this, "版本过期",
                            "您的App版本太旧，必须升级到最新版本才能继续使用，请升级到最新版本使用最新功能",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                                    intent.putExtra(UpdateActivity.KEY_UPDATE_APK_PATH, m.getResult().getApkDownloadPath());
                                    startActivity(intent);
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    force.setCancelable(false);
                    force.show();
                } else {
                    // OK opens the update screen and waits on REQUEST_CODE_UPGRADE, after which
                    // onActivityResult closes this screen. Cancel continues the normal startup.
                    Dialog d = createSimpleOkCancelDialogWithListener(this, "发现新版本",
                            "请升级到最新版本使用最新功能",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                                    intent.putExtra(UpdateActivity.KEY_UPDATE_APK_PATH, m.getResult().getApkDownloadPath());
                                    startActivityForResult(intent, REQUEST_CODE_UPGRADE);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkAccount();
                                }
                            });
                    d.setCancelable(false);
                    d.show();
                }
            } else {
                checkAccount();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info can't be read, the version check is skipped and startup goes on.
            checkAccount();
        }
    }

    /**
     * Crash logs are reported only on Wi-Fi, and a failed report leaves the cached log for a later
     * launch. A user who isn't logged in goes straight to LoginActivity.
     */
    private void checkAccount() {
        // wifi环境下提交崩溃日志
        if (NetworkUtil.isWifi(this)) {
            reportCrashLog();
        }
        // 判断用户是已经登录
        if (App.sApp.getUserFacade().isLoggedIn()) {
            // 若登录了。获取当前应用程序保存登录用户的账号
            String account = App.sApp.getUserFacade().getAccountName();
            // Uses AUTH_URL as App.onCreate left it, so a debuggable build asks the test host. The
            // app type and the stored account are posted as multipart fields.
            Ion.with(this).load(App.AUTH_URL)
                    .setMultipartParameter("appType", "nexus")
                    .setMultipartParameter("account", account).asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // A non-null e means the request or its JSON parsing failed. Otherwise
                            // the body is mapped to SSO, and a JsonSyntaxException from that
                            // mapping also ends in the error dialog.
                            if (!isDestroyed()) {
                                if (e != null) {
                                    showErrorDialog("服务器返回错误信息，请稍后再试\n\n" + e.getMessage());
                                } else {
                                    String s = result.toString();
                                    Gson gson = new Gson();
                                    try {
                                        SSO sso = gson.fromJson(s, SSO.class);
                                        int error_code = sso.getErrcode();
                                        if (error_code != 0) {
                                            showErrorDialog("服务器返回错误信息，请稍后再试\n\n" + sso.getErrmsg());
                                        } else {
                                            // 修改BaseURL
                                            String url = sso.getResult();
                                            // The SSO result is the new base URL. setBaseURL drops
                                            // the cached service, so the login in renewToken
                                            // reaches this URL; that is why this call must come
                                            // before entry.
                                            App.get(MainActivity.this).setBaseURL(url);
                                            // 登录/登录状态
                                            entry();
                                        }
                                    } catch (JsonSyntaxException e1) {
                                        e1.printStackTrace();
                                        showErrorDialog("服务器返回错误信息，请稍后再试\n\n" + e1.getMessage());
                                    }
                                }
                            }
                        }
                    });
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Checks login state again. Only a logged-in user renews the token; anyone else is sent to
     * LoginActivity.
     */
    private void entry() {
        App app = App.get(this);

        if (app.getUserFacade().isLoggedIn()) {
            Log.d(App.TAG, "already logged in, renew token");
            renewToken();
        } else {
            Log.d(App.TAG, "not logged in, go login");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Logs in again with the stored account and encrypted password. A zero errcode stores the new
     * access token before getGatherCenterInfo, which reads it. Any other errcode is treated as an
     * expired session: the button logs out and opens LoginActivity. Network errors only offer to
     * close the screen.
     */
    private void renewToken() {
        // 已经登录过，重新登录以更新token
        UserFacade uf = App.sApp.getUserFacade();
        Observable<Login> o = App.sApp.getAPI().login(uf.getAccountName(),
                uf.getEncryptedPassword());
        // subscribeOn moves the request to io wherever it sits in the chain, and observeOn
        // delivers the callbacks on the main thread.
        o.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Login>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDestroyed()) {
                            Dialog d = DialogFactory.createDialog1Button(MainActivity.this,
                                    "出错啦!", "网络请求错误，请稍后重试", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MainActivity.this.finish();
                                        }
                                    });
                            d.setCancelable(false);
                            d.show();
                        }
                    }

                    @Override
                    public void onNext(Login l) {
                        if (!isDestroyed()) {
                            if (l.getErrcode() == 0) {
                                UserFacade uf = App.sApp.getUserFacade();
                                uf.storageToken(l.getResult().getAccess_token());
                                getGatherCenterInfo();
                            } else {
                                Dialog d = DialogFactory.createDialog1Button(MainActivity.this,
                                        "出错啦!", "登录过期，请重新登录", "确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                UserFacade uf = App.sApp.getUserFacade();
                                                uf.logout();
                                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                d.setCancelable(false);
                                d.show();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the center info with the token renewToken just stored; a null result or a non-zero
     * errcode counts as an error. On success the info is saved through App.setInfo, where
     * App.getInfo later reads it, and HostActivity replaces this screen.
     */
    private void getGatherCenterInfo() {
        UserFacade uf = App.sApp.getUserFacade();
        Observable<GatherCenterInfo> o = App.sApp.getAPI().getGatherCenterInfo(uf.getToken());
        o.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GatherCenterInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDestroyed()) {
                            Dialog d = DialogFactory.createDialog1Button(MainActivity.this,
                                    "出错啦!", "网络请求错误，请稍后重试", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MainActivity.this.finish();
                                        }
                                    });
                            d.setCancelable(false);
                            d.show();
                        }
                    }

                    @Override
                    public void onNext(GatherCenterInfo gatherCenterInfo) {
                        if (!isDestroyed()) {
                            if (gatherCenterInfo != null && gatherCenterInfo.getErrcode() == 0) {
                                App.sApp.setInfo(gatherCenterInfo);
                                Intent intent = new Intent(MainActivity.this,
                                        HostActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Dialog d = DialogFactory.createDialog1Button(MainActivity.this,
                                        "出错啦!", "网络返回错误，请稍后重试", "确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MainActivity.this.finish();
                                            }
                                        });
                                d.setCancelable(false);
                                d.show();
                            }
                        }
                    }
                });
    }

    /**
     * Shared error dialog. It can't be dismissed, so its single button always ends the activity.
     */
    private void showErrorDialog(String message) {
        Dialog error = DialogFactory.createDialog1Button(MainActivity.this, "出错啦！", message, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });
        error.setCancelable(false);
        error.show();
    }

    /**
     * Builds the two-button dialog but doesn't show it. Callers make it non-cancelable, so one of
     * the two listeners always decides the next step.
     */
    public static Dialog createSimpleOkCancelDialogWithListener(Context context, String title, String message,
                                                                DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", cancelListener);
        return alertDialog.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_UPGRADE is handled. Whatever the update screen returns, the splash
        // screen closes instead of going on to checkAccount.
        switch (requestCode) {
            case REQUEST_CODE_UPGRADE:
                finish();
                break;
        }
    }

    /**
     * Sends the cached crash content along with the OS release, app type, version name and code,
     * and device model, marked as a crash message. The cache is cleared only on errcode 0; any
     * other reply leaves it for the next report, and request failures are only logged.
     */
    private void reportCrashLog() {
        String content = CrashHandler.getInstance().getCrashContent(getApplicationContext());
        if (!TextUtils.isEmpty(content)) {
            PackageManager pm = getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                String os = "Android_" + Build.VERSION.RELEASE; // 系统版本号
                String appType = "nexus";//应用名称
                String appVersion = pi.versionName + " " + pi.versionCode;//应用版本号
                String phoneType = Build.MODEL;
                String orderId = "";
                String messageType = "crash";

                UserService.Factory.getInstance().message(os, appType, appVersion, phoneType, orderId, messageType, content)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Message>() {
                            @Override
                            public void call(Message message) {
                                if (message.getErrcode() == 0) {
                                    CrashHandler.getInstance().cleanCrashCache(getApplicationContext());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(App.TAG, String.valueOf(throwable.getMessage()));
                            }
                        });

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
