/*
 * Tests of creating, listing and closing send-company orders. chooseCompanyAndType walks the
 * create screen to the barrel editor, addByHand and the reflective scan callback add barrels, and
 * extras fills the last screen and submits. Each test therefore drives the real screens in
 * sequence and then checks server.state(). Choices on the create screen are found by their label
 * through withText, a depth-first search of the window's views.
 */
package com.draletor.nexus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draletor.nexus.data.remote.pojo.GetSendCompanyTask;
import com.draletor.nexus.data.remote.pojo.PendingSendCompanyTaskList;
import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.delivering.AddByScanActivity;
import com.draletor.nexus.ui.main.delivering.ManuallyAddActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.AddExtrasInfoActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.CreateSendCompanyActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.EditDeliveringCompanyActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.HistoryRecordActivity;
import com.draletor.nexus.ui.main.delivering.sendcompany.PendingRecordActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

public class SendCompanyTest extends Harness {

    /**
     * Pre-order depth-first search returning the first TextView whose whole text equals the
     * string, or null when none does. Buttons extend TextView, so they match too. When labels
     * repeat, the earliest in child order wins.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pressing next before choosing must raise a dialog. After the company and oil type are chosen
     * by label, the create screen finishes and opens the barrel editor.
     */
    private EditDeliveringCompanyActivity chooseCompanyAndType() {
        HostActivity home = login();
        click(home, R.id.button_go_create_send_company);
        CreateSendCompanyActivity create = open(home, CreateSendCompanyActivity.class);
        View root = create.getWindow().getDecorView();
        waitUntil(() -> withText(root, "下一步") != null);
        withText(root, "下一步").performClick();
        clickOk("必须选择所送厂家和油脂类型");
        withText(root, "蜀东再生能源").performClick();
        withText(root, "菜籽油废油").performClick();
        withText(root, "下一步").performClick();
        assertTrue(create.isFinishing());
        return open(create, EditDeliveringCompanyActivity.class);
    }

    /**
     * Adds one barrel through the manual screen and hands its result to the editor. Nothing here
     * checks that the barrel exists, so an unknown code also reaches the editor's list.
     */
    private void addByHand(EditDeliveringCompanyActivity edit, String barrel) {
        click(edit, R.id.button_add_barrel_manually);
        ManuallyAddActivity manual = open(edit, ManuallyAddActivity.class);
        type(manual, R.id.edit_text_manually_add, barrel);
        click(manual, R.id.button_manually_confirm);
        returnResult(edit, started, manual);
    }

    /**
     * Picks a date and a time through the neutral button of each picker dialog, fills the driver
     * fields and submits. The caller checks what follows.
     */
    private AddExtrasInfoActivity extras(EditDeliveringCompanyActivity edit, String driverPhone) {
        click(edit, R.id.button_delivering_edit_barrels_next);
        AddExtrasInfoActivity extras = open(edit, AddExtrasInfoActivity.class);
        click(extras, R.id.button_date);
        clickDialog(org.robolectric.shadows.ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        click(extras, R.id.button_time);
        clickDialog(org.robolectric.shadows.ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        type(extras, R.id.edit_text_driver_name, "赵师傅");
        type(extras, R.id.edit_text_driver_phone, driverPhone);
        click(extras, R.id.button_submit);
        return extras;
    }

    @Test
    public void createsOrderFromScannedAndTypedBarrels() throws Exception {
        EditDeliveringCompanyActivity edit = chooseCompanyAndType();
        click(edit, R.id.button_add_barrel_by_scan);
        AddByScanActivity scanner = open(edit, AddByScanActivity.class);
        Field callback = AddByScanActivity.class.getDeclaredField("callback");
        callback.setAccessible(true);
        // B1034 is sent twice, yet the count stays at 2, so a repeated scan is not added again.
        for (String code : new String[]{"B1034", "B1035", "B1034"}) {
            ((BarcodeCallback) callback.get(scanner)).barcodeResult(
                    new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        }
        assertEquals("已扫描：2", text(scanner, R.id.text_view_progress_info));
        click(scanner, R.id.button_scan_finish);
        returnResult(edit, started, scanner);
        addByHand(edit, "B1036");
        ListView list = edit.findViewById(R.id.list_view_delivering);
        // Two scanned barrels plus one typed give three rows. The long click at position 3 removes
        // the typed B1036 once confirmed, as the stored barrels later show.
        assertEquals(3, rows(list));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        clickOk("确定删除所选油桶");
        assertEquals(2, rows(list));

        AddExtrasInfoActivity extras = extras(edit, "13722220001");
        Dialog validated = waitForDialog("验证通过");
        assertTrue(dialogText().contains("桶数:2"));
        // Expects (18000 + 19000) / 1000, which is 37 by integer division, for the two remaining
        // barrels.
        assertTrue(dialogText().contains("油重:" + (18000 + 19000) / 1000 + "公斤"));
        clickDialog(validated, DialogInterface.BUTTON_POSITIVE);
        // The server holds 13 send-company tasks beforehand, the count the validation test
        // asserts, so the new order lands at index 13 of that array.
        clickOk("成功创建送厂单，单号:913");
        assertTrue(extras.isFinishing());
        JsonObject order = server.state().getAsJsonArray("sendCompanyTasks").get(13).getAsJsonObject();
        // Only the two remaining barrels are stored, in the order they were added. Company and oil
        // type come from the two chosen labels.
        assertEquals("[\"B1034\",\"B1035\"]", order.get("barrels").toString());
        assertEquals(2, order.get("oilCompanyID").getAsInt());
        assertEquals(2, order.get("oilType").getAsInt());
    }

    @Test
    public void extrasAreCheckedBeforeTheServerValidates() {
        EditDeliveringCompanyActivity edit = chooseCompanyAndType();
        click(edit, R.id.button_delivering_edit_barrels_next);
        // The editor will not continue without at least one barrel.
        clickOk("请至少添加一个桶");
        // B0000 is accepted locally and rejected only later, by the server's validation.
        addByHand(edit, "B0000");
        click(edit, R.id.button_delivering_edit_barrels_next);
        AddExtrasInfoActivity extras = open(edit, AddExtrasInfoActivity.class);
        // Submitting empty extras stops at the missing-date check before anything is sent.
        click(extras, R.id.button_submit);
        clickOk("必须选择日期");
        // A seven-digit driver phone fails the local format check.
        extras = extras(edit, "1372222");
        clickOk("司机电话格式不正确");
        type(extras, R.id.edit_text_driver_phone, "13722220001");
        // With a valid phone the request reaches the server, which rejects the unknown barrel and
        // creates nothing, so the count stays 13.
        click(extras, R.id.button_submit);
        waitForDialog("油桶B0000不存在");
        assertEquals(13, server.state().getAsJsonArray("sendCompanyTasks").size());
        // Recreating the extras screen must keep the typed driver phone.
        controller.recreate();
        assertEquals("13722220001", text(controller.get(), R.id.edit_text_driver_phone));
    }

    @Test
    public void pendingOrdersPageAndDeliveredOneIsClosed() {
        ListView list = openList(login(), R.id.button_go_pending_record, PendingRecordActivity.class,
                R.id.list_view_show_send_company);
        assertEquals(5, rows(list));
        pageTo(list, 7);

        list.performItemClick(null, 1, 1);
        // Clicking the order at position 1 must raise no dialog.
        assertEquals("", dialogText());
        PendingSendCompanyTaskList.Result delivered = (PendingSendCompanyTaskList.Result) list.getAdapter().getItem(2);
        assertEquals(2L, (long) delivered.getCurrentState());
        // The order in state 2 asks for confirmation when clicked, and its text includes a
        // percentage from the order.
        list.performItemClick(null, 2, 2);
        Dialog confirm = waitForDialog("确认本单无误，关闭本单？");
        assertTrue(dialogText().contains("水杂2.5%"));
        clickDialog(confirm, DialogInterface.BUTTON_POSITIVE);
        clickOk("本单已经成功完成");
        // Closing reloads the list back to its first page of five rows, and the server stores
        // state 3 for that task.
        waitUntil(() -> rows(list) == 5);
        for (JsonElement e : server.state().getAsJsonArray("sendCompanyTasks")) {
            if (e.getAsJsonObject().get("taskID").getAsLong() == delivered.getTaskID()) {
                assertEquals(3, e.getAsJsonObject().get("currentState").getAsInt());
            }
        }
    }

    @Test
    public void finishedOrdersPage() {
        ListView list = openList(login(), R.id.button_go_history_record, HistoryRecordActivity.class,
                R.id.list_view_show_send_company);
        assertEquals(5, rows(list));
        pageTo(list, 6);
        // Position 6, the one row past the first page, is task 912.
        assertEquals(912, ((GetSendCompanyTask.Result) list.getAdapter().getItem(6)).getTaskID());
    }
}
