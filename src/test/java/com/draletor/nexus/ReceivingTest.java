/*
 * Tests of receiving oil. They page the pending and finished task lists, open an order, mark its
 * barrels by hand or by simulated scans, submit it, and check that the marks survive recreation of
 * the order screen. Helpers chain the screens: pendingList keeps the list activity in listScreen,
 * openFirstOrder keeps the order's starting intent in orderIntent, and results are handed back
 * with returnResult. Scans are fed by reaching the scanner screen's private callback field through
 * reflection, and tests set task states through server.state() and read them back after
 * submitting.
 */
package com.draletor.nexus;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.draletor.nexus.data.remote.pojo.PendingTaskList;
import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.receiving.AddBarrelsByScanActivity;
import com.draletor.nexus.ui.main.receiving.AddBarrelsManuallyActivity;
import com.draletor.nexus.ui.main.receiving.FinishedRecordActivity;
import com.draletor.nexus.ui.main.receiving.HandleOrderActivity;
import com.draletor.nexus.ui.main.receiving.ReceivingPendingListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.SourceData;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReceivingTest extends Harness {
    /**
     * Set by pendingList. Later steps open the order screen from it and hand the order's result
     * back to it.
     */
    private ReceivingPendingListActivity listScreen;
    /**
     * The value of started read right after the order screen opens. Keeping it lets the order's
     * result go back to listScreen even after more screens have been opened in between.
     */
    private android.content.Intent orderIntent;

    /**
     * The list view's context is cast to the list activity, so this fails at once if the list is
     * hosted anywhere else.
     */
    private ListView pendingList(HostActivity home) {
        ListView list = openList(home, R.id.button_go_pending, ReceivingPendingListActivity.class, R.id.list_view_task);
        listScreen = (ReceivingPendingListActivity) list.getContext();
        return list;
    }

    /** Opens the newest pending order (task 500, barrels B1001 to B1003) from the list. */
    private HandleOrderActivity openFirstOrder() {
        ListView list = pendingList(login());
        // Position 1 is the first task row. The view argument is null because only the item-click
        // listener is needed.
        list.performItemClick(null, 1, 1);
        HandleOrderActivity order = open(listScreen, HandleOrderActivity.class);
        orderIntent = started;
        // Waiting for the last barrel, B1003, makes sure the order's barrel list has loaded before
        // callers act on it.
        waitUntil(() -> text(order, R.id.text_view_current_task_info).contains("B1003"));
        return order;
    }

    /**
     * Linear search of the server's send-oil tasks by taskID, returning null when none matches.
     * The returned Gson object is the array element itself, so edits to it change the server's
     * state.
     */
    private JsonObject task(long id) {
        for (JsonElement e : server.state().getAsJsonArray("sendOilTasks")) {
            if (e.getAsJsonObject().get("taskID").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void scan(Activity scanner, String code) throws Exception {
        Field field = scanner.getClass().getDeclaredField("callback");
        field.setAccessible(true);
        // An 8x8 NV21 frame needs 8*8*3/2 = 96 bytes: a 64-byte luma plane plus 32 bytes of
        // interleaved chroma. The crop rect covers the whole frame.
        SourceData frame = new SourceData(new byte[8 * 8 * 3 / 2], 8, 8, android.graphics.ImageFormat.NV21, 0);
        frame.setCropRect(new android.graphics.Rect(0, 0, 8, 8));
        ((BarcodeCallback) field.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), frame));
    }

    @Test
    public void pendingListPagesAndOpensOrder() {
        ListView list = pendingList(login());
        // The first page shows five rows, and pageTo must then reach seven.
        assertEquals(5, rows(list));
        pageTo(list, 7);
        list.performItemClick(null, 1, 1);
        HandleOrderActivity order = open(listScreen, HandleOrderActivity.class);
        // Position 1 must still be task 500 after paging, so loaded pages are appended below it.
        waitUntil(() -> text(order, R.id.text_view_current_task_info).contains("收油单ID:500"));
    }

    @Test
    public void emptyListButtonReloads() {
        // With every task in state 2 the list comes back empty and the empty-list button is shown.
        for (JsonElement e : server.state().getAsJsonArray("sendOilTasks")) {
            e.getAsJsonObject().addProperty("state", 2);
        }
        HostActivity home = login();
        click(home, R.id.button_go_pending);
        listScreen = open(home, ReceivingPendingListActivity.class);
        View empty = listScreen.findViewById(R.id.button_empty_receiving_list);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Only task 503 is made pending again before the button is pressed. A reload must
        // therefore show exactly one row and make the list visible again.
        task(503).addProperty("state", 1);
        empty.performClick();
        ListView list = listScreen.findViewById(R.id.list_view_task);
        waitUntil(() -> rows(list) == 1 && list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void handlingByHandSubmitsMissingBarrelsAndReloadsList() {
        HandleOrderActivity order = openFirstOrder();
        click(order, R.id.button_add_manual);
        AddBarrelsManuallyActivity manual = open(order, AddBarrelsManuallyActivity.class);
        // B1001 belongs to the order, so the manual screen accepts it and finishes.
        type(manual, R.id.edit_text_manually_add, "B1001");
        click(manual, R.id.button_manually_confirm);
        assertTrue(manual.isFinishing());
        // Handing the result back marks B1001 as scanned while B1002 stays unscanned, which the
        // regex over the task info checks in that order.
        returnResult(order, started, manual);
        assertTrue(text(order, R.id.text_view_current_task_info).matches("(?s).*B1001.*已扫描.*B1002.*未扫描.*"));

        // Submitting with unscanned barrels raises a warning first and then the success dialog,
        // and both are dismissed with OK.
        click(order, R.id.button_receive_pending_task_next);
        clickOk("本单还有油桶尚未扫描");
        clickOk("本单已经成功收取");
        // The order screen ends with result code 5 here. The server's task 500 is left in state 3,
        // with remarks naming B1002, one of the barrels not scanned.
        assertEquals(5, shadowOf(order).getResultCode());
        assertEquals(3, task(500).get("state").getAsInt());
        assertTrue(task(500).get("remarks").getAsString().contains("B1002"));

        // Returning that result makes the list reload, and with task 500 no longer pending the
        // first row becomes task 501.
        returnResult(listScreen, orderIntent, order);
        ListView list = listScreen.findViewById(R.id.list_view_task);
        waitUntil(() -> ((PendingTaskList.Result) list.getAdapter().getItem(1)).getTaskID() == 501);
    }

    @Test
    public void unknownBarrelByHandIsRefused() {
        HandleOrderActivity order = openFirstOrder();
        click(order, R.id.button_add_manual);
        AddBarrelsManuallyActivity manual = open(order, AddBarrelsManuallyActivity.class);
        // B2000 is not one of the order's barrels, so a refusal dialog appears and the manual
        // screen must stay open.
        type(manual, R.id.edit_text_manually_add, "B2000");
        click(manual, R.id.button_manually_confirm);
        waitForDialog("非本单的油桶号");
        assertFalse(manual.isFinishing());
    }

    @Test
    public void scanningMarksBarrelsAndFinishesAtFullProgress() throws Exception {
        // Each media source reports a 200 ms duration with no preparation delay. Together with the
        // granted permissions and one camera, this lets the scanner screen start under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                Manifest.permission.FLASHLIGHT);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        HandleOrderActivity order = openFirstOrder();
        click(order, R.id.button_barcode_scan);
        AddBarrelsByScanActivity scanner = open(order, AddBarrelsByScanActivity.class);

        click(scanner, R.id.button_flash_toggle);
        assertEquals("闪光灯已开启", text(scanner, R.id.button_flash_toggle));
        click(scanner, R.id.button_flash_toggle);
        assertEquals("闪光灯已关闭", text(scanner, R.id.button_flash_toggle));

        // B1002 is scanned first, so the progress shows 1 of 3 and the barrel info shows its
        // owning company.
        scan(scanner, "B1002");
        assertEquals("已扫描：1/3", text(scanner, R.id.text_view_progress_info));
        assertTrue(text(scanner, R.id.text_view_barrel_info).contains("所属企业：川南油脂厂"));
        // Pausing the scanner must release the camera, so no camera instance remains once the
        // looper settles. The screen is resumed before the next scans.
        controller.pause();
        settle();
        assertNull(((CompoundBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView().getCameraInstance());
        controller.resume();
        // A code outside the order is reported as such. The final 3/3 after only two more scans
        // shows it did not count.
        scan(scanner, "B7777");
        assertTrue(text(scanner, R.id.text_view_barrel_info).contains("非本单油桶"));
        scan(scanner, "B1001");
        scan(scanner, "B1003");
        assertEquals("已扫描：3/3", text(scanner, R.id.text_view_progress_info));
        // At 3 of 3 the screen finishes by itself with RESULT_OK.
        waitUntil(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // With every barrel marked, submitting shows only the success dialog and leaves task 500
        // in state 2, unlike the state 3 of a submission with missing barrels.
        returnResult(order, started, scanner);
        assertFalse(text(order, R.id.text_view_current_task_info).contains("未扫描"));
        click(order, R.id.button_receive_pending_task_next);
        clickOk("本单已经成功收取");
        assertEquals(2, task(500).get("state").getAsInt());
    }

    /**
     * Hands a screen's result to the order screen, rotated meanwhile; holding the server keeps the
     * barrels that the new screen fetches from coming first. The marks must show, and stay.
     */
    private void returnToRecreated(ActivityController<? extends Activity> orderScreen, Activity child) {
        // The lock is released only after returnResult, so the fetch started by the recreated
        // screen is answered after the returned marks are applied. settle() then lets that answer
        // arrive before the marks are checked.
        synchronized (server) {
            orderScreen.recreate();
            returnResult(orderScreen.get(), started, child);
        }
        settle();
        assertTrue(text(orderScreen.get(), R.id.text_view_current_task_info).matches("(?s).*B1001.*已扫描.*B1002.*未扫描.*"));
    }

    @Test
    public void resultsReachTheOrderScreenAfterItIsRecreated() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                Manifest.permission.FLASHLIGHT);
        HandleOrderActivity order = openFirstOrder();
        // Saved while controller still drives the order screen, so later recreations target that
        // screen.
        ActivityController<? extends Activity> orderScreen = controller;
        click(order, R.id.button_add_manual);
        AddBarrelsManuallyActivity manual = open(order, AddBarrelsManuallyActivity.class);
        type(manual, R.id.edit_text_manually_add, "B1001");
        click(manual, R.id.button_manually_confirm);
        returnToRecreated(orderScreen, manual);

        click(orderScreen.get(), R.id.button_barcode_scan);
        AddBarrelsByScanActivity scanner = open(orderScreen.get(), AddBarrelsByScanActivity.class);
        // Finishing the scanner without any scan must not clear the B1001 mark made by hand, which
        // is checked again after a second recreation.
        click(scanner, R.id.button_scan_finish);
        returnToRecreated(orderScreen, scanner);
    }

    @Test
    public void listsWithoutResultShowTheEmptyButton() throws Exception {
        HostActivity home = login();
        // Every reply from this local server is errcode 0 with no result, so both list screens
        // receive a success that carries no data.
        App.sApp.setBaseURL(serve(exchange -> {
            byte[] body = "{\"errcode\":0,\"errmsg\":\"ok\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }));
        int[] buttons = {R.id.button_go_pending, R.id.button_go_finished};
        Class<?>[] screens = {ReceivingPendingListActivity.class, FinishedRecordActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            Activity list = open(home, screens[i].asSubclass(Activity.class));
            // Such a reply must show the empty-list button, and once settled dialogText() must be
            // empty, meaning no error dialog was raised.
            waitUntil(() -> list.findViewById(R.id.button_empty_receiving_list).getVisibility() == View.VISIBLE);
            settle();
            assertEquals("", dialogText());
        }
    }

    @Test
    public void finishedListPages() {
        // The finished list also starts with five rows and pages on to six.
        ListView list = openList(login(), R.id.button_go_finished, FinishedRecordActivity.class, R.id.list_view_task);
        assertEquals(5, rows(list));
        pageTo(list, 6);
    }
}
