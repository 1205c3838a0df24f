/*
 * Runs the receive step for one pending task. It loads the task's barrel list from the server and
 * shows it as rendered HTML, and the user marks barrels through a barcode-scan or manual-add child
 * activity before confirming the task with the server. mTask comes from the fragment arguments in
 * onCreate, and mData holds the barrel list; each child activity gets mData's list and returns an
 * updated list that replaces it. submit counts the marked barrels and goes straight to goNext when
 * all are marked, otherwise it asks first. goNext sends the unmarked barrel IDs as a JSON array
 * and, on success, finishes the host activity with RESULT_SUBMITTED.
 */
package com.draletor.nexus.ui.main.receiving;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.ConfirmSendOil;
import com.draletor.nexus.data.remote.pojo.PendingTaskList;
import com.draletor.nexus.data.remote.pojo.TaskBarrelInfo;
import com.draletor.nexus.utils.AppUtils;
import com.draletor.nexus.utils.DialogFactory;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.Serializable;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HandleOrderFragment extends Fragment {
    /**
     * Shared with HandleOrderActivity; the value is a whole PendingTaskList.Result.
     */
    public static final String ARG_TASK = "param1";

    /**
     * Result code the host activity finishes with, set only after the server confirms the task and
     * the user closes the success dialog.
     */
    public static final int RESULT_SUBMITTED = 0x00000005;

    /**
     * The two request codes only need to differ, so onActivityResult can route each child's result
     * to its own handler.
     */
    public static final int REQUEST_CODE_MANUALLY_ADD = 0x14;
    public static final int REQUEST_CODE_BARCODE_SCAN = 0x0a;

    /**
     * Task from the arguments; its ID keys both server calls, and its gather name and phone head
     * the rendered text.
     */
    private PendingTaskList.Result mTask;

    private TextView mInfo;

    private TextView mTaskInfo;

    private Button mButtonNext;

    /**
     * Root view, kept invisible from onViewCreated until showTaskDetail has data to display.
     */
    private View mRootContainer;

    /**
     * Barrel list for the task; null until the server response or a child activity result arrives,
     * then replaced as a whole by each child result.
     */
    private TaskBarrelInfo mData;

    public HandleOrderFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param task the current task info passed to the fragment
     * @return A new instance of fragment HandleOrderFragment.
     */
    public static HandleOrderFragment newInstance(PendingTaskList.Result task) {
        HandleOrderFragment fragment = new HandleOrderFragment();
        Bundle args = new Bundle();

        // The whole task object is stored as a Serializable, so it comes back from the arguments
        // bundle when the fragment is recreated.
        args.putSerializable(ARG_TASK, task);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments mTask stays null, and the getContent call in onViewCreated reads
            // its task ID.
            mTask = (PendingTaskList.Result) getArguments().getSerializable(ARG_TASK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_pending_list, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mRootContainer = view;
        // Hidden so the layout is not shown empty before the barrel list loads.
        mRootContainer.setVisibility(View.INVISIBLE);

        mButtonNext = (Button) view.findViewById(R.id.button_receive_pending_task_next);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // get the reference to the current task info
        mInfo = (TextView) view.findViewById(R.id.text_view_current_task_info);

        View scanButton = view.findViewById(R.id.button_barcode_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera, vibrate and flashlight are requested together; the callback gets one
                // Boolean, true only if all of them were granted.
                RxPermissions.getInstance(getActivity())
                             .request(Manifest.permission.CAMERA,
                                 Manifest.permission.VIBRATE,
                                 Manifest.permission.FLASHLIGHT)
                             .subscribe(new Action1<Boolean>() {
                                 @Override
                                 public void call(Boolean granted) {
                                     if (granted) {
                                         Intent intent = new Intent(getActivity(), AddBarrelsByScanActivity.class);

                                         // The child activity receives the current barrel list
                                         // under KEY_TASKINFO and is expected to return the
                                         // updated list under the same key.
                                         intent.putExtra(AddBarrelsByScanActivity.KEY_TASKINFO, mData.getResult());
                                         startActivityForResult(intent, REQUEST_CODE_BARCODE_SCAN);
                                     } else {

                                         showErrorDialog("获取权限失败，启动照相机需要您的授权");
                                     }

                                 }
                             });
            }
        });

        View manuallyAdd = view.findViewById(R.id.button_add_manual);
        manuallyAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddBarrelsManuallyActivity.class);
                // Manual entry needs no runtime permission, so it starts directly with the same
                // current list; its result arrives under REQUEST_CODE_MANUALLY_ADD.
                intent.putExtra(AddBarrelsManuallyActivity.KEY_TASKINFO, mData.getResult());
                startActivityForResult(intent, REQUEST_CODE_MANUALLY_ADD);
            }
        });

        // Loading starts only after all views are bound, because showTaskDetail writes to
        // mRootContainer and mInfo.
        getContent(mTask.getTaskID());
    }


    private void submit() {

        final int count = mData.getResult().size();
        int counter = 0;

        for (TaskBarrelInfo.Result r : mData.getResult()) {
            if (r.isAdded()) {
                counter++;
            }
        }

        // An empty list gives count 0 and counter 0, so 0 >= 0 moves on without a prompt; with 3
        // barrels of which 2 are marked, 2 >= 3 fails and the user is asked whether to force the
        // next step.
        if (counter >= count) {
            // all barrels of the form recognized
            goNext();
        } else {
            showConfirmDialog("本单还有油桶尚未扫描，强制进入下一步？");
        }
    }

    private void showConfirmDialog(String confirmMsg) {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming submits anyway, with the unmarked barrels reported as missing; the
                // negative button has no listener and leaves the screen as it is.
                goNext();
            }

        };

        DialogFactory.createDialog2Button(
            getActivity(), "提示", confirmMsg, "确定",
            "取消", onClickListener, null).show();
    }


    private void goNext() {

        ArrayList<String> missingBarrels = new ArrayList<String>();

        // Only unmarked barrels are collected, since these are what the server is told is missing.
        for (TaskBarrelInfo.Result r : mData.getResult()) {
            if (!r.isAdded())
                missingBarrels.add(r.getBarrelID());
        }

        GsonBuilder gsonbuilder = new GsonBuilder().serializeNulls();
        Gson gson = gsonbuilder.create();

        // For example, unmarked IDs A and B become ["A","B"], and when every barrel is marked the
        // string is [].
        String finalStr = gson.toJson(missingBarrels);
        Log.d("SYL", "mission barrels: " + finalStr);

        // Not cancelable, so the user cannot act again while the request is in flight; the result
        // callbacks dismiss it when the activity is still attached.
        final ProgressDialog dialog = DialogFactory.createProgressDialog(getActivity(), "正在确认...");

        dialog.setCancelable(false);
        dialog.show();

        // The task ID is sent as a string and the missing barrels as the JSON text built above.
        Observable<ConfirmSendOil> o = App.sApp.getAPI().confirmSendOilTask(
            App.sApp.getUserFacade().getToken(),
            String.valueOf(mTask.getTaskID()),
            "", finalStr
        );

        // The request runs on the I/O scheduler and callbacks arrive on the main thread, so they
        // may touch views and dialogs.
        o.subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Subscriber<ConfirmSendOil>() {
             @Override
             public void onCompleted() {
             }

             @Override
             public void onError(Throwable e) {

                 // The activity may be gone when the response arrives; the getActivity() checks
                 // keep dialogs off a detached fragment.
                 if(getActivity() != null) {
                     dialog.dismiss();
                     showErrorDialog(e.getMessage());
                 }

             }

             @Override
                 public void onNext(ConfirmSendOil confirmSendOil) {
                 if(getActivity() != null) {
                     dialog.dismiss();
                 }

                 // Three outcomes: a null body, a non-zero errcode showing the server's message,
                 // and errcode 0, the only success.
                 if (confirmSendOil == null) {
                     showErrorDialog("服务器返回错误信息");

                 } else if (confirmSendOil.getErrcode() != 0) {
                     showErrorDialog(confirmSendOil.getErrmsg());

                 } else if (getActivity() != null) {
                     // success
                     Dialog confirm = DialogFactory.createDialog1Button(
                         getActivity(), "成功", "本单已经成功收取", "确定",

                         new DialogInterface.OnClickListener() {

                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 // This runs only from the success dialog's button, and that
                                 // dialog is not cancelable, so acknowledging it is the way the
                                 // screen closes as submitted.
                                 getActivity().setResult(RESULT_SUBMITTED);
                                 getActivity().finish();
                             }
                         });
                     confirm.setCancelable(false);
                     confirm.show();

                 }
             }
         });

    }


    /**
     * Fetches the task's barrel list; on error a fixed message is shown rather than the exception
     * text used in goNext.
     */
    private void getContent(long taskId) {

        // the network part
        Observable<TaskBarrelInfo> o
            = App.sApp.getAPI().getSendOilTaskBarrelInfoByID(
            App.sApp.getUserFacade().getToken(),
            String.valueOf(taskId));

        o.subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Subscriber<TaskBarrelInfo>() {
             @Override
             public void onCompleted() {
             }

             @Override
             public void onError(Throwable e) {
                 if(getActivity() != null)
                    showErrorDialog("获取送油单信息失败");
             }

             @Override
             public void onNext(TaskBarrelInfo taskBarrelInfo) {
                 // A scan or manual-add result that came first holds the marks; it is kept.
                 if(getActivity() != null && mData == null) {

                     showTaskDetail(taskBarrelInfo);
                 }
             }
         });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CANCELED is 0, so a child that never sets a result is ignored and mData keeps its
        // previous marks.
        if (resultCode == Activity.RESULT_CANCELED) {
            // don't handle it
            return;
        }

        switch (requestCode) {

            case REQUEST_CODE_BARCODE_SCAN:

                handleScanResult(data);
                break;
            case REQUEST_CODE_MANUALLY_ADD:

                handleManuallyAddResult(data);
                break;
        }// switch
    }


    /**
     * Takes the updated barrel list returned by the scan activity; anything that is not an
     * ArrayList under KEY_TASKINFO counts as a failed scan.
     */
    public void handleScanResult(Intent data) {
        if (data == null) {

            showErrorDialog("扫描失败，没有数据返回");

        } else {
            Serializable serializable = data
                .getExtras()
                .getSerializable(AddBarrelsByScanActivity.KEY_TASKINFO);

            if (serializable == null || !(serializable instanceof ArrayList)) {
                // bad data
                showErrorDialog("扫描失败");

            } else {

                // A recreated fragment can get the result before its barrel data comes back.
                if (mData == null) {
                    mData = new TaskBarrelInfo();
                }
                // The returned list replaces the old one entirely rather than being merged, so the
                // child must return the full list with its marks.
                mData.setResult((ArrayList<TaskBarrelInfo.Result>) serializable);
                showTaskDetail(mData);  // show the result list
            }
        }
    }


    /**
     * Mirrors handleScanResult for the manual-add activity's result, with its own error messages.
     */
    private void handleManuallyAddResult(Intent data) {
        if (data == null) {

            showErrorDialog("手动添加失败，没有数据");

        } else {
            Serializable serializable = data
                .getExtras()
                .getSerializable(AddBarrelsByScanActivity.KEY_TASKINFO);

            if (serializable == null || !(serializable instanceof ArrayList)) {
                // bad data
                showErrorDialog("手动添加失败");

            } else {

                if (mData == null) {
                    mData = new TaskBarrelInfo();
                }
                mData.setResult((ArrayList<TaskBarrelInfo.Result>) serializable);
                showTaskDetail(mData);  // show the result list
            }
        }
    }


    // show the barrel detail
    public void showTaskDetail(TaskBarrelInfo info) {

        // When detached nothing is stored, so a late server response neither replaces mData nor
        // touches the views.
        if(getActivity() != null) {

            // first show the root
            mData = info;
            mRootContainer.setVisibility(View.VISIBLE);

            // The text is rebuilt from mTask and mData on every call, so it always matches the
            // current list.
            mInfo.setText(getHtmlRenderedTextInfo());
        }
    }

    /**
     * Builds HTML with a header of task ID, gather name and phone, then one paragraph per barrel
     * with its oil type in colored font and its added state, then a closing instruction;
     * Html.fromHtml turns it into styled text for the TextView.
     */
    private Spanned getHtmlRenderedTextInfo() {
        StringBuffer b = new StringBuffer();

        b.append("<p>" + "收油单ID:" + mTask.getTaskID() + "</p>"
            + "<p>" + mTask.getGatherName() + " " + mTask.getGatherPhone() + "</p><br/>");

        for (TaskBarrelInfo.Result r : mData.getResult()) {

            // AppUtils maps the raw oil type and the added flag to display strings.
            String oilType = AppUtils.getOilType(r.getOilType());
            String added = AppUtils.getAdded(r.isAdded());

            b.append("<p>"
                + "油桶ID:" + r.getBarrelID() + " "
                + "<font color=\"#483D8B\">" + oilType + "</font>"
                + " " + added  + "</p>");
        }

        b.append("<br/>" + "请仔细核对并扫描本单所有的油桶");

        return Html.fromHtml(b.toString());
    }

    /**
     * Show the dialog for the error information
     *
     * @param errorMsg msg
     */
    public void showErrorDialog(String errorMsg) {

        // Skipped when detached, since the dialog needs an activity context; the null listener
        // means the button only closes it.
        if(getActivity() != null) {

            Dialog errorDialog = DialogFactory.createDialog1Button(getActivity(), "出错啦!", errorMsg, "确定", null);
            errorDialog.show();
        }
    }
}
