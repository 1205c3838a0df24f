/*
 * Base for tests that run the app under Robolectric as a user would. Before each test, the shared
 * stub server is reset and the app's static service URLs point at it. Helpers type, click, wait
 * for dialogs and open screens, and open records the controller and intent used later by
 * returnResult and lifecycle tests. waitUntil moves both the main looper and real time forward, so
 * network replies from background threads can reach the UI. Extra servers from serve are stopped
 * after each test.
 */
package com.draletor.nexus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draletor.nexus.data.remote.UserService;
import com.draletor.nexus.stubs.NexusServer;
import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.login.LoginActivity;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the server replacement, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    /**
     * Phone number and password that login types; the shorter login overload uses PASSWORD.
     */
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "nexus123";

    protected NexusServer server;
    protected Application app;
    /**
     * Servers started by serve in this test, stopped in stopOthers.
     */
    private final List<HttpServer> others = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = NexusServer.get();
        // One server instance serves all tests, so reset clears changes such as a raised latest
        // version before each test.
        server.reset();
        // Static URLs are set before any screen is built, so that every service call reaches the
        // stub.
        App.AUTH_URL = server.authUrl();
        UserService.Factory.URL_USER_SERVICE_BASE = server.userServiceUrl();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts another server on 127.0.0.1 that hands every request to the handler; gives its URL. */
    protected String serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port; the URL built below reads it back.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", handler);
        http.start();
        others.add(http);
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @After
    public void stopOthers() {
        // A delay of 0 stops each server at once, even with exchanges still open.
        others.forEach(http -> http.stop(0));
    }

    /** Lets the main looper run until the condition holds, within a bound. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up after 15 seconds of real time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs 20 ms of looper time, so that posted callbacks and delayed messages reach the
            // UI.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Sleeping in real time lets background threads, such as network calls, make
                // progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent nextStarted(Activity activity) {
        // A one-element array, since the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // only once.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The intent and the controller of the screen that open() opened last. */
    protected Intent started;
    protected ActivityController<? extends Activity> controller;

    /**
     * Fails unless the next started screen is the expected class, then runs it through create,
     * start and resume with that intent.
     */
    protected <T extends Activity> T open(Activity from, Class<T> screen) {
        started = nextStarted(from);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(screen, started).setup();
        controller = opened;
        return opened.get();
    }

    /** Opens a list screen from the given one and waits for the list's first rows. */
    protected ListView openList(Activity from, int button, Class<? extends Activity> screen, int listId) {
        click(from, button);
        ListView list = open(from, screen).findViewById(listId);
        // Waits for at least one row below any headers, so that the first page has arrived.
        waitUntil(() -> rows(list) > 0);
        return list;
    }

    /**
     * Shows the last row, as a user scrolling to the bottom does, and binds it once more, as a
     * second layout pass does; then waits for the next page: n rows in all, none added twice.
     */
    protected static void pageTo(ListView list, int n) {
        // Both steps can ask for the next page; waiting for n, settling and then asserting exactly
        // n shows that the page arrived once.
        list.setSelection(list.getCount() - 1);
        list.getAdapter().getView(list.getCount() - 1, null, list);
        waitUntil(() -> rows(list) >= n);
        settle();
        assertEquals(n, rows(list));
    }

    /** Lets the main looper run for a while, for replies that should change nothing. */
    protected static void settle() {
        // Keeps the looper running for one second of real time, so a late duplicate reply has time
        // to show up.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected static int rows(ListView list) {
        // Header views count in the adapter but are not rows; with no adapter yet, the count is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Hands a finished screen's result back to the one that started it. */
    protected static void returnResult(Activity parent, Intent started, Activity child) {
        // Passes the child's result code and intent to the parent as if the child had finished.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    protected static Dialog waitForDialog(String text) {
        // Gives the latest dialog once its message contains the text.
        waitUntil(() -> dialogText().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing counts, and its message view is read by the platform id.
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    protected static void clickDialog(Dialog d, int which) {
        // Handles both framework and support AlertDialogs; idling afterwards lets any work posted
        // by the click run.
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickOk(String dialogText) {
        clickDialog(waitForDialog(dialogText), DialogInterface.BUTTON_POSITIVE);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick runs the listener synchronously on this thread.
        v.performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in from LoginActivity with the given password and opens the home screen. */
    protected HostActivity login(String password) {
        // Builds a fresh login screen, fills both fields and signs in; open then fails unless
        // HostActivity is started next.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, PHONE);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
        return open(login, HostActivity.class);
    }

    protected HostActivity login() {
        return login(PASSWORD);
    }
}
