/*
 * Robolectric tests of the home screen reached through login(). They check the gather-centre name
 * and the pending-count badge against the test server's seeded tasks, and that the badge is drawn
 * over the pending button whether or not it is pressed. They also check that each entry button
 * launches its screen and that the send-oil record list grows by pages.
 * badgeHidesWhenNothingIsPending edits server state before login, so the first fetch already sees
 * it.
 */
package com.draletor.nexus;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.draletor.nexus.data.remote.pojo.GetMySendOilRecord;
import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.about.AboutActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.CreateSendCompanyActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.HistoryRecordActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.PendingRecordActivity;
import com.draletor.nexus.ui.main.receiving.ReceivingPendingListActivity;
import com.draletor.nexus.ui.main.settings.ChangePasswordActivity;
import com.draletor.nexus.ui.main.settings.InfoActivity;
import com.draletor.nexus.ui.main.settings.SingleScanActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends Harness {

    @Test
    public void showsCentreBadgeAndEveryEntry() {
        HostActivity home = login();
        assertEquals("锦江收油中心", text(home, R.id.text_view_gather_center));
        // The badge becomes visible only once the count has arrived, so its text is read only
        // after waitUntil sees the background VISIBLE.
        waitUntil(() -> home.findViewById(R.id.image_view_indicator_bg).getVisibility() == View.VISIBLE);
        assertEquals("7", text(home, R.id.text_view_indicator));
        View button = home.findViewById(R.id.button_go_pending);
        // Pressing can change a view's elevation, so the z-order check runs in both states. The
        // main looper is idled a second each time so any state change has settled before getZ() is
        // read.
        for (boolean pressed : new boolean[]{false, true}) {
            button.setPressed(pressed);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertBadgeOver(home, button);
        }

        // buttons[i] must launch screens[i]. The two arrays are matched by index, so an entry
        // added to one needs its partner at the same position in the other.
        int[] buttons = {R.id.button_go_pending, R.id.button_go_create_send_company, R.id.button_go_pending_record,
                R.id.button_go_history_record, R.id.button_go_single_scan, R.id.button_go_info,
                R.id.button_go_change_password, R.id.button_go_about};
        Class<?>[] screens = {ReceivingPendingListActivity.class, CreateSendCompanyActivity.class,
                PendingRecordActivity.class, HistoryRecordActivity.class, SingleScanActivity.class,
                InfoActivity.class, ChangePasswordActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            // getNextStartedActivity takes the intent off the queue, so each loop step sees only
            // the launch caused by its own click.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    /** Where the badge and the button meet on screen, the badge is drawn over the button. */
    private static void assertBadgeOver(HostActivity home, View button) {
        Rect buttonRect = new Rect(), badgeRect = new Rect();
        button.getGlobalVisibleRect(buttonRect);
        // Both the background image and the count text are checked, since either may overlap the
        // button. A badge view not visible on screen fails at once on the getGlobalVisibleRect
        // assertion.
        for (int id : new int[]{R.id.image_view_indicator_bg, R.id.text_view_indicator}) {
            View badge = home.findViewById(id);
            assertTrue(badge.getGlobalVisibleRect(badgeRect));
            // Views that do not overlap the button are not compared, so only a real overlap
            // requires a higher z.
            if (Rect.intersects(badgeRect, buttonRect)) {
                assertTrue(badge.getZ() > button.getZ());
            }
        }
    }

    @Test
    public void badgeHidesWhenNothingIsPending() {
        // Every seeded send-oil task is put in state 2 before login, so no task is pending when
        // the count is fetched.
        server.state().getAsJsonArray("sendOilTasks").forEach(t -> t.getAsJsonObject().addProperty("state", 2));
        HostActivity home = login();
        // Waiting for the text "0" first proves the count was fetched, so the visibility check
        // cannot pass merely because the badge was never updated.
        waitUntil(() -> "0".equals(text(home, R.id.text_view_indicator)));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.image_view_indicator_bg).getVisibility());
    }

    @Test
    public void mySendOilRecordsPageByCursor() {
        HostActivity home = login();
        ListView list = home.findViewById(R.id.list_view_show_send_oil);
        // The first page holds five rows, and pageTo is then asked for seven, past that first
        // page.
        waitUntil(() -> rows(list) == 5);
        pageTo(list, 7);
        Set<Long> ids = new HashSet<>();
        // Positions 1 to 7 are read, skipping position 0. Seven distinct task IDs show that paging
        // by cursor returned no record twice.
        for (int i = 1; i <= 7; i++) {
            ids.add(((GetMySendOilRecord.Result) list.getAdapter().getItem(i)).getTaskID());
        }
        assertEquals(7, ids.size());
    }
}
