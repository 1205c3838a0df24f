/*
 * Drives the About and update screens through Harness against the stub server. One test checks the
 * version label and both outcomes of the update check. Another checks the ten taps that switch on
 * the network log. The update tests start UpdateActivity directly with a download URL and check
 * the install intent it starts, the size of the downloaded file, the pause and resume case, and
 * the failure message.
 */
package com.draletor.nexus;

import android.Manifest;
import android.content.Intent;

import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.about.AboutActivity;
import com.draletor.nexus.ui.main.about.UpdateActivity;
import com.draletor.nexus.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends Harness {

    /**
     * Logs in, presses the About entry on the home screen and opens the screen it started.
     */
    private AboutActivity about() {
        HostActivity home = login();
        click(home, R.id.button_go_about);
        return open(home, AboutActivity.class);
    }

    @Test
    public void showsVersionAndChecksForUpdates() {
        AboutActivity about = about();
        assertEquals("Version 1.0 Build 1", text(about, R.id.text_view_version));
        click(about, R.id.liner_layout_check_update);
        // At first the stub reports no newer version, so the check only shows a dialog.
        clickOk("已经是最新版本");

        // Raising the stub's latest version makes the next check start UpdateActivity with the APK
        // URL on the stub.
        server.state().getAsJsonObject("appUpdate").addProperty("latestVersion", "2");
        click(about, R.id.liner_layout_check_update);
        Intent update = nextStarted(about);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(server.url() + "apk/nexus.apk", update.getStringExtra(UpdateActivity.KEY_UPDATE_APK_PATH));
    }

    @Test
    public void tenTapsOnVersionTurnOnNetworkLog() {
        AboutActivity about = about();
        // Nine taps must leave the log off; the tenth turns it on.
        for (int i = 0; i < 9; i++) {
            click(about, R.id.text_view_version);
        }
        assertFalse(CommonUtils.isShowLog(about));
        click(about, R.id.text_view_version);
        assertTrue(CommonUtils.isShowLog(about));
    }

    private UpdateActivity update(String apk) {
        // Grants the storage permission first, so the download does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(UpdateActivity.class,
                new Intent(app, UpdateActivity.class).putExtra(UpdateActivity.KEY_UPDATE_APK_PATH, apk)).setup();
        return (UpdateActivity) controller.get();
    }

    @Test
    public void updateDownloadsThenInstalls() {
        UpdateActivity update = update(server.url() + "apk/nexus.apk");
        Intent install = nextStarted(update);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(app.getExternalFilesDir(null), apk.getParentFile());
        // The file must be exactly 64 KiB, the size the stub serves for this path.
        assertEquals(64 * 1024, apk.length());
        assertEquals("下载完成", text(update, R.id.text_view_update));
        assertTrue(update.isFinishing());
        // Deleted so that a later test does not find an old file.
        apk.delete();
    }

    @Test
    public void updateGoesOnAfterTheScreenIsLeftBriefly() throws Exception {
        // The handler blocks on the latch, so the download is still waiting for its reply while
        // the screen pauses and resumes.
        CountDownLatch resumed = new CountDownLatch(1);
        UpdateActivity update = update(serve(exchange -> {
            try {
                resumed.await();
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so the interrupt is wrapped in one.
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, 1024);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.close();
        }) + "nexus.apk");
        controller.pause().resume();
        resumed.countDown();
        assertEquals(1024, new File(nextStarted(update).getData().getPath()).length());
    }

    @Test
    public void failedDownloadSaysSo() {
        // A loopback port the connection is expected to fail on, so the screen must show its
        // failure text.
        UpdateActivity update = update("http://127.0.0.1:1/apk/nexus.apk");
        waitUntil(() -> text(update, R.id.text_view_update).equals("下载失败，请稍后再试"));
    }
}
