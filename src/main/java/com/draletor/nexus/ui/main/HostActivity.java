/*
 * Home screen that shows the gather centre's name, hosts the receiving and history-task fragments,
 * and links each button to a screen. Each plain entry button starts its screen through open.
 * Change-password is started for a result, and onActivityResult reacts to the logout code that
 * screen returns by clearing the user and returning to login.
 */
package com.draletor.nexus.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draletor.nexus.App;
import com.draletor.nexus.R;
import com.draletor.nexus.ui.base.BaseActivity;
import com.draletor.nexus.ui.main.about.AboutActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.CreateSendCompanyActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.HistoryRecordActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.PendingRecordActivity;
import com.draletor.nexus.ui.main.delivering.sendoil.HistoryTaskFragment;
import com.draletor.nexus.ui.main.login.LoginActivity;
import com.draletor.nexus.ui.main.receiving.ReceivingFragment;
import com.draletor.nexus.ui.main.settings.ChangePasswordActivity;
import com.draletor.nexus.ui.main.settings.InfoActivity;
import com.draletor.nexus.ui.main.settings.SingleScanActivity;

/**
 * Home screen after login: the gather centre, the receiving entry, my send-oil records, and an
 * entry to each of the other screens.
 */
public class HostActivity extends BaseActivity {
    /**
     * Ties the change-password result back to onActivityResult; it must differ from any other
     * request code this screen uses.
     */
    private static final int REQUEST_CHANGE_PASSWORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);

        TextView center = (TextView) findViewById(R.id.text_view_gather_center);
        // Requires the gather-centre info to be loaded before this screen opens, otherwise getInfo
        // or getResult gives null here.
        center.setText(App.get(this).getInfo().getResult().getGatherCenterName());

        // After recreation the fragment manager restores both fragments itself, so replacing them
        // again would throw away the restored ones.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_receiving, ReceivingFragment.newInstance())
                    .replace(R.id.layout_history_task, HistoryTaskFragment.newInstance())
                    .commit();
        }

        open(R.id.button_go_create_send_company, CreateSendCompanyActivity.class);
        open(R.id.button_go_pending_record, PendingRecordActivity.class);
        open(R.id.button_go_history_record, HistoryRecordActivity.class);
        open(R.id.button_go_single_scan, SingleScanActivity.class);
        open(R.id.button_go_info, InfoActivity.class);
        open(R.id.button_go_about, AboutActivity.class);
        // Started for a result, unlike the other entries, so that a logout code can come back.
        findViewById(R.id.button_go_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(HostActivity.this, ChangePasswordActivity.class),
                        REQUEST_CHANGE_PASSWORD);
            }
        });
    }

    /**
     * Binds a button so that a click starts the given screen with no extras and no result
     * expected.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HostActivity.this, screen));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the logout result from change-password acts here. The user is logged out, login
        // opens, and this screen finishes so back cannot return to it.
        if (requestCode == REQUEST_CHANGE_PASSWORD && resultCode == ChangePasswordActivity.RESULT_LOGOUT) {
            App.get(this).getUserFacade().logout();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
