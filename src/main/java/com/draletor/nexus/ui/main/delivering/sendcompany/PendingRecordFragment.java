/*
 * Lists the user's pending send-company tasks with pull-to-refresh and forward paging, and lets
 * the user close a delivered task. getContent loads the first page with cursor "0" into a new
 * PendingSendCompanyAdapter. Each bind of its last row calls loadMore with mLatestRecordTime, the
 * create timestamp of the last record seen. Tapping a row in state STATE_CONFIRM opens a summary
 * dialog. Confirming sends confirmSendCompanyTaskByID behind a progress dialog, and once the
 * success dialog's button is pressed the list is cleared and reloaded from the first page. Errors
 * end in a one-button dialog.
 */
package com.draletor.nexus.ui.main.delivering.sendcompany;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.ConfirmSendCompanyTaskByID;
import com.draletor.nexus.data.remote.pojo.PendingSendCompanyTaskList;
import com.draletor.nexus.utils.CommonUtils;
import com.draletor.nexus.utils.DialogFactory;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PendingRecordFragment extends Fragment
{
    private SwipeRefreshLayout         mSwipe;
    private ListView                   mList;

    private PendingSendCompanyAdapter  mAdapter;

    /**
     * Values of Result.getCurrentState, also used by the nested adapter. The click handler acts
     * only on STATE_CONFIRM; getView labels 1, 2, 3 and 5, and 0, 4 or any other value get the
     * default label.
     */
    public static final int STATE_CREATE  = 0;
    public static final int STATE_LAUNCH  = 1; /* 已发货 */
    public static final int STATE_CONFIRM = 2; /* 已送达 */
    public static final int STATE_CLOSE   = 3; /* 订单关闭 */

    public static final int STATE_EXPIRED = 4;
    public static final int STATE_APPEAL  = 5; /* 申诉中 */

    /**
     * Paging cursor: the create timestamp of the last record received, sent as the next loadMore
     * argument. It starts at zero, changes only on non-empty pages, and a refresh that returns no
     * records leaves its earlier value in place.
     */
    private long mLatestRecordTime;

    /**
     * Set while a loadMore request runs, so binding the last row again before the reply comes
     * asks for no page twice.
     */
    private boolean mLoadingMore;

    public PendingRecordFragment()
    {
    }

    /**
     * Builds the fragment with no arguments; everything it shows comes from the network.
     */
    public static PendingRecordFragment newInstance()
    {
        PendingRecordFragment fragment = new PendingRecordFragment();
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
        // Pulling down reloads from the first page; getContent's callbacks turn the spinner off
        // again.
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

        // The header is added before any adapter exists, since getContent sets one only when its
        // reply arrives. ListView counts the header as position 0, so the click listener below
        // sees the adapter's items from position 1.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_padding_16dp_vertical , null);
        mList.addHeaderView(header);

        // Only taps on rows in state STATE_CONFIRM do anything; every other row and the header are
        // ignored.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id)
            {
                Log.d("SYL", "" + position);

                // Example: tapping the first task gives position 1, which maps to adapter item 0;
                // position 0 is the header and has no item.
                if(position == 0) return; // ignore header

                final PendingSendCompanyTaskList.Result item = mAdapter.getItem(position - 1);

                if(item.getCurrentState() == STATE_CONFIRM)
                {
                    // The task id is kept in a final local so the nested listeners can still read
                    // it after this handler returns.
                    final long taskId   = item.getTaskID();
                    // The weights arrive boxed: each is unboxed to long, narrowed to int and
                    // formatted by CommonUtils.getWeight. The water and acid values go through
                    // thousandth2Percentage. The message ends with a question asking whether to
                    // close the task.
                    String orderStatus = "发货重量:" + CommonUtils.getWeight((int)(long)item.getSendOilWeight()) + "公斤";
                           orderStatus+= "\n\n油企确认重量" + CommonUtils.getWeight((int)(long)item.getWeighedWeight()) + "公斤";
                           orderStatus+= "\n水杂"        + CommonUtils.thousandth2Percentage(item.getWaterPct()) + "%";
                           orderStatus+= "\n酸价"        + CommonUtils.thousandth2Percentage(item.getAcidPct()) + "%";
                           orderStatus+= "\n\n确认本单无误，关闭本单？";

                    // Positive button starts the confirm request; the negative button's listener
                    // does nothing.
                    final Dialog confirmDialog = DialogFactory.createDialog2Button(getActivity(), "确认", orderStatus , "确定", "取消",
                                                                                   new DialogInterface.OnClickListener()
                                                                                   {
                                                                                       @Override
                                                                                       public void onClick(DialogInterface dialog, int which)
                                                                                       {
                                                                                           // The progress dialog stays up while the request
                                                                                           // runs; both callbacks dismiss it, after their
                                                                                           // detached check.
                                                                                           final ProgressDialog progressDialog = DialogFactory.createProgressDialog(getActivity(), "正在确认...");
                                                                                           progressDialog.show();

                                                                                           Observable<ConfirmSendCompanyTaskByID> observable =
                                                                                                   App.sApp.getAPI().confirmSendCompanyTaskByID(App.sApp.getUserFacade().getToken(),
                                                                                                                                                taskId + "");
                                                                                           // subscribeOn comes before observeOn here, the
                                                                                           // reverse of getContent. In RxJava the place of
                                                                                           // subscribeOn in the chain does not change where the
                                                                                           // source runs, so the threads are the same: the
                                                                                           // request runs on io and the callbacks run on main.
                                                                                           observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ConfirmSendCompanyTaskByID>()
                                                                                           {
                                                                                               @Override
                                                                                               public void onCompleted()
                                                                                               {

                                                                                               }

                                                                                               @Override
                                                                                               public void onError(Throwable e)
                                                                                               {
                                                                                                   // A reply after the fragment is detached has no
                                                                                                   // context for dialogs, so it is dropped.
                                                                                                   if(getActivity() == null) return;

                                                                                                   progressDialog.dismiss();
                                                                                                   showError(e.getMessage());
                                                                                               }

                                                                                               @Override
                                                                                               public void onNext(ConfirmSendCompanyTaskByID confirmSendCompanyTaskByID)
                                                                                               {
                                                                                                   if(getActivity() == null) return;

                                                                                                   progressDialog.dismiss();

                                                                                                   // A nonzero errcode means the server refused the
                                                                                                   // confirmation; its errmsg is shown and the list is
                                                                                                   // left as it is.
                                                                                                   if(confirmSendCompanyTaskByID.getErrcode() != 0)
                                                                                                   {
                                                                                                       showError(confirmSendCompanyTaskByID.getErrmsg());
                                                                                                   }
                                                                                                   else
                                                                                                   {
                                                                                                       // This dialog is made non-cancellable below, so its
                                                                                                       // button is the only way out and the reload runs
                                                                                                       // after every success the user acknowledges.
                                                                                                       Dialog confirm = DialogFactory.createDialog1Button(getActivity(), "成功", "本单已经成功完成", "确定", new DialogInterface.OnClickListener() {
                                                                                                           @Override
                                                                                                           public void onClick(DialogInterface dialog, int which) {
                                                                                                               // Clearing and notifying first empties the visible
                                                                                                               // list at once; getContent then puts a new adapter
                                                                                                               // on the ListView holding the server's current first
                                                                                                               // page.
                                                                                                               mAdapter.removeAll();
                                                                                                               mAdapter.notifyDataSetChanged();
                                                                                                               getContent();
                                                                                                           }
                                                                                                       });

                                                                                                       confirm.setCancelable(false);
                                                                                                       confirm.show();
                                                                                                   }
                                                                                               }
                                                                                           });

                                                                                       }
                                                                                   }, new DialogInterface.OnClickListener()
                                                                                   {
                                                                                       @Override
                                                                                       public void onClick(DialogInterface dialog, int which)
                                                                                       {

                                                                                       }
                                                                                   });
                    // Not cancellable: back presses and outside taps do not close it, so the user
                    // has to pick one of the two buttons.
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                }
            }

        });

        getContent();
    }

    /**
     * Fetches the first page (cursor "0") and replaces the adapter instead of clearing it, so a
     * refresh or a reload after confirmation drops every page added by loadMore. The request runs
     * on the io scheduler and both callbacks run on the main thread.
     */
    private void getContent()
    {
        Observable<PendingSendCompanyTaskList> observable =
                App.sApp.getAPI().getPendingSendCompanyTaskList(App.sApp.getUserFacade().getToken(), "0");
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<PendingSendCompanyTaskList>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                // A reply after the fragment is detached finds getActivity null and is dropped,
                // with no spinner change and no dialog.
                if(getActivity() != null)
                {
                    stopRefreshView();
                    showError(e.getMessage());
                }
            }

            @Override
            public void onNext(PendingSendCompanyTaskList pendingSendCompanyTaskList)
            {
                if(getActivity() == null) return;

                stopRefreshView();

                // A nonzero errcode is a server-reported failure; its errmsg is shown and the
                // current adapter stays on screen.
                if(pendingSendCompanyTaskList.getErrcode() != 0)
                {
                    showError(pendingSendCompanyTaskList.getErrmsg());
                }
                else
                {
                    // The bottom listener is set before setAdapter, so the first bind of the last
                    // row can already page forward.
                    mAdapter = new PendingSendCompanyAdapter(pendingSendCompanyTaskList, getActivity());
                    mAdapter.setOnBottomListener(new PendingSendCompanyAdapter.OnBottomListener()
                    {
                        @Override
                        public void onBottom()
                        {
                            // Reads the field when called, so each call uses the cursor of the
                            // newest page appended.
                            loadMore(mLatestRecordTime);
                        }
                    });
                    mList.setAdapter(mAdapter);

                    List<PendingSendCompanyTaskList.Result> results = pendingSendCompanyTaskList.getResult();
                    // Example: if the page's last record has create timestamp 1700, the next
                    // loadMore sends "1700".
                    if(results.size() > 0) mLatestRecordTime = results.get(results.size() - 1).getCreateTimeStamp();
                }
            }
        });
    }

    /**
     * Fetches the page after latestTime and appends it to the current adapter. The guard lets only
     * one request run at a time. Both callbacks clear mLoadingMore before their detached check, so
     * a reply that comes late or fails still allows a later bind to ask again.
     */
    private void loadMore(long latestTime)
    {
        if(mLoadingMore) return;
        mLoadingMore = true;
        Observable<PendingSendCompanyTaskList> observable =
                App.sApp.getAPI().getPendingSendCompanyTaskList(App.sApp.getUserFacade().getToken(), latestTime + "");
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<PendingSendCompanyTaskList>()
        {
            @Override
            public void onCompleted()
            {

            }

            @Override
            public void onError(Throwable e)
            {
                // A failed request only clears the flag; no dialog is shown, and the next bind of
                // the last row asks for the same page again.
                mLoadingMore = false;
                if(getActivity() == null) return;
            }

            @Override
            public void onNext(PendingSendCompanyTaskList pendingSendCompanyTaskList)
            {
                mLoadingMore = false;
                if(getActivity() == null) return;

                if(pendingSendCompanyTaskList.getErrcode() != 0)
                {
                    showError(pendingSendCompanyTaskList.getErrmsg());
                }
                else
                {
                    List<PendingSendCompanyTaskList.Result> results = pendingSendCompanyTaskList.getResult();
                    // An empty page changes neither the cursor nor the list, so each later bind of
                    // the last row repeats the same request.
                    if(results.size() > 0)
                    {
                        mLatestRecordTime = results.get(results.size() - 1).getCreateTimeStamp();
                        // Appends to the adapter's own list; notifyDataSetChanged makes the
                        // ListView rebind, which binds the new last row and can ask for the
                        // following page.
                        mAdapter.add(results);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    /**
     * Hides the pull-to-refresh spinner; only getContent's callbacks call it.
     */
    public void stopRefreshView()
    {
        mSwipe.setRefreshing(false);
    }

    /**
     * One-button error dialog whose button listener does nothing; it needs a non-null getActivity,
     * which every caller checks first.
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
     * Binds each pending task Result to a three-title row and reports each binding of the last
     * position through OnBottomListener.
     */
    public static class PendingSendCompanyAdapter extends BaseAdapter
    {
        /**
         * The list object returned by the first page's getResult; add appends to it and removeAll
         * clears it in place, with no copy made by the adapter.
         */
        private final List<PendingSendCompanyTaskList.Result> mTasks;
        private Context mCtx;

        public PendingSendCompanyAdapter(PendingSendCompanyTaskList tasks, Activity context)
        {
            mTasks = tasks.getResult();
            mCtx   = context;
        }

        public void add(List<PendingSendCompanyTaskList.Result> results)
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

        /**
         * Returns the Result type rather than Object, so the click listener reads fields without a
         * cast. Positions here are adapter positions, which do not count the header.
         */
        @Override
        public PendingSendCompanyTaskList.Result getItem(int position)
        {
            return mTasks.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are positions, so an id names a place in the list, not a task.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            // Reuses a recycled row when one is passed in; the Holder kept as its tag saves the
            // findViewById calls on later binds.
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

            PendingSendCompanyTaskList.Result result = mTasks.get(position);
            holder.title.setText("厂家: " + result.getOilCompanyName());
            holder.subTitle.setText("送厂单ID: " + result.getTaskID());

            String status;
            // getCurrentState is boxed here and intValue unboxes it for the switch. In state 2 the
            // label carries two HTML line breaks and a green font, so it shows on its own line.
            switch(result.getCurrentState().intValue())
            {
                case STATE_LAUNCH:  status = "[已发货]";break;
                case STATE_CONFIRM: status = "<br/><br/><font color=\"green\">[已送达，请点击确认本单]</font>"; break;
                case STATE_CLOSE:   status = "[已关闭]"; break;
                case STATE_APPEAL:  status = "[申诉中]"; break;
                default: status = "[未知状态]"; break;
            }

            // The whole line, driver name and phone included, goes through Html.fromHtml, which is
            // what applies the state-2 markup.
            Spanned htmlStatus = Html.fromHtml("司机: " + result.getDriverName() + " 电话: " + result.getDriverPhone() + " " + status);
            holder.subTitle2.setText(htmlStatus);

            // Shows the same create timestamp that serves as the paging cursor, formatted by
            // CommonUtils.
            holder.datetime.setText(CommonUtils.getLifeStyleDatetime(result.getCreateTimeStamp()));

            // Every bind of the last position calls onBottom, including rebinds while scrolling;
            // the mLoadingMore flag in loadMore drops the calls that come while a page is still on
            // its way.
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
