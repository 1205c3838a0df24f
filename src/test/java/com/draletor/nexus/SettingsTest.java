/*
 * Tests of the settings screens: looking up one barrel through the capture screen, showing the
 * gather-centre info, and changing the password. lookUp builds the capture screen from the intent
 * the lookup screen starts for a result, then feeds it a code, or presses back when the code is
 * null. It then returns the capture result to the lookup screen. Password tests check local field
 * errors in order, the server's refusal of a wrong old password, and a successful change that logs
 * out, after which only the new password works at login.
 */
package com.draletor.nexus;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.login.LoginActivity;
import com.draletor.nexus.ui.main.settings.ChangePasswordActivity;
import com.draletor.nexus.ui.main.settings.InfoActivity;
import com.draletor.nexus.ui.main.settings.SingleScanActivity;
import com.draletor.nexus.ui.main.settings.SmallCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends Harness {

    private SingleScanActivity lookUp(HostActivity home, String code) throws Exception {
        click(home, R.id.button_go_single_scan);
        SingleScanActivity single = open(home, SingleScanActivity.class);
        // The lookup screen starts capture for a result by itself, so the intent is taken from
        // that queue rather than from a click.
        Intent capture = shadowOf(single).getNextStartedActivityForResult().intent;
        assertEquals(SmallCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Robolectric does not launch started activities, so the capture screen is built from that
        // intent here.
        SmallCaptureActivity scanner = Robolectric.buildActivity(SmallCaptureActivity.class, capture).setup().get();
        if (code != null) {
            // The capture manager is a private field of the library's CaptureActivity, which
            // SmallCaptureActivity extends. The field is therefore looked up on that class, and
            // the callback is looked up on the manager's own class.
            Field manager = com.journeyapps.barcodescanner.CaptureActivity.class.getDeclaredField("capture");
            manager.setAccessible(true);
            Object captureManager = manager.get(scanner);
            Field callback = captureManager.getClass().getDeclaredField("callback");
            callback.setAccessible(true);
            ((BarcodeCallback) callback.get(captureManager)).barcodeResult(
                    new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        } else {
            scanner.onBackPressed();
        }
        // Whether scanned or cancelled, the capture screen must finish before its result is handed
        // back under the original capture intent.
        waitUntil(scanner::isFinishing);
        returnResult(single, capture, scanner);
        return single;
    }

    @Test
    public void scanLooksUpOneBarrel() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        HostActivity home = login();
        SingleScanActivity single = lookUp(home, "B1002");
        waitUntil(() -> text(single, R.id.text_view_barrel_id).equals("油桶号: B1002"));
        assertEquals("来源商家: 川味小馆", text(single, R.id.text_view_from_merchant));
        assertEquals("重量: 22.5", text(single, R.id.text_view_oil_weight));

        // Drains every capture request queued so far, so the check after recreation sees only what
        // the recreated screen starts.
        while (shadowOf(single).getNextStartedActivityForResult() != null) {
            // what was started so far
        }
        // After recreation the result must still show and no new capture may start, so rotating
        // does not trigger another scan.
        controller.recreate();
        SingleScanActivity turned = (SingleScanActivity) controller.get();
        assertEquals("油桶号: B1002", text(turned, R.id.text_view_barrel_id));
        assertEquals(View.VISIBLE, turned.findViewById(R.id.layout_scan_result).getVisibility());
        assertNull(shadowOf(turned).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledOrFailedScanEndsTheScreen() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        HostActivity home = login();
        // Cancelling ends the lookup screen at once. An unknown code first shows a dialog, and the
        // screen ends after OK.
        assertTrue(lookUp(home, null).isFinishing());
        SingleScanActivity unknown = lookUp(home, "X1");
        clickOk("油桶不存在");
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void infoShowsGatherCentre() {
        HostActivity home = login();
        click(home, R.id.button_go_info);
        InfoActivity info = open(home, InfoActivity.class);
        // The info is read from the first child of the fragment host, so that child must be a
        // single TextView holding the centre's name, phone, address and district.
        String shown = ((TextView) ((android.view.ViewGroup) info.findViewById(R.id.layout_fragment_host)).getChildAt(0))
                .getText().toString();
        assertTrue(shown.contains("锦江收油中心"));
        assertTrue(shown.contains("13800138000"));
        assertTrue(shown.contains("成都市锦江区东大街1号"));
        assertTrue(shown.contains("锦江区"));
    }

    /**
     * Fills the three fields and submits, returning the screen so callers can check its errors or
     * result. The caller must already have opened it from home.
     */
    private ChangePasswordActivity changePassword(HostActivity home, String old, String fresh, String confirm) {
        ChangePasswordActivity change = open(home, ChangePasswordActivity.class);
        type(change, R.id.edit_text_old_password, old);
        type(change, R.id.edit_text_new_password, fresh);
        type(change, R.id.edit_text_new_password_confirm, confirm);
        click(change, R.id.button_change_password);
        return change;
    }

    @Test
    public void changedPasswordLogsOutAndWorksAtLogin() {
        HostActivity home = login();
        click(home, R.id.button_go_change_password);
        ChangePasswordActivity change = changePassword(home, PASSWORD, "newpass1", "newpass1");
        clickOk("修改密码成功，请重新登录");
        // The screen ends with RESULT_LOGOUT. Returning that to home logs the user out and leads
        // to the login screen, where the new password must work.
        assertEquals(ChangePasswordActivity.RESULT_LOGOUT, shadowOf(change).getResultCode());
        returnResult(home, started, change);
        assertFalse(App.sApp.getUserFacade().isLoggedIn());
        open(home, LoginActivity.class);
        login("newpass1");
    }

    @Test
    public void passwordFieldsAreCheckedAndWrongOldIsRefused() {
        HostActivity home = login();
        click(home, R.id.button_go_change_password);
        // Errors come in order: an empty old password, a three-character new one, and a mismatched
        // confirmation. Only then is the request sent, and the server refuses the wrong old
        // password while the screen stays open.
        ChangePasswordActivity change = changePassword(home, "", "newpass1", "newpass1");
        assertEquals("旧密码不能为空", change.<EditText>findViewById(R.id.edit_text_old_password).getError().toString());
        type(change, R.id.edit_text_old_password, PASSWORD);
        type(change, R.id.edit_text_new_password, "new");
        click(change, R.id.button_change_password);
        assertNotNull(change.<EditText>findViewById(R.id.edit_text_new_password).getError());
        type(change, R.id.edit_text_new_password, "newpass1");
        type(change, R.id.edit_text_new_password_confirm, "newpass2");
        click(change, R.id.button_change_password);
        assertEquals("两次输入的密码不一致",
                change.<EditText>findViewById(R.id.edit_text_new_password_confirm).getError().toString());
        type(change, R.id.edit_text_old_password, "wrong123");
        type(change, R.id.edit_text_new_password_confirm, "newpass1");
        click(change, R.id.button_change_password);
        waitForDialog("原密码错误");
        assertFalse(change.isFinishing());
    }
}
