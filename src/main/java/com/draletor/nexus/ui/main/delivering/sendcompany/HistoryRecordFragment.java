/*
 * Shows the user's send-company task records in a pull-to-refresh list that pages forward as the
 * last row is shown. onViewCreated wires the swipe listener and a padding header, then getContent
 * fetches the first page with cursor "0" on an io thread and builds a fresh HistoryRecordAdapter
 * on the main thread. The adapter calls back through OnBottomListener whenever its last row is
 * bound. loadMore then asks for the next page using mLatestRecordTime, the create timestamp of the
 * last record seen, and appends the results to the same adapter. Network and server errors end in
 * a one-button dialog.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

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
import com.draletor.nexus.data.remote.pojo.GetSendCompanyTask;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryRecordFragment extends Fragment
{
    private SwipeRefreshLayout mSwipe;
    private ListView           mList;

    private HistoryRecordAdapter mAdapter;

    /**
     * Paging cursor: the create timestamp of the last record received so far, sent as the next
     * request's argument. It starts at zero and is set only from non-empty pages, so it keeps its
     * earlier value when a page comes back empty.
     */
    private long mLatestRecordTime;

    /**
     * Set while a loadMore request runs. The last row can be bound again before its reply comes,
     * and each bind would ask for the same page once more.
     */
    private boolean mLoadingMore;

    public HistoryRecordFragment()
    {
    }

    /**
     * Builds the fragment with no arguments; no bundle is set, so all its data comes from the
     * network calls below.
     */
    public static HistoryRecordFragment newInstance()
    {
        HistoryRecordFragment fragment = new HistoryRecordFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_show_send_company, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // Pulling down reloads from the first page; both callbacks of getContent turn the spinner
        // off again.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getContent();
            }
        });
        mSwipe.setColorSchemeResources(R.color.colorPrimary);

        mList = (ListView)view.findViewById(R.id.list_view_show_send_company);

        // The header is added here, before getContent sets any adapter, since an adapter is set
        // only once a reply arrives.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_padding_16dp_vertical , null);
        mList.addHeaderView(header);

        // Loads the first page as soon as the views exist, without waiting for a pull.
        getContent();
    }

    /**
     * Fetches the first page (cursor "0") and replaces the adapter rather than clearing it, so a
     * pull-to-refresh drops every page added by loadMore. subscribeOn puts the request on the io
     * scheduler wherever it sits in the chain, and observeOn delivers onNext and onError on the
     * main thread, where views and dialogs may be touched.
     */
    private void getContent()
    {
        Observable<GetSendCompanyTask> observable =
                App.sApp.getAPI().getSendCompanyTaskRecord(App.sApp.getUserFacade().getToken(), "0");
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<GetSendCompanyTask>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                // The reply can come after the fragment is detached; getActivity is then null and
                // there is no context for a dialog, so the reply is dropped.
                if(getActivity() != null)
                {
                    stopRefreshView();
                    showError(e.getMessage());
                }
            }

            @Override
            public void onNext(GetSendCompanyTask getSendCompanyTask)
            {
                if(getActivity() == null) return;

                stopRefreshView();

                // A nonzero errcode is a failure reported by the server: its errmsg is shown and
                // the list already on screen stays as it was.
                if(getSendCompanyTask.getErrcode() != 0)
                {
                    showError(getSendCompanyTask.getErrmsg());
                }
                else
                {
                    // The bottom listener is set before setAdapter, so the very first bind of the
                    // last row can already trigger loadMore.
                    mAdapter = new HistoryRecordAdapter(getSendCompanyTask, getActivity());
                    mAdapter.setOnBottomListener(new HistoryRecordAdapter.OnBottomListener()
                    {
                        @Override
                        public void onBottom()
                        {
                            Log.i("SYL", "history record onBottom");
                            // Reads the field at call time, so each call uses the cursor of the
                            // newest page appended, not the value held when this listener was
                            // made.
                            loadMore(mLatestRecordTime);
                        }
                    });
                    mList.setAdapter(mAdapter);

                    List<GetSendCompanyTask.Result> results = getSendCompanyTask.getResult();
                    // Example: a page whose last record has create timestamp 1700 makes the next
                    // loadMore send "1700".
                    if(results.size() > 0) mLatestRecordTime = results.get(results.size() - 1).getCreateTimeStamp();
                }
            }
        });
    }

    /**
     * Fetches the page after latestRecordTime and appends it to the current adapter. The guard
     * lets only one request run at a time. Both onNext and onError clear mLoadingMore before the
     * detached check, so a failed or late reply still lets a later bind ask again.
     */
    private void loadMore(long latestRecordTime)
    {
        if(mLoadingMore) return;
        mLoadingMore = true;
        Observable<GetSendCompanyTask> observable =
                App.sApp.getAPI().getSendCompanyTaskRecord(App.sApp.getUserFacade().getToken(), latestRecordTime + "");
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<GetSendCompanyTask>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                mLoadingMore = false;
                if(getActivity() == null) return;

                showError(e.getMessage());
            }

            @Override
            public void onNext(GetSendCompanyTask getSendCompanyTask)
            {
                mLoadingMore = false;
                if(getActivity() == null) return;

                if(getSendCompanyTask.getErrcode() != 0)
                {
                    showError(getSendCompanyTask.getErrmsg());
                }
                else
                {
                    List<GetSendCompanyTask.Result> results = getSendCompanyTask.getResult();
                    // An empty page leaves the cursor and the list alone; each later bind of the
                    // last row asks for that same page again.
                    if(results.size() > 0)
                    {
                        mLatestRecordTime = results.get(results.size() - 1).getCreateTimeStamp();

                        // Appends to the adapter's own list; notifyDataSetChanged then makes the
                        // ListView rebind, which binds the new last row and so can ask for the
                        // page after it.
                        mAdapter.add(results);
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    /**
     * Hides the pull-to-refresh spinner; only getContent's callbacks call it, since loadMore shows
     * no spinner.
     */
    public void stopRefreshView()
    {
        mSwipe.setRefreshing(false);
    }

    /**
     * One-button error dialog whose button listener does nothing; it needs a non-null getActivity,
     * which every caller in this class checks first.
     */
    private void showError(String msg)
    {
        DialogFactory.createDialog1Button(getActivity(), "出错啦!", msg, "确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        }).show();
    }


    /**
     * Binds each Result of the shared record list to a three-title row and reports each binding of
     * the last position through OnBottomListener.
     */
    public static class HistoryRecordAdapter extends BaseAdapter
    {
        /**
         * Values of Result.getCurrentState. getView has its own label for 1, 2, 3 and 5; 0, 4 and
         * any other value get the default label.
         */
        public static final int STATE_CREATE  = 0;
        public static final int STATE_LAUNCH  = 1; /* 已发货 */
        public static final int STATE_CONFIRM = 2; /* 已送达 */
        public static final int STATE_CLOSE   = 3; /* 订单关闭 */

        public static final int STATE_EXPIRED = 4;
        public static final int STATE_APPEAL  = 5; /* 申诉中 */

        /**
         * The list object returned by the first page's getResult; add and removeAll change it in
         * place, and the adapter makes no copy of its own.
         */
        private final List<GetSendCompanyTask.Result> mTasks;
        private Context mCtx;

        public HistoryRecordAdapter(GetSendCompanyTask tasks, Activity context)
        {
            mTasks = tasks.getResult();
            mCtx   = context;
        }

        public void add(List<GetSendCompanyTask.Result> results)
        {
            mTasks.addAll(results);
        }

        public void removeAll()
        {
            mTasks.clear();
        }

        public interface OnBottomListener
        {
            public void onBottom();
        }

        private OnBottomListener mListener;

        public void setOnBottomListener(OnBottomListener listener)
        {
            mListener = listener;
        }

        @Override
        public int getCount()
        {
            return mTasks.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mTasks.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are positions, so an id names a place in the list, not a record.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            // Reuses a recycled row when one is passed in; the Holder in its tag keeps the four
            // TextViews, so findViewById runs only when a row is first inflated.
            if(convertView == null)
            {
                holder          = new Holder();
                convertView     = LayoutInflater.from(mCtx).inflate(R.layout.layout_item_common_3_titles , null);

                holder.title    = (TextView) convertView.findViewById(R.id.text_view_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.text_view_subtitle1);
                holder.datetime = (TextView) convertView.findViewById(R.id.text_view_datetime);
                holder.subTitle2= (TextView) convertView.findViewById(R.id.text_view_subtitle2);

                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            GetSendCompanyTask.Result result = mTasks.get(position);
            holder.title.setText("厂家: " + result.getOilCompanyName());
            holder.subTitle.setText("送厂单ID: " + result.getTaskID());

            String status = "";
            // The state is cast to int for the switch. In state 2 the label carries two HTML line
            // breaks and a green font, so it shows on its own line below the driver details.
            switch((int)result.getCurrentState())
            {
                case STATE_LAUNCH:  status = "[已发货]";break;
                case STATE_CONFIRM: status = "<br/><br/><font color=\"green\">[已送达，请点击确认本单]</font>"; break;
                case STATE_CLOSE:   status = "[已关闭]"; break;
                case STATE_APPEAL:  status = "[申诉中]"; break;
                default: status = "[未知状态]"; break;
            }

            // The whole line, driver name and phone included, goes through Html.fromHtml, which is
            // what lets the state-2 markup take effect.
            Spanned htmlStatus = Html.fromHtml("司机: " + result.getDriverName() + " 电话: " + result.getDriverPhone() + " " + status);
            holder.subTitle2.setText(htmlStatus);

            // Shows the same create timestamp that serves as the paging cursor, formatted by
            // CommonUtils.
            holder.datetime.setText(CommonUtils.getLifeStyleDatetime(result.getCreateTimeStamp()));

            // Runs on every bind of the last row, not once per page, so scrolling back to it calls
            // onBottom again; loadMore skips the calls that come while a page is on its way.
            if(position == getCount() - 1)
            {
                Log.d("SYL", "onBottom");
                if(mListener != null) mListener.onBottom();
            }

            return convertView;
        }
    }

    /**
     * Cache of one row's four TextViews, stored as that row view's tag.
     */
    static class Holder
    {
        TextView title;
        TextView subTitle;
        TextView datetime;
        TextView subTitle2;
    }
}
