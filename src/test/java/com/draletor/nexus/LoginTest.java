/*
 * Tests of signing in through LoginActivity against the test server. A successful login stores the
 * account and the gather-centre info, local field checks block the request, and server refusals
 * appear in dialogs without logging in. They also check that a service built earlier for another
 * base URL does not keep login from succeeding, and that an expired token is renewed when a later
 * call needs it. The field and error tests build LoginActivity themselves so they can type bad
 * values.
 */
package com.draletor.nexus;

import android.widget.EditText;

import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.login.LoginActivity;
import com.draletor.nexus.ui.main.receiving.ReceivingPendingListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends Harness {

    @Test
    public void logsInAndStoresToken() {
        login();
        assertTrue(App.sApp.getUserFacade().isLoggedIn());
        assertEquals(PHONE, App.sApp.getUserFacade().getAccountName());
        assertEquals("锦江收油中心", App.sApp.getInfo().getResult().getGatherCenterName());
    }

    @Test
    public void fieldErrors() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking with both fields empty must put the required-field error on the phone field.
        click(login, R.id.email_sign_in_button);
        assertEquals("必填项", login.<EditText>findViewById(R.id.phone).getError().toString());
        // A ten-digit phone number and a three-character password containing "!" both fail, so one
        // click sets both errors.
        type(login, R.id.phone, "2380013800");
        type(login, R.id.password, "ab!");
        click(login, R.id.email_sign_in_button);
        assertEquals("手机号码错误", login.<EditText>findViewById(R.id.phone).getError().toString());
        assertEquals("密码不符合要求，过短或包含特殊字符",
                login.<EditText>findViewById(R.id.password).getError().toString());
        // No activity may start while field errors stand.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void serverErrorsShowInDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "13900000000");
        type(login, R.id.password, PASSWORD);
        click(login, R.id.email_sign_in_button);
        // The refusal is dismissed before the second attempt reuses the same screen and fields.
        clickOk("账号不存在");

        type(login, R.id.phone, PHONE);
        type(login, R.id.password, "wrong123");
        click(login, R.id.email_sign_in_button);
        waitForDialog("用户名或密码错误");
        assertFalse(App.sApp.getUserFacade().isLoggedIn());
    }

    @Test
    public void loginUsesTheServerTheAreaLookUpGives() {
        // the service of an earlier session's area, already built
        App.sApp.setBaseURL("http://127.0.0.1:1/syl/");
        // A service is built for an unreachable base URL before login. login() can then succeed
        // only if sign-in does not go through that already-built service.
        App.sApp.getAPI();
        login();
    }

    @Test
    public void expiredTokenIsRenewedAndCallRepeated() {
        HostActivity home = login();
        String oldToken = App.sApp.getUserFacade().getToken();
        // After expireTokens the stored token is refused. Opening the pending list must therefore
        // renew it and repeat the call, and the changed token shows that the renewal happened.
        server.expireTokens();
        openList(home, R.id.button_go_pending, ReceivingPendingListActivity.class, R.id.list_view_task);
        assertNotEquals(oldToken, App.sApp.getUserFacade().getToken());
    }
}
