/*
 * Collects barrel IDs for a send-to-company order in mBarrelList, which DeliveringAdapter shows in
 * a ListView under a header holding the add buttons. Barrels come back from AddByScanActivity or
 * ManuallyAddActivity through onActivityResult, and a long press removes one after confirmation.
 * The next button requires at least one barrel. createOrder then writes the list as JSON into the
 * DeliveringToCompany cached under App.KEY_DELIVERING and moves on to AddExtrasInfoActivity.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.ui.main.delivering.AddByScanActivity;
import com.draletor.nexus.ui.main.delivering.ManuallyAddActivity;
import com.draletor.nexus.ui.main.delivering.ManuallyAddFragment;
import com.draletor.nexus.ui.main.delivering.pojo.DeliveringToCompany;
import com.draletor.nexus.utils.ACache;
import com.draletor.nexus.utils.DialogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class EditDeliveringCompanyFragment extends Fragment {

	/**
	 * onActivityResult uses these request codes to tell scan results from manual entries.
	 */
	private static final int REQUEST_ADD_BY_SCAN = 200;
	private static final int REQUEST_MANUALLY_ADD = 201;

	private ListView mListView;
	private View mHeader;
	private Button mButtonAddByScan;
	private Button mButtonAddManually;
	private Button mButtonNext;

	/**
	 * Backing list of the adapter. The scan path replaces it with a new list, and the adapter
	 * still sees the change because it reads this field on every call.
	 */
	private List<String> mBarrelList = new ArrayList<>();

	private DeliveringAdapter mAdapter;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_delivering, container, false);
	}


	@Override
	public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (ListView) view.findViewById(R.id.list_view_delivering);
		mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_delivering_header, null);
		mButtonAddByScan = (Button) mHeader.findViewById(R.id.button_add_barrel_by_scan);
		mButtonAddManually = (Button) mHeader.findViewById(R.id.button_add_barrel_manually);
		mButtonNext = (Button) view.findViewById(R.id.button_delivering_edit_barrels_next);
		mAdapter = new DeliveringAdapter();
		// The header is added before setAdapter, which older ListView versions require. It takes
		// list position 0, so barrel i sits at position i + 1.
		mListView.addHeaderView(mHeader);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick (AdapterView<?> parent, View view, final int position, long id) {
				DialogFactory.createDialog2Button(getActivity(),
						"删除该条目", "确定删除所选油桶？", "确定", "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick (DialogInterface dialog, int which) {
								// list positions are offset by one because of the header view
								if (position - 1 >= 0) {
									// For example, a long press at position 3 removes mBarrelList
									// index 2, and a long press on the header at position 0
									// removes nothing.
									mBarrelList.remove(position - 1);
									mAdapter.notifyDataSetChanged();
								}
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick (DialogInterface dialog, int which) {
							}
						}).show();
				return false;
			}
		});
		mButtonAddByScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				Intent intent = new Intent(getActivity(), AddByScanActivity.class);
				startActivityForResult(intent, REQUEST_ADD_BY_SCAN);
			}
		});
		mButtonAddManually.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				Intent intent = new Intent(getActivity(), ManuallyAddActivity.class);
				startActivityForResult(intent, REQUEST_MANUALLY_ADD);
			}
		});
		mButtonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				// An empty list blocks the order and shows an error dialog instead.
				if (mBarrelList != null && mBarrelList.size() > 0) {
					createOrder();
				} else {
					showErrorDialog("请至少添加一个桶");
				}
			}
		});
	}


	/**
	 * Reads the DeliveringToCompany stored by CreateSendCompanyFragment, so that entry must
	 * already exist in ACache. The barrels are stored as a JSON string array such as ["A","B"] and
	 * written back under the same key, and this activity is finished once the next one starts.
	 */
	private void createOrder () {
		GsonBuilder gsonBuilder = new GsonBuilder().serializeNulls();
		Gson gson = gsonBuilder.create();
		String json = gson.toJson(mBarrelList);
		DeliveringToCompany delivering = (DeliveringToCompany) ACache.get(getContext())
				.getAsObject(App.KEY_DELIVERING);
		delivering.barrelList = json;
		ACache.get(getContext()).put(App.KEY_DELIVERING, delivering);
		Intent intent = new Intent(getActivity(), AddExtrasInfoActivity.class);
		startActivity(intent);
		getActivity().finish();
	}


	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_BY_SCAN && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Scan results must arrive as an ArrayList under
				// AddByScanActivity.KEY_ADD_BARRELS, and anything else is reported as a failed
				// scan.
				Serializable object = data.getExtras().getSerializable(AddByScanActivity.KEY_ADD_BARRELS);
				if (object != null && object instanceof ArrayList) {
					List<String> addList = (ArrayList) object;
					// The returned list is placed before the existing barrels and then
					// deduplicated. With existing [A, B] and scanned [B, C], addList becomes [B,
					// C, A, B] and the new list is [B, C, A].
					addList.addAll(mBarrelList);
					// drop duplicates while keeping insertion order
					LinkedHashSet<String> set = new LinkedHashSet<>(addList);
					mBarrelList = new ArrayList<>(set);
					mAdapter.notifyDataSetChanged();
				} else {
					showErrorDialog("扫描失败");
				}
			} else {
				showErrorDialog("扫描失败，没有数据返回");
			}
		}
		if (requestCode == REQUEST_MANUALLY_ADD && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// A missing extra defaults to an empty string and is reported like an empty entry.
				// This path appends the ID as it is, without the duplicate removal done for scans.
				String result = data.getExtras().getString(ManuallyAddFragment.KEY_BARREL, "");
				if (!TextUtils.isEmpty(result)) {
					mBarrelList.add(result);
					mAdapter.notifyDataSetChanged();
				} else {
					showErrorDialog("无新桶添加");
				}
			} else {
				showErrorDialog("无新桶添加");
			}
		}
	}


	/**
	 * Shows nothing while the fragment has no activity.
	 */
	public void showErrorDialog (String errorMsg) {
		if (getActivity() != null) {
			DialogFactory.createDialog1Button(getActivity(), "出错啦!",
					errorMsg, "确定", null).show();
		}
	}




	/**
	 * Adapter positions count barrels only and start at 0, because ListView itself offsets them
	 * past the header; item IDs are just those positions.
	 */
	public class DeliveringAdapter extends BaseAdapter {

		@Override
		public int getCount () {
			return mBarrelList.size();
		}


		@Override
		public Object getItem (int position) {
			return mBarrelList.get(position);
		}


		@Override
		public long getItemId (int position) {
			return position;
		}


		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and their text is set again each time, so a row never keeps
			// an old barrel ID.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.layout_item_edit_delivering, null);
			}
			TextView barrelId = (TextView) convertView.findViewById(R.id.text_view_edit_delivering);
			barrelId.setText("油桶ID: " + mBarrelList.get(position));
			return convertView;
		}
	}

}
