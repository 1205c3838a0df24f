/*
 * Drives a two-step submission of a delivery to a company. The date and time dialogs write the
 * picked values into the mYear..mMinutes fields and into the button labels. The submit click
 * checks the labels and the driver fields locally, turns the picked moment into epoch milliseconds
 * and sends everything to the validation endpoint. If validation succeeds, a confirmation dialog's
 * positive button calls sendOrder with the same values; if that succeeds, the task ID is shown and
 * the activity finishes.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.SendCompanyTask;
import com.draletor.nexus.data.remote.pojo.ValidateSendCompanyTask;
import com.draletor.nexus.ui.main.delivering.pojo.DeliveringToCompany;
import com.draletor.nexus.utils.ACache;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Collects arrival date, time and driver details, and has the server validate them. After the user
 * confirms, it creates the order. Barrel list, company ID and oil type come from the
 * DeliveringToCompany cached under App.KEY_DELIVERING.
 */
public class AddExtrasInfoFragment extends Fragment {

    /**
     * The date and time buttons show the picked value; the submit check treats a label that still
     * contains its placeholder phrase as meaning nothing has been picked.
     */
    private Button mButtonDate;
    private Button mButtonTime;
    private EditText mDriverName;
    private EditText mDriverPhone;

    public static AddExtrasInfoFragment newInstance() {
        AddExtrasInfoFragment fragment = new AddExtrasInfoFragment();
        return fragment;
    }

    public AddExtrasInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_extras_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mButtonDate = (Button) view.findViewById(R.id.button_date);
        mButtonTime = (Button) view.findViewById(R.id.button_time);
        mDriverName = (EditText) view.findViewById(R.id.edit_text_driver_name);
        mDriverPhone = (EditText) view.findViewById(R.id.edit_text_driver_phone);
        mButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on every click, so it opens at its default date rather
                // than at the previous choice; only the neutral button copies its value back.
                final DatePicker date = new DatePicker(getActivity());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("选取日期")
                        .setView(date)
                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int year = date.getYear();
                                // DatePicker months are zero-based, so the stored and displayed
                                // month is one-based: picking the fifth of March gives getMonth()
                                // 2, mMonth 3 and a label ending in -3-5.
                                int month = date.getMonth() + 1;
                                int day = date.getDayOfMonth();
                                mButtonDate.setText(year + "-" + month + "-" + day);
                                mYear = year;
                                mMonth = month;
                                mDay = day;
                            }
                        });
                alertDialog.show();
            }
        });
        mButtonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TimePicker picker = new TimePicker(getActivity());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("选取时间")
                        .setView(picker)
                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // TimePicker reports hours 0 to 23, and the label is not
                                // zero-padded, so a pick of nine and five minutes appears as 9:5.
                                int hour = picker.getCurrentHour();
                                int minute = picker.getCurrentMinute();
                                mButtonTime.setText(hour + ":" + minute);
                                mHours = hour;
                                mMinutes = minute;
                            }
                        });
                alertDialog.show();
            }
        });
        view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the one-based month for Calendar, so mMonth 3 becomes Calendar month 2,
                // March; the moment is read in the device's default time zone with seconds set to
                // zero. This runs before the checks, so with nothing picked the fields are still
                // 0, but that value is never sent because the checks below reject it.
                Calendar calendar = new GregorianCalendar(mYear, mMonth - 1, mDay, mHours, mMinutes, 0);
                Date date = calendar.getTime();
                // Epoch milliseconds; both requests receive this number as a decimal string.
                final long time = date.getTime();
                Log.d("SYL", "current time:" + System.currentTimeMillis() + " selected time:" + time);

                final String driverName = mDriverName.getText().toString();
                final String driverPhone = mDriverPhone.getText().toString();
                // Checks run in order and stop at the first failure, each showing one error
                // dialog: date, time, empty name, empty phone, then phone format. Names and phones
                // are not trimmed, so a name made only of spaces passes the empty check.
                if (mButtonDate.getText().toString().contains("点击选择日期")) {
                    showError("必须选择日期");
                } else if (mButtonTime.getText().toString().contains("点击选择时间")) {
                    showError("必须选择时间");
                } else if (TextUtils.isEmpty(driverName)) {
                    showError("司机姓名不能为空");
                } else if (TextUtils.isEmpty(driverPhone)) {
                    showError("司机电话不能为空");
                } else if (!CommonUtils.isMobileNO(driverPhone)) {
                    showError("司机电话格式不正确");
                } else {
                    ACache cache = ACache.get(getActivity());
                    // Requires a DeliveringToCompany to be cached under App.KEY_DELIVERING before
                    // submit; it is held as final so that the later sendOrder call reuses the same
                    // barrel list, company ID and oil type that were validated.
                    final DeliveringToCompany deliveringToCompany = (DeliveringToCompany) cache.getAsObject(App.KEY_DELIVERING);
                    // Either callback dismisses this dialog, but only while the fragment is still
                    // attached.
                    final ProgressDialog progressDialog = DialogFactory.createProgressDialog(getActivity(), "正在提交送厂单...");
                    progressDialog.show();
                    Observable<ValidateSendCompanyTask> validateObservable =
                            App.sApp.getAPI().validateSendCompanyTask(App.sApp.getUserFacade().getToken(),
                                    deliveringToCompany.barrelList,
                                    deliveringToCompany.oilCompanyID,
                                    driverName,
                                    driverPhone,
                                    deliveringToCompany.oilType,
                                    String.valueOf(time));
                    // The request runs on the io scheduler and its results arrive on the main
                    // thread, so the callbacks can work with dialogs and views directly.
                    validateObservable.observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Subscriber<ValidateSendCompanyTask>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A null activity means the fragment was detached while the
                                    // request was running; the result is then dropped, because
                                    // showing a dialog needs an activity context.
                                    if (getActivity() != null) {
                                        progressDialog.dismiss();
                                        showError(e.getMessage());
                                    }
                                }

                                @Override
                                public void onNext(final ValidateSendCompanyTask validateSendCompanyTask) {
                                    if (getActivity() != null) {
                                        progressDialog.dismiss();
                                        // A response that arrives with a nonzero errcode is a
                                        // server-side rejection and shows the server's errmsg;
                                        // only errcode 0 carries a result to read.
                                        if (validateSendCompanyTask.getErrcode() != 0) {
                                            showError(validateSendCompanyTask.getErrmsg());
                                        } else {
                                            // The weight comes from the server's result and is
                                            // formatted by CommonUtils.getWeight, then shown in
                                            // kilograms together with the barrel count, driver and
                                            // phone.
                                            String weightStr = CommonUtils.getWeight(validateSendCompanyTask.getResult().getSendOilWeight());
                                            String content = "桶数:" + validateSendCompanyTask.getResult().getSendOilCount() + "\n"
                                                    + "油重:" + weightStr + "公斤" + "\n"
                                                    + "司机:" + driverName + "\n"
                                                    + "电话:" + driverPhone;
                                            content = "验证通过，本单详情：\n" + content;
                                            // The positive button creates the order with exactly
                                            // the values that were just validated, including the
                                            // same time stamp string; the negative listener is
                                            // empty, so the user stays on the form and can edit
                                            // the fields and submit again.
                                            Dialog resultDialog = DialogFactory.createDialog2Button(getActivity(), "成功", content, "提交送厂单", "取消",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            sendOrder(
                                                                    App.sApp.getUserFacade().getToken(),
                                                                    deliveringToCompany.barrelList,
                                                                    deliveringToCompany.oilCompanyID,
                                                                    driverName,
                                                                    driverPhone,
                                                                    deliveringToCompany.oilType,
                                                                    String.valueOf(time));
                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });
                                            // Not cancelable, so neither back nor a tap outside
                                            // can close it; the user has to choose one of the two
                                            // buttons.
                                            resultDialog.setCancelable(false);
                                            resultDialog.show();
                                        }
                                    }
                                }
                            });
                }
            }
        });

    }

    /**
     * Sends the second request, which actually creates the order, following the validation
     * pattern: a progress dialog, the request on the io thread, main-thread callbacks that check
     * the fragment is attached, and errcode 0 as the only success.
     */
    private void sendOrder(String token, String barrelList, String oilCompanyID, String driverName, String driverPhone, String oilType, String timeStamp) {
        final ProgressDialog progressDialog = DialogFactory.createProgressDialog(getActivity(), "创建送厂单...");
        progressDialog.show();
        Observable<SendCompanyTask> sendObservable = App.sApp.getAPI().creatSendCompanyTask(token, barrelList, oilCompanyID, driverName, driverPhone, oilType, timeStamp);
        sendObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<SendCompanyTask>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null) {
                            progressDialog.dismiss();
                            showError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(SendCompanyTask sendCompanyTask) {
                        if (getActivity() != null) {
                            progressDialog.dismiss();
                            if (sendCompanyTask.getErrcode() != 0) {
                                showError(sendCompanyTask.getErrmsg());
                            } else {
                                // On success the task ID from the result is shown, and the
                                // dialog's only button finishes the hosting activity directly;
                                // this bypasses the back-press confirmation in
                                // AddExtrasInfoActivity.
                                Dialog resultDialog = DialogFactory.createDialog1Button(getActivity(), "成功", "成功创建送厂单，单号:" + sendCompanyTask.getResult().getTaskID(), "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().finish();
                                            }
                                        });
                                resultDialog.setCancelable(false);
                                resultDialog.show();
                            }
                        }
                    }
                });
    }

    /**
     * Date parts, set only by the date dialog, with mMonth one-based; all of them stay 0 until the
     * user confirms a pick.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Hour from 0 to 23 and minute, set only by the time dialog.
     */
    private int mHours;
    private int mMinutes;

    /**
     * Shows a one-button error dialog with an empty listener. It calls getActivity() without a
     * null check, so the fragment must be attached when this runs; the network callbacks check
     * that before calling it.
     */
    private void showError(String msg) {
        Dialog dialog = DialogFactory.createDialog1Button(getActivity(), "出错啦!", msg, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.show();
    }

}
