/*
 * Loads the oil company list from the API and, once it arrives, builds the form in code. The form
 * has a radio group with one button per company, a fixed two-button oil type group and a next
 * button. The next button checks that both groups have a selection and stores the company ID and
 * oil type ID in a DeliveringToCompany in ACache. It then opens EditDeliveringCompanyActivity and
 * finishes the host activity. The group and button fields stay null until onNext has built them.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.CompanyList;
import com.draletor.nexus.ui.main.delivering.pojo.DeliveringToCompany;
import com.draletor.nexus.utils.ACache;
import com.draletor.nexus.utils.AppUtils;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * First step of a send-to-company order: the user picks a company and an oil type, and the choice
 * is cached under App.KEY_DELIVERING for EditDeliveringCompanyActivity to continue from.
 */
public class CreateSendCompanyFragment extends Fragment {


	/**
	 * Company radio group; each button's tag holds the company ID, which the next button reads
	 * back.
	 */
	private RadioGroup mOilCompanyGroup;
	private RadioGroup mOilTypeGroup;
	private Button mBtnNext;

	private LinearLayout mRootLayout;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is built in code as a scroll view wrapping one vertical linear layout, which
		// stays empty until the company list arrives and onNext appends the form to it.
		ScrollView rootView = new ScrollView(getActivity());
		mRootLayout = new LinearLayout(getActivity());
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = CommonUtils.dpToPx(8);
		mRootLayout.setPadding(padding, padding, padding, padding);
		rootView.addView(mRootLayout);
		return rootView;
	}


	@Override
	public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Observable<CompanyList> companyList = App.sApp.getAPI()
				.getOilCompanyList(App.sApp.getUserFacade().getToken());
		// The request runs on the io scheduler while callbacks are delivered on the main thread,
		// so onNext and onError can touch views directly.
		companyList.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
				.subscribe(new Subscriber<CompanyList>() {

					@Override
					public void onCompleted () {

					}

					@Override
					public void onError (Throwable e) {
						// The response can arrive after the fragment has left its activity, so the
						// callbacks do nothing when getActivity returns null.
						if (getActivity() != null) {
							if (e != null) {
								Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "发生未知错误", Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onNext (CompanyList companyList) {
						if (getActivity() != null) {
							TextView company = new TextView(getContext());
							company.setText("所送厂家");
							mRootLayout.addView(company);
							mOilCompanyGroup = new RadioGroup(getActivity());
							List<CompanyList.Result> result = companyList.getResult();
							for (CompanyList.Result r : result) {
								RadioButton rb = new RadioButton(getActivity());
								rb.setText(r.getOilCompanyName());
								// The company ID is kept in the tag. RadioGroup assigns the
								// button's view ID when the button is added, and the click handler
								// uses that view ID only to find the button again.
								rb.setTag(r.getOilCompanyID());
								mOilCompanyGroup.addView(rb);
							}
							mRootLayout.addView(mOilCompanyGroup);

							TextView type = new TextView(getContext());
							type.setText("油类型");
							type.setPadding(0, CommonUtils.dpToPx(16), 0, 0);
							mRootLayout.addView(type);
							mOilTypeGroup = new RadioGroup(getActivity());
							RadioButton typeHotpot = new RadioButton(getActivity());
							typeHotpot.setText("火锅油废油");
							RadioButton typeVegetable = new RadioButton(getActivity());
							typeVegetable.setText("菜籽油废油");
							mOilTypeGroup.addView(typeHotpot);
							mOilTypeGroup.addView(typeVegetable);
							mRootLayout.addView(mOilTypeGroup);

							View padding = new View(getContext());
							padding.setMinimumHeight(CommonUtils.dpToPx(8));
							mRootLayout.addView(padding);

							mBtnNext = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.view_button_next, null);
							mRootLayout.addView(mBtnNext);
							mBtnNext.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick (View v) {
									// getCheckedRadioButtonId returns -1 when a group has no
									// selection, so a value below zero in either group means that
									// group was skipped.
									int checkedOilCompany = mOilCompanyGroup.getCheckedRadioButtonId();
									int checkedOilType = mOilTypeGroup.getCheckedRadioButtonId();
									if (checkedOilCompany < 0 || checkedOilType < 0) {
										showErrorDialog("必须选择所送厂家和油脂类型");
									} else {
										View oilCompany = mRootLayout.findViewById(checkedOilCompany);
										Integer companyId = (Integer) oilCompany.getTag();
										RadioButton oilType = (RadioButton) mRootLayout.findViewById(checkedOilType);
										// The oil type ID is looked up from the button's visible
										// label, so these labels must match what
										// AppUtils.getOilTypeID expects.
										int type = AppUtils.getOilTypeID(oilType.getText().toString());
										DeliveringToCompany delivering = new DeliveringToCompany();
										delivering.oilCompanyID = String.valueOf(companyId);
										delivering.oilType = String.valueOf(type);
										// EditDeliveringCompanyFragment later reads and extends
										// this cached entry, and finishing afterwards keeps back
										// navigation from returning to this form.
										ACache.get(getContext()).put(App.KEY_DELIVERING, delivering);
										Intent intent = new Intent(getActivity(), EditDeliveringCompanyActivity.class);
										startActivity(intent);
										getActivity().finish();
									}
								}
							});
						}
					}
				});
	}


	/**
	 * Single-button dialog whose button listener does nothing when pressed.
	 */
	private void showErrorDialog (String msg) {
		DialogFactory.createDialog1Button(getActivity(), "出错啦!",
				msg, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick (DialogInterface dialog, int which) {
					}
				}).show();
	}
}
