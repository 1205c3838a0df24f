package com.draletor.nexus.ui.main.about;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.UpdateInfo;
import com.draletor.nexus.utils.ACache;
import com.draletor.nexus.utils.DialogFactory;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AboutFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Bind(R.id.text_view_version)
    TextView textViewVersion;

    @Bind(R.id.view_padding_left)
    View viewPaddingLeft;

    @Bind(android.R.id.text1)
    TextView text1;
    @Bind(R.id.image_view_next)
    ImageView imageViewNext;
    @Bind(R.id.liner_layout_check_update)
    LinearLayout linerLayoutCheckUpdate;

    private String mParam1;
    private String mParam2;

    /**
     * Passes the values through an arguments bundle, so they survive when the system recreates the
     * fragment through the empty constructor.
     */
    public static AboutFragment newInstance(String param1, String param2) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AboutFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Tap counters that live only as long as this fragment instance and are never reset, so each
     * threshold fires once per instance.
     */
    private int mEnvCount;
    private int mLogCount;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.text_view_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnvCount++;
                // Only exact counts match: the 20th tap stores one base URL in ACache under
                // App.KEY_SYL_URL, the 40th stores another, and later taps do nothing.
                switch (mEnvCount) {
                    case 20: {
                        String url = "http://203.0.113.10:9000/SYL/app/";
                        ACache.get(getActivity()).put(App.KEY_SYL_URL, url);
                        Toast.makeText(getActivity(), "环境指向:" + url, Toast.LENGTH_LONG).show();
                        break;
                    }
                    case 40: {
                        String url = "http://203.0.113.11:8070/syl/app/";
                        ACache.get(getActivity()).put(App.KEY_SYL_URL, url);
                        Toast.makeText(getActivity(), "环境指向:" + url, Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        });

        // Version
        final PackageManager pm = getActivity().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String suffix = "";
            // The suffix depends on App.AUTH_URL: "vauth" appends " v", "tauth" appends " t", and
            // anything else adds nothing. For example, versionName 1.2 and versionCode 5 with
            // vauth shows "Version 1.2 Build 5 v".
            if (App.AUTH_URL.contains("vauth")) {
                suffix += " v";
            } else if (App.AUTH_URL.contains("tauth")) {
                suffix += " t";
            }
            TextView version = (TextView) view.findViewById(R.id.text_view_version);
            version.setText("Version " + pi.versionName + " Build " + pi.versionCode + suffix);
            version.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("SYL", "version clicked");
                    mLogCount++;
                    // Acts only on the tenth tap, and only creates an empty file named network_log
                    // in the app's files directory; createNewFile leaves an existing file as it
                    // is.
                    if (mLogCount == 10) {
                        File root = getActivity().getFilesDir();
                        String logFlagPath = root.getAbsolutePath() + "/network_log";
                        File logFlag = new File(logFlagPath);
                        try {
                            logFlag.createNewFile();
                            Log.d("SYL", "log file created");
                            Toast.makeText(getActivity(), "Log已开启", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Check update
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        ImageView next = (ImageView) view.findViewById(R.id.image_view_next);
        title.setText("检查更新");
        next.setVisibility(View.VISIBLE);
        view.findViewById(R.id.liner_layout_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until onCompleted or onError dismisses it.
                final ProgressDialog progressDialog = DialogFactory.createProgressDialog(getActivity(), "正在检查更新...");
                progressDialog.show();
                // Captured now because getActivity() returns null once the fragment detaches, and
                // the callbacks below may run after that.
                final Activity activity = getActivity();
                Observable<UpdateInfo> observable = App.get(getActivity()).getAPI().getAppUpdateInfo("gathercenter");
                Subscriber<UpdateInfo> subscriber = new Subscriber<UpdateInfo>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Returns early when detached, which also skips the dismiss and the error
                        // dialog.
                        if (getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        showGetVersionError();
                    }

                    @Override
                    public void onNext(UpdateInfo updateInfo) {
                        if (getActivity() == null) {
                            return;
                        }
                        // An errcode of 0 means success. The latest version is parsed as an
                        // integer and compared with the installed versionCode: with 12 installed,
                        // "13" opens UpdateActivity and "12" shows the up-to-date dialog.
                        if (updateInfo.getErrcode() == 0) {
                            Log.d("SYL", "latest update info got");
                            try {
                                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
                                int version = Integer.parseInt(updateInfo.getResult().getLatestVersion());

                                if (pi.versionCode < version) {
                                    Intent intent = new Intent(getActivity(), UpdateActivity.class);
                                    intent.putExtra(UpdateActivity.KEY_UPDATE_APK_PATH, updateInfo.getResult().getDownloadPath());
                                    startActivity(intent);
                                } else {
                                    showLatestVersion();
                                }
                                // This return skips the error dialog below, which is reached on a
                                // nonzero errcode or a failed package lookup.
                                return;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        showGetVersionError();
                    }
                };

                // The request runs on the io scheduler and its results arrive on the main thread,
                // so the callbacks can touch views and dialogs.
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so they don't reference the destroyed view.
        ButterKnife.unbind(this);
    }

    /**
     * Both dialogs use getActivity(), and every caller checks first that the fragment is still
     * attached.
     */
    private void showGetVersionError() {
        DialogFactory.createDialog1Button(getActivity(), "出错啦！", "获取最新的版本失败，请稍后再试", "确定", null).show();
    }

    private void showLatestVersion() {
        DialogFactory.createDialog1Button(getActivity(), "提示", "已经是最新版本", "确定", null).show();
    }

}
