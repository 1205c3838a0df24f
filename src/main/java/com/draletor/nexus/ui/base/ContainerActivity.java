/*
 * Hosts a single fragment inside a shared layout with a title bar. onCreate sets
 * R.layout.activity_common, fills in the title and the optional back button from the subclass
 * hooks, then places getContentFragment() into layout_fragment_host. Subclasses supply only the
 * three abstract methods. The layout must be set first, because initBackTitle looks up its views.
 */
package com.draletor.nexus.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draletor.nexus.R;

public abstract class ContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        initBackTitle(this, getActivityTitle());
        // A recreated activity gets its fragment back from the fragment manager, state and all.
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    /**
     * Works on any AppCompatActivity, whose current layout may lack these views; if the back
     * button is missing the method returns early, and that also skips setting the title.
     */
    public void initBackTitle(final AppCompatActivity activity, String title) {
        // Init back button
        if (enableBackButton()) {
            Button back = (Button) activity.findViewById(R.id.button_title_back);
            if (back == null) {
                return;
            }
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        // Init title
        TextView titleView = (TextView) activity.findViewById(R.id.text_view_title);
        if (titleView != null) titleView.setText(title);
    }


    /**
     * Uses replace rather than add, so the host holds only this fragment; onCreate calls it only
     * when there is no saved state.
     */
    protected void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_fragment_host, getContentFragment());
        transaction.commit();
    }

    @NonNull
    public abstract String getActivityTitle();

    @NonNull
    public abstract Fragment getContentFragment();

    @NonNull
    public abstract boolean enableBackButton();
}
