/*
 * Shows a pull-to-refresh, paged list of processed oil records fetched from the remote API.
 * getContent asks for the first page with "0" and replaces the adapter. When the adapter's last
 * row is bound, loadMore asks for the next page using the send timestamp of the last record held,
 * then appends what comes back. An empty first page swaps the list for a button that reloads it.
 * Replies are handled on the main thread and ignored once the fragment has no activity. A failed
 * first load shows a dialog that closes the activity.
 */
package com.draletor.nexus.ui.main.receiving;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.GetSendOilTaskRecord;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FinishedRecordFragment extends Fragment {
    private Button mEmptyButton;
    private ListView mTaskList;
    private SwipeRefreshLayout mSwipe;
    private TaskAdapter mAdapter;
    /**
     * Send timestamp of the last record shown, used as the paging cursor by loadMore. It keeps its
     * old value when a reply has no records.
     */
    private long mLatestRecordTime;
    /**
     * Set while a loadMore request runs. The last row can be bound again before its reply comes,
     * and each bind would ask for the same page once more.
     */
    private boolean mLoadingMore;

    public FinishedRecordFragment() {
    }

    public static FinishedRecordFragment newInstance() {
        FinishedRecordFragment fragment = new FinishedRecordFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_receiving_pending_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // List
        mTaskList = (ListView) view.findViewById(R.id.list_view_task);
        // The header adds top padding. It is added before any setAdapter call, which older Android
        // versions require for header views.
        mTaskList.addHeaderView(LayoutInflater.from(getActivity()).
                inflate(R.layout.layout_padding_16dp_vertical, null));

        // Swipe
        mSwipe = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from the first page and replaces the whole list.
                getContent();
            }
        });
        mSwipe.setColorSchemeResources(R.color.colorPrimary);

        // Empty list button
        mEmptyButton = (Button)view.findViewById(R.id.button_empty_receiving_list);
        mEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself and shows the spinner while the reload runs;
                // showOrderList decides whether it appears again.
                v.setVisibility(View.INVISIBLE);
                mSwipe.setRefreshing(true);
                getContent();
            }
        });
        getContent();
    }

    private void getContent() {
        // The token comes from the app's user facade; "0" asks for the first page.
        Observable<GetSendOilTaskRecord> o = App.sApp.getAPI().getSendOilTaskRecord(
                App.sApp.getUserFacade().getToken(),
                "0");
        o.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GetSendOilTaskRecord>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A reply can arrive after the fragment is detached; nothing is touched
                        // then.
                        if (getActivity() != null) {
                            stopRefreshView();
                            showErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(GetSendOilTaskRecord taskRecord) {
                        if (getActivity() != null) {
                            stopRefreshView();

                            // Any non-zero errcode counts as a failure and ends in the dialog that
                            // closes the activity.
                            if (taskRecord.getErrcode() != 0) {
                                showErrorDialog("服务器返回错误信息");
                            } else {
                                List<GetSendOilTaskRecord.Result> r = taskRecord.getResult();

                                // Called even when the result list is null or empty, so the
                                // empty-state button can appear.
                                showOrderList(taskRecord);

                                if (r != null && r.size() > 0) {
                                    // With three records, the third record's send timestamp
                                    // becomes the cursor, whatever order the server used.
                                    mLatestRecordTime = r.get(r.size() - 1).getSendTimestamp();
                                }
                            }
                        }
                    }
                });
    }

    public void showOrderList(GetSendOilTaskRecord tasks) {
        if (tasks.getResult() == null || tasks.getResult().isEmpty()) {
            mTaskList.setVisibility(View.INVISIBLE);
            mEmptyButton.setVisibility(View.VISIBLE);
        }
        else {
            mTaskList.setVisibility(View.VISIBLE);
            mEmptyButton.setVisibility(View.INVISIBLE);
        }

        // Each call builds a new adapter, which drops any rows added by loadMore, so a refresh
        // starts over.
        mAdapter = new TaskAdapter(tasks, getActivity());
        mTaskList.setAdapter(mAdapter);

        // Set in the same main-thread pass as setAdapter, before the list binds any row.
        mAdapter.setOnBottomListener(new TaskAdapter.OnBottomListener() {
            @Override
            public void onBottom() {
                loadMore(mLatestRecordTime);
            }
        });
    }

    private void loadMore(long latestTime) {
        if (mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        App app = App.get(getActivity());
        // The cursor is sent as its decimal string; for example, 12345 becomes "12345".
        Observable<GetSendOilTaskRecord> observable = app.getAPI().getSendOilTaskRecord(app.getUserFacade().getToken(), latestTime + "");
        Subscriber<GetSendOilTaskRecord> s = new Subscriber<GetSendOilTaskRecord>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Reset before the activity check, so the flag is cleared even when the fragment
                // is already detached.
                mLoadingMore = false;
                if (getActivity() != null) {
                    mSwipe.setRefreshing(false);
                }
            }

            @Override
            public void onNext(GetSendOilTaskRecord r) {
                mLoadingMore = false;
                if (getActivity() != null) {
                    mSwipe.setRefreshing(false);

                    // A non-zero errcode is read as "no more pages" and shown as a toast; the
                    // request is not retried.
                    if (r.getErrcode() == 0) {
                        Log.i("SYL", "load more record info success");
                        List<GetSendOilTaskRecord.Result> oilRecords = r.getResult();
                        // An empty page leaves both the cursor and the list unchanged, so reaching
                        // the bottom again repeats the same request.
                        if (oilRecords.size() > 0) {
                            mLatestRecordTime = oilRecords.get(oilRecords.size() - 1).getSendTimestamp();
                            mAdapter.add(oilRecords);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getActivity(), "所有数据已全部加载", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        // Same threading as getContent: the request runs on an io thread and the reply comes on
        // the main thread, whatever the order of the two calls.
        observable.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * View holder kept as the row's tag, so rebinding a recycled row skips findViewById.
     */
    static class Holder {
        TextView title;
        TextView subTitle;
        TextView datetime;
        TextView oilWeight;
    }

    /**
     * Adapter over the records of the first reply; add appends later pages to the same list.
     */
    public static class TaskAdapter extends BaseAdapter {
        private final List<GetSendOilTaskRecord.Result> mTasks;
        private Context mCtx;
        private OnBottomListener mListener;

        public TaskAdapter(GetSendOilTaskRecord tasks, Activity context) {
            // A reply without a list shows as an empty one.
            mTasks = tasks.getResult() != null ? tasks.getResult() : new ArrayList<GetSendOilTaskRecord.Result>();
            mCtx = context;
        }

        public void add(List<GetSendOilTaskRecord.Result> r) {
            // Appends in place; the caller must then call notifyDataSetChanged, as loadMore does.
            mTasks.addAll(r);
        }

        public void removeAll() {
            mTasks.clear();
        }

        public interface OnBottomListener{
            void onBottom();
        }

        public void setOnBottomListener(OnBottomListener l) {
            mListener = l;
        }

        @Override
        public int getCount() {
            return mTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return mTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not a record id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h;
            // Inflates a row only when the list has none to recycle; otherwise it reuses the
            // holder stored on the recycled row.
            if (convertView == null) {
                h = new Holder();
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.layout_item_task, null);
                h.title = (TextView)convertView.findViewById(R.id.text_view_title);
                h.subTitle = (TextView)convertView.findViewById(R.id.text_view_subtitle);
                h.datetime = (TextView)convertView.findViewById(R.id.text_view_datetime);
                h.oilWeight = (TextView)convertView.findViewById(R.id.text_view_oil_weight);
                convertView.setTag(h);
            }
            else {
                h = (Holder)convertView.getTag();
            }

            // Positions here are adapter positions, so the ListView header is not counted.
            GetSendOilTaskRecord.Result r = mTasks.get(position);
            h.title.setText("收油单ID: " + r.getTaskID());
            h.subTitle.setText(r.getGatherName() + " " + r.getGatherPhone());
            h.oilWeight.setText(r.getSendOilCount() +"桶，" + CommonUtils.getWeight(r.getSendOilWeight()) + "公斤");
            h.datetime.setText(CommonUtils.getLifeStyleDatetime(r.getSendTimestamp()));
            // Listen to list's bottom
            if (position == getCount() - 1) {
                Log.d("SYL", "onBottom");
                // This fires on every bind of the last row, for example each time position 19 of
                // 20 rows is bound, including rebinds after scrolling. The mLoadingMore flag in
                // loadMore filters out repeats.
                if (mListener != null) {
                    mListener.onBottom();
                }
            }

            return convertView;
        }
    }

    public void showErrorDialog(String errorMsg) {
        if (getActivity() != null) {
            DialogFactory.createDialog1Button(getActivity(), "出错啦!", errorMsg, "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK closes the host activity, so a failed first load leaves the
                            // screen.
                            getActivity().finish();
                        }
                    }).show();
        }
    }

    public void stopRefreshView() {
        // Called from the reply handlers on the main thread.
        mSwipe.setRefreshing(false);
    }
}
