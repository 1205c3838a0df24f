/*
 * Downloads and installs an app update. onViewCreated finds the status text and progress bar, then
 * asks for permission to write external storage. Only when that is granted does update() start the
 * Ion download of mApkPath, updating the bar and a percentage text as bytes arrive. On success the
 * file goes to CommonUtils.installApp and the activity finishes; onDestroy cancels any download
 * still tied to the activity.
 */
package com.draletor.nexus.ui.main.about;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.draletor.nexus.R;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import rx.functions.Action1;

public class UpdateFragment extends Fragment {

    private static final String ARG_APK_PATH = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mApkPath;
    private String mParam2;
    private TextView mUpdateInfo;
    private ProgressBar mProgress;


    /**
     * Puts the download path into the arguments, so it is restored when the system recreates the
     * fragment.
     */
    public static UpdateFragment newInstance(String apkPath, String param2) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_APK_PATH, apkPath);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public UpdateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mApkPath = getArguments().getString(ARG_APK_PATH);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUpdateInfo = (TextView) view.findViewById(R.id.text_view_update);
        mProgress = (ProgressBar) view.findViewById(R.id.progressbar_update_apk);

        // The download starts only from the permission result; if permission is refused, only an
        // error dialog appears and nothing is fetched.
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            update();
                        } else {
                            DialogFactory.createGenericErrorDialog(getActivity(), "获取权限失败，需要您的授权才能更新").show();
                        }
                    }
                });
    }

    public void update() {
        mUpdateInfo.setText("正在下载中...");
        // The app's own folder, not a fixed path at the root of the shared storage.
        final String downloadFileName = getActivity().getExternalFilesDir(null) + "/app-merchant-" + System.currentTimeMillis() + ".apk";
        Ion.with(getActivity())
                .load(mApkPath)
                .progressBar(mProgress)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Posted to the UI thread because the callback may run on another thread.
                        // The percent is downloaded divided by total, times 100: 512 of 2048 bytes
                        // shows 25.00%, and the cast to double stops 512/2048 from truncating to
                        // 0.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                double percent = (double) downloaded / total * 100;
                                mUpdateInfo.setText("正在下载中...  " + String.format("%.2f", percent) + "%");
                            }
                        });
                    }
                })
                .write(new File(downloadFileName))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // On failure only the text changes and the screen stays open; on success
                        // the file goes to installApp before the activity finishes.
                        if (e != null) {
                            mUpdateInfo.setText("下载失败，请稍后再试");
                        } else {
                            mUpdateInfo.setText("下载完成");
                            CommonUtils.installApp(getActivity(), file);
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the Ion requests started with this activity as their context, so a download
        // still in flight stops along with the screen.
        Ion.getDefault(getActivity().getApplicationContext()).cancelAll(getActivity());
    }
}
