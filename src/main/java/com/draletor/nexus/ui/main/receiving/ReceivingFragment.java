/*
 * Shows the receiving home screen, where two buttons open the pending-task list and the finished
 * records, and a badge shows how many pending tasks the server reports. The count is fetched again
 * each time the fragment resumes, so coming back from another screen updates the badge. The badge
 * is a red background view and a text view that are shown or hidden together.
 */
package com.draletor.nexus.ui.main.receiving;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.data.remote.pojo.GetPendingSendOilTaskCount;
import com.draletor.nexus.utils.AnimUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReceivingFragment extends Fragment {

    /**
     * Badge text and its red background; refreshCount shows or hides them as a pair.
     */
    private TextView mIndicator;

    private View mIndicatorRedBg;

    public ReceivingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ReceivingFragment.
     */
    public static ReceivingFragment newInstance() {
        ReceivingFragment fragment = new ReceivingFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_receiving, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        View goPending = view.findViewById(R.id.button_go_pending);
        goPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReceivingPendingListActivity.class);

                startActivity(intent);
            }
        });

        View goFinished = view.findViewById(R.id.button_go_finished);
        goFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FinishedRecordActivity.class);

                startActivity(intent);
            }
        });

        mIndicatorRedBg = view.findViewById(R.id.image_view_indicator_bg);
        mIndicator = (TextView) view.findViewById(R.id.text_view_indicator);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume, not once in onViewCreated, also covers returning from the
        // pending list or the finished records.
        refreshCount();
    }


    private void refreshCount() {

        Observable<GetPendingSendOilTaskCount> o
            = App.sApp.getAPI().getPendingSendOilTaskCount(
            App.sApp.getUserFacade().getToken());

        // The request runs on the I/O scheduler and results are observed on the main thread, so
        // the badge views can be updated in the callbacks.
        o.observeOn(AndroidSchedulers.mainThread())
         .subscribeOn(Schedulers.io())
         .subscribe(new Subscriber<GetPendingSendOilTaskCount>() {
             @Override
             public void onCompleted() {
             }

             @Override
             public void onError(Throwable e) {

                 // The fragment may already be detached when the response arrives, so the toast
                 // needs the getActivity() check.
                 if(getActivity() != null) {
                     Toast.makeText(getActivity(), "获取未完成单数失败",
                             Toast.LENGTH_SHORT).show();
                 }
             }

             @Override
             public void onNext(GetPendingSendOilTaskCount getPendingSendOilTaskCount) {
                 if (getActivity() != null) {

                     // A non-zero errcode is treated like a network failure: only a toast is shown
                     // and the badge keeps its previous state.
                     if(getPendingSendOilTaskCount.getErrcode() != 0) {
                         Toast.makeText(getActivity(), "获取未完成单数失败",
                                 Toast.LENGTH_SHORT).show();
                     } else {
                         int count = getPendingSendOilTaskCount
                                 .getResult().getCount();

                         String countStr;

                         // Large counts are capped in the label: 150 shows as 99+, while 99 stays
                         // 99.
                         if (count > 99) {
                             countStr = "99+";
                         } else {
                             countStr =String.valueOf(count);
                         }

                         mIndicator.setText(countStr);

                         if (count > 0) {

                             // The fade-in plays only when the badge goes from hidden to shown, so
                             // repeated refreshes with a positive count don't replay it.
                             if (mIndicatorRedBg.getVisibility() == View.INVISIBLE) {
                                 mIndicatorRedBg.setVisibility(View.VISIBLE);
                                 mIndicator.setVisibility(View.VISIBLE);

                                 mIndicatorRedBg.startAnimation(AnimUtils.getAlphaIn());
                             }

                         } else {
                             // A count of zero or less hides both views; the text is still updated
                             // but not shown.
                             mIndicatorRedBg.setVisibility(View.INVISIBLE);
                             mIndicator.setVisibility(View.INVISIBLE);
                         }
                     }
                 }

             }
         });
    }

}
