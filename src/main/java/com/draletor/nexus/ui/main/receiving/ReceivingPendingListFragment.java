/*
 * Shows the list of pending receiving tasks, fetched from the remote API through RxJava, and pages
 * further rows in as the user scrolls. getContent loads the first page and hands the reply to
 * showOrderList, which builds a fresh TaskAdapter and wires row clicks and the bottom listener.
 * When the adapter binds its last row it calls back into loadMore, which appends the next page
 * using mLatestRecordTime as the cursor. mLatestRecordTime and mLoadingMore are shared between
 * these callbacks, all of which run on the main thread. A submitted task, a pull-to-refresh or the
 * empty-list button all restart from the first page.
 */
package com.draletor.nexus.ui.main.receiving;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.PendingTaskList;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReceivingPendingListFragment extends Fragment{
    /**
     * Request code for HandleOrderActivity; onActivityResult reloads only when this code comes
     * back with HandleOrderFragment.RESULT_SUBMITTED.
     */
    public static final int REQUEST_RECEIVING = 200;
    private SwipeRefreshLayout mSwipe;
    private ListView mTaskList;
    private Button mEmptyButton;
    private TaskAdapter mAdapter;
    /**
     * Paging cursor: the send timestamp of the last row received so far, from either the first
     * page or a later page; loadMore sends it to the server to ask for the rows after it.
     */
    private long mLatestRecordTime;
    // set while a loadMore request runs: the last row can be bound again before its reply comes
    private boolean mLoadingMore;
    public static ReceivingPendingListFragment newInstance(){
        ReceivingPendingListFragment fragment = new ReceivingPendingListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receiving_pending_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTaskList = (ListView) view.findViewById(R.id.list_view_task);
        // Because of this header, ListView positions run one ahead of adapter positions, which the
        // item-click handler has to correct for.
        mTaskList.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_padding_16dp_vertical,null));
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // A pull-to-refresh always reloads from the first page rather than from the cursor.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getContent();
            }
        });
        mSwipe.setColorSchemeResources(R.color.colorPrimary);

        mEmptyButton = (Button) view.findViewById(R.id.button_empty_receiving_list);
        mEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden and the spinner shown before the request, so the user sees
                // progress and cannot trigger a second load; showOrderList shows the button again
                // if the reply is still empty.
                v.setVisibility(View.INVISIBLE);
                mSwipe.setRefreshing(true);
                getContent();
            }
        });
        getContent();
    }

    /**
     * Loads the first page. Every reply, whether or not it has rows, replaces the whole list
     * through showOrderList.
     */
    private void getContent(){
        // The cursor "0" asks for the first page; later pages pass the stored timestamp instead.
        Observable<PendingTaskList> observable = App.sApp.getAPI().getPendingSendOilTaskList(App.sApp.getUserFacade().getToken(), "0");
        // The request runs on the io scheduler and the callbacks run on the main thread, so the
        // views can be touched here.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<PendingTaskList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Once the fragment is detached the reply is dropped, so no view or dialog is
                // touched without an activity.
                if(getActivity() == null) return;
                stopRefreshView();
                showErrorDialog(e.getMessage());
            }

            @Override
            public void onNext(PendingTaskList res) {
                if(getActivity() == null) return;
                stopRefreshView();
                // A nonzero errcode on the first page is treated as a failure and leads to the
                // dialog that closes the screen.
                if (res.getErrcode() != 0) {
                    showErrorDialog("服务器返回错误信息");
                    return;
                }

                List<PendingTaskList.Result> tasks = res.getResult();
                // The list is shown before the cursor is set; loadMore reads the cursor only when
                // the last row is bound, which happens after this callback has returned.
                showOrderList(res);
                if (tasks != null && tasks.size() > 0) {
                    // The cursor takes the last row's timestamp; for example, if the last row was
                    // sent at 1500, the next loadMore sends "1500".
                    mLatestRecordTime = tasks.get(tasks.size() - 1).getSendTimestamp();
                }
            }
        });
    }

    /**
     * Rebuilds the adapter and both listeners every time it is called, so any rows appended by
     * loadMore are discarded on each refresh.
     */
    public void showOrderList(final PendingTaskList tasks){
        // A null or empty result hides the list and shows the empty-list button instead.
        if(tasks.getResult() == null || tasks.getResult().isEmpty()){
            mTaskList.setVisibility(View.INVISIBLE);
            mEmptyButton.setVisibility(View.VISIBLE);
        }else {
            mTaskList.setVisibility(View.VISIBLE);
            mEmptyButton.setVisibility(View.INVISIBLE);
        }
        mAdapter = new TaskAdapter(tasks,getActivity());
        mTaskList.setAdapter(mAdapter);
        // Set after setAdapter; the last row's first bind during layout still reaches loadMore
        // because binding happens after this method has returned.
        mAdapter.setOnBottomListener(new TaskAdapter.OnBottomListener() {
            @Override
            public void onBottom() {
                loadMore(mLatestRecordTime);
            }
        });
        mTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the header (position 0) are ignored, and so are clicks that arrive
                // after the fragment has left its activity.
                if(getActivity() == null || position <= 0) {
                    return;
                }
                // position 0 is the padding header view
                PendingTaskList.Result task = tasks.getResult().get(position - 1);
                Intent intent = new Intent(getActivity(), HandleOrderActivity.class);
                intent.putExtra(HandleOrderFragment.ARG_TASK, task);
                startActivityForResult(intent, REQUEST_RECEIVING);
            }
        });
    }

    /**
     * Fetches the page that follows latestTime and appends it to the current adapter, leaving the
     * rows already shown in place.
     */
    private void loadMore(long latestTime){
        // Binding the last row again, by scrolling back and forth, calls this again; the flag
        // makes sure only one page request is in flight at a time.
        if(mLoadingMore) return;
        mLoadingMore = true;
        App app = App.get(getActivity());
        // The timestamp is sent as a decimal string, in the same form as the "0" used for the
        // first page.
        Observable<PendingTaskList> observable = app.getAPI().getPendingSendOilTaskList(app.getUserFacade().getToken(),
                latestTime+"");
        Subscriber<PendingTaskList> subscriber = new Subscriber<PendingTaskList>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The flag is cleared before the detach check, so a later attach can still page.
                mLoadingMore = false;
                if(getActivity() == null) return;
                mSwipe.setRefreshing(false);
            }

            @Override
            public void onNext(PendingTaskList res) {
                mLoadingMore = false;
                if(getActivity() == null) return;
                mSwipe.setRefreshing(false);
                int errCode = res.getErrcode();
                if(errCode == 0){
                    Log.i("SYL", "load more record info success");
                    List<PendingTaskList.Result> oilRecords = res.getResult();
                    // An empty page leaves the cursor and the rows as they are; the next bind of
                    // the last row asks for the same page again.
                    if(oilRecords.size() > 0){
                        mLatestRecordTime = oilRecords.get(oilRecords.size() - 1).getSendTimestamp();
                        mAdapter.add(oilRecords);
                        mAdapter.notifyDataSetChanged();
                    }
                }else {
                    // Any nonzero errcode here is taken as the end of the data and shown as a
                    // toast, not as the error dialog that would close the screen.
                    Toast.makeText(getActivity(),"所有数据已全部加载",Toast.LENGTH_LONG).show();
                }
            }
        };
        // Runs the request on the io scheduler and delivers the reply on the main thread, the same
        // as getContent.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After an order has been submitted the list is reloaded from the first page so that the
        // handled task drops out.
        if (requestCode == REQUEST_RECEIVING && resultCode == HandleOrderFragment.RESULT_SUBMITTED) {
            mEmptyButton.setVisibility(View.INVISIBLE);
            mSwipe.setRefreshing(true);
            getContent();
        }
    }

    /**
     * The dialog's only button finishes the host activity, so any load error closes the whole
     * screen.
     */
    public void showErrorDialog(String errorMsg){
        if(getActivity() != null){
            Dialog dialog = DialogFactory.createDialog1Button(getActivity(), "出错啦!", errorMsg, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            dialog.show();
        }
    }

    public void stopRefreshView(){
        mSwipe.setRefreshing(false);
    }

    /**
     * Binds the task rows and tells the listener when the last row is bound; that callback is what
     * drives paging.
     */
    public static class TaskAdapter extends BaseAdapter {
        private final List<PendingTaskList.Result> mTasks;
        private Context mCtx;
        private OnBottomListener mListener;

        public TaskAdapter(PendingTaskList tasks, Activity context){
            // a reply without a list shows as an empty one
            mTasks = tasks.getResult() != null ? tasks.getResult() : new ArrayList<PendingTaskList.Result>();
            mCtx = context;
        }
        /**
         * The caller must call notifyDataSetChanged afterwards, as loadMore does, for the new rows
         * to show.
         */
        public void add(List<PendingTaskList.Result> results){
            mTasks.addAll(results);
        }
        public void removeAll(){
            mTasks.clear();
        }
        public void setOnBottomListener(OnBottomListener listener){
            mListener = listener;
        }
        @Override
        public int getCount() {
            return mTasks.size();
        }

        @Override
        public Object getItem(int i) {
            return mTasks.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the adapter position, so it does not identify a task.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new row view is inflated only when there is none to reuse; reused rows get their
            // cached Holder from the tag.
            if(convertView == null){
                holder = new Holder();
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.layout_item_task,null);
                holder.title = (TextView) convertView.findViewById(R.id.text_view_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.text_view_subtitle);
                holder.datetime = (TextView) convertView.findViewById(R.id.text_view_datetime);
                holder.oilWeight = (TextView) convertView.findViewById(R.id.text_view_oil_weight);
                convertView.setTag(holder);
            }else {
                holder = (Holder) convertView.getTag();
            }

            PendingTaskList.Result task = mTasks.get(position);
            holder.title.setText("收油单ID: " + task.getTaskID());
            holder.subTitle.setText(task.getGatherName() + " " + task.getGatherPhone());
            holder.oilWeight.setText(task.getSendOilCount() + "桶，"+ CommonUtils.getWeight(task.getSendOilWeight()) + "公斤");
            holder.datetime.setText(CommonUtils.getLifeStyleDatetime(task.getSendTimestamp()));
            // The last row fires the callback on every bind, not just the first one; repeat
            // requests are stopped by mLoadingMore in the fragment.
            if (position == getCount() - 1 && mListener != null) {
                mListener.onBottom();
            }
            return convertView;
        }

        public interface OnBottomListener{
            public void onBottom();
        }


    }


    /**
     * Caches the four TextViews of a row so that recycled rows skip findViewById.
     */
    static class Holder{
        TextView datetime;
        TextView title;
        TextView subTitle;
        TextView oilWeight;
    }
}
