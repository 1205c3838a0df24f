/*
 * Tests of the splash MainActivity's startup path: no network, leaving early, server maintenance,
 * compulsory and optional upgrades, token renewal for a stored login, and uploading a saved crash
 * report over Wi-Fi. Each test first sets server state or connectivity. start() then builds and
 * sets up a fresh splash, and the outcome is read from dialogs, the next started intent or the
 * app's stored state.
 */
package com.draletor.nexus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.about.UpdateActivity;
import com.draletor.nexus.ui.main.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends Harness {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void withoutNetworkShowsErrorAndEndsLoggedIn() {
        login();
        // With no active network the splash shows an error and finishes, and the stored login is
        // kept.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start();
        clickOk("无法连接到网络");
        assertTrue(main.isFinishing());
        assertTrue(App.sApp.getUserFacade().isLoggedIn());
    }

    @Test
    public void leavingTheSplashEarlyStopsStartUp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash is paused, stopped and destroyed right after setup. After settling, no
        // activity may have been started by it.
        main.pause().stop().destroy();
        settle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void serverInMaintenanceShowsError() {
        server.state().getAsJsonObject("nexus").addProperty("serverStatus", "maintenance");
        start();
        waitForDialog("服务正在维护中");
    }

    @Test
    public void newerVersionLeadsToUpdate() {
        // With latestVersion 2 and isForceUpgrade 1, the splash finishes after OK and starts the
        // update screen with the apk path under the server's URL.
        server.state().getAsJsonObject("nexus").addProperty("latestVersion", 2);
        server.state().getAsJsonObject("nexus").addProperty("isForceUpgrade", 1);
        MainActivity forced = start();
        clickOk("必须升级到最新版本");
        Intent update = shadowOf(forced).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(server.url() + "apk/nexus.apk", update.getStringExtra(UpdateActivity.KEY_UPDATE_APK_PATH));
        assertTrue(forced.isFinishing());

        // With isForceUpgrade at 0 the upgrade can be declined with the negative button, and
        // startup then continues to login.
        server.state().getAsJsonObject("nexus").addProperty("isForceUpgrade", 0);
        MainActivity optional = start();
        clickDialog(waitForDialog("请升级到最新版本"), DialogInterface.BUTTON_NEGATIVE);
        open(optional, LoginActivity.class);
    }

    @Test
    public void loggedInRenewsTokenAndGoesHome() {
        login();
        String oldToken = App.sApp.getUserFacade().getToken();
        // With a stored login the splash goes home, having renewed the token and reloaded the
        // gather-centre info.
        open(start(), HostActivity.class);
        assertNotEquals(oldToken, App.sApp.getUserFacade().getToken());
        assertEquals("锦江收油中心", App.sApp.getInfo().getResult().getGatherCenterName());
    }

    @Test
    public void onWifiSendsSavedCrashReport() throws Exception {
        // The exception on this thread is left uncaught so CrashHandler saves it. join() makes
        // sure it has been saved before the content is read.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("barrel scanner crashed");
        });
        crash.start();
        crash.join();
        assertTrue(CrashHandler.getInstance().getCrashContent(app).contains("barrel scanner crashed"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On Wi-Fi, startup sends the saved report to the server and clears it. The saved content
        // therefore becomes empty, and the server's first message carries the report.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open(start(), LoginActivity.class);
        waitUntil(() -> CrashHandler.getInstance().getCrashContent(app).isEmpty());
        assertTrue(server.messages().get(0).contains("barrel scanner crashed"));
    }
}
