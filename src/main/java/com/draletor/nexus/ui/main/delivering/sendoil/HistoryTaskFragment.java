/*
 * Shows the current user's send-oil records in a pull-to-refresh list and pages in older records
 * as the user reaches the end. getContent fetches the first page with a time argument of "0" and
 * builds a fresh MySendOilRecordAdapter around the reply. It also keeps the last row's send
 * timestamp in mLatestRecordTime. The adapter calls its OnBottomListener whenever it binds its
 * last row, which runs loadMore with that timestamp; loadMore appends the returned rows and
 * advances the timestamp, and mLoadingMore allows only one page request at a time. Requests run on
 * the io scheduler and replies arrive on the main thread, where they are dropped once the fragment
 * has no activity.
 */
package com.draletor.nexus.ui.main.delivering.sendoil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.GetMySendOilRecord;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryTaskFragment extends Fragment {

    private SwipeRefreshLayout mSwipe;
    private ListView mList;
    private MySendOilRecordAdapter mAdapter;
    /**
     * Cursor for the next page: the send timestamp of the last row shown. It starts at 0 and
     * changes only when a reply has at least one row, so an empty reply leaves the previous cursor
     * in place.
     */
    private long mLatestRecordTime;
    // set while a loadMore request runs: the last row can be bound again before its reply comes
    private boolean mLoadingMore;

    public static HistoryTaskFragment newInstance() {
        return new HistoryTaskFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_send_oil, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // A pull-to-refresh reloads the first page and replaces the adapter, which drops every row
        // that loadMore appended.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getContent();
            }
        });
        mSwipe.setColorSchemeResources(R.color.colorPrimary);
        mList = (ListView) view.findViewById(R.id.list_view_show_send_oil);
        //add a padding header above the first item
        mList.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_padding_16dp_vertical, null));
        // The header is added before getContent sets an adapter, which older ListView versions
        // require for addHeaderView.
        getContent();
    }

    private void getContent() {
        Observable<GetMySendOilRecord> o = App.sApp.getAPI().getMySendOilRecord(App.sApp.getUserFacade().getToken(), "0");
        // The request runs on the io scheduler and the reply is handled on the main thread, so the
        // views can be touched directly.
        o.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GetMySendOilRecord>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // With no activity the fragment is detached, so the spinner and the
                        // dialog, which needs an activity context, are skipped.
                        if (getActivity() != null) {
                            stopRefreshView();
                            showError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(final GetMySendOilRecord getMySendOilRecord) {
                        if (getActivity() != null) {
                            stopRefreshView();
                            // A non-zero errcode is a server-reported failure whose errmsg is
                            // shown. Only errcode 0 replaces the list.
                            if (getMySendOilRecord.getErrcode() != 0) {
                                showError(getMySendOilRecord.getErrmsg());
                            } else {
                                // Each successful load builds a new adapter around this reply's
                                // result list, so paging restarts from this page.
                                mAdapter = new MySendOilRecordAdapter(getMySendOilRecord, getActivity());
                                mAdapter.setOnBottomListener(new MySendOilRecordAdapter.OnBottomListener() {
                                    @Override
                                    public void onBottom() {
                                        loadMore(mLatestRecordTime);
                                    }
                                });
                                mList.setAdapter(mAdapter);
                                List<GetMySendOilRecord.Result> r = getMySendOilRecord.getResult();
                                // Guards the empty reply, where r.get(r.size() - 1) would index -1
                                // and throw.
                                if (r.size() > 0) {
                                    mLatestRecordTime = r.get(r.size() - 1).getSendTimestamp();
                                }
                            }
                        }
                    }
                });
    }

    private void loadMore(long latestRecordTime    ) {
        // getView calls onBottom every time the last row is bound again, for example by scrolling
        // or by a re-layout. Without this check, several identical requests could append the same
        // page twice.
        if (mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        Observable<GetMySendOilRecord> o = App.sApp.getAPI().getMySendOilRecord(App.sApp.getUserFacade().getToken(), latestRecordTime + "");
        o.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GetMySendOilRecord>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The flag is cleared before the activity check, so a later bottom event
                        // can retry even when this reply arrives after detach.
                        mLoadingMore = false;
                        if (getActivity() != null) {
                            showError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(final GetMySendOilRecord getMySendOilRecord) {
                        mLoadingMore = false;
                        if (getActivity() != null) {
                            if (getMySendOilRecord.getErrcode() != 0) {
                                showError(getMySendOilRecord.getErrmsg());
                            } else {
                                List<GetMySendOilRecord.Result> r = getMySendOilRecord.getResult();
                                // With an empty page nothing is appended and the cursor stays the
                                // same. The next bind of the last row therefore sends a request
                                // with the same timestamp again.
                                if (r.size() > 0) {
                                    mLatestRecordTime = r.get(r.size() - 1).getSendTimestamp();
                                    // add appends to the adapter's own list in place, and
                                    // notifyDataSetChanged makes the ListView show the new rows.
                                    mAdapter.add(r);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });

    }

    public void stopRefreshView() {
        mSwipe.setRefreshing(false);
    }

    /**
     * The dialog's button listener does nothing beyond the dialog's default dismissal.
     */
    private void showError(String msg) {
        DialogFactory.createDialog1Button(getActivity(), "出错啦!", msg, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Binds send-oil records to rows with three labels and a status tag. Reaching the last
     * position during binding is the signal that drives paging.
     */
    public static class MySendOilRecordAdapter extends BaseAdapter {
        /**
         * Send-oil task states.
         */
        public static final int PENDING = 1;
        /**
         * These values are compared against each record's getState() cast to int. Any other value
         * shows the unknown-state label.
         */
        public static final int FINISHED = 2;
        public static final int FINISHED_WITH_BARREL_ERROR = 3;
        public static final int FROM_GATHER = 1;
        public static final int FROM_GATHERCENTER = 2;
        private OnBottomListener mListener;
        /**
         * Holds the list object that getResult returned. add and removeAll change that list in
         * place rather than a copy.
         */
        private final List<GetMySendOilRecord.Result> mTasks;
        private Context mCtx;

        public MySendOilRecordAdapter(GetMySendOilRecord tasks, Activity context) {
            mTasks = tasks.getResult();
            mCtx = context;
        }

        public void add(List<GetMySendOilRecord.Result> r){
            mTasks.addAll(r);
        }

        public void removeAll(){
            mTasks.clear();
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
            // Ids are plain positions, so they shift whenever rows are added before a position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h;
            // A new row is inflated only when there is no recycled view. Its TextViews are cached
            // in a Holder on the view's tag, so reused rows skip the findViewById lookups.
            if (convertView == null) {
                h = new Holder();
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.layout_item_common_3_titles, null);
                h.title = (TextView) convertView.findViewById(R.id.text_view_title);
                h.subTitle = (TextView) convertView.findViewById(R.id.text_view_subtitle1);
                h.datetime = (TextView) convertView.findViewById(R.id.text_view_datetime);
                h.subTitle2 = (TextView) convertView.findViewById(R.id.text_view_subtitle2);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }

            GetMySendOilRecord.Result r = mTasks.get(position);
            h.title.setText("下一站: " + r.getGatherCenterName());
            h.subTitle.setText("送厂单ID: " + r.getTaskID());
            String status;
            // The state is cast to int before the switch. Values other than 1 to 3 fall to the
            // default label.
            switch ((int) r.getState()) {
                case PENDING:
                    status = "[已发货]";
                    break;
                case FINISHED:
                    status = "[已完成]";
                    break;
                case FINISHED_WITH_BARREL_ERROR:
                    status = "[待处理]";
                    break;
                default:
                    status = "[未知状态]";
                    break;
            }
            // The status text goes through Html.fromHtml before it is set on the row.
            Spanned subtitle2 = Html.fromHtml(status);
            h.subTitle2.setText(subtitle2);
            h.datetime.setText(CommonUtils.getLifeStyleDatetime(r.getSendTimestamp()));
            // With 20 rows, binding position 19 calls onBottom. This happens on every bind of that
            // row, not once, which is why loadMore guards with mLoadingMore.
            if (position == getCount() - 1) {
                Log.d("SYL", "onBottom");
                if (mListener != null) {
                    mListener.onBottom();
                }
            }
            return convertView;
        }

        public interface OnBottomListener {
            void onBottom();
        }

    }

    /**
     * Per-row view cache stored in the row's tag by getView.
     */
    static class Holder {
        TextView title;
        TextView subTitle;
        TextView datetime;
        TextView subTitle2;
    }

}
