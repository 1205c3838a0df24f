/*
 * The start, the host's part: runs the app under Robolectric from MainActivity (the LAUNCHER)
 * against the server replacement and prints each screen it reaches. Given the settings
 * nexus.account and nexus.password, it logs in on LoginActivity and prints the home screen.
 * Run by the README's start command; it is not a test.
 */
package com.draletor.nexus.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletor.nexus.Harness;
import com.draletor.nexus.MainActivity;
import com.draletor.nexus.R;
import com.draletor.nexus.ui.main.HostActivity;
import com.draletor.nexus.ui.main.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Start extends Harness {

    @Test
    public void run() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main);
        LoginActivity login = open(main, LoginActivity.class);
        print(login);
        String account = System.getProperty("nexus.account");
        String password = System.getProperty("nexus.password");
        if (account == null || password == null) {
            return;
        }
        type(login, R.id.phone, account);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
        HostActivity home = open(login, HostActivity.class);
        waitUntil(() -> !text(home, R.id.text_view_indicator).isEmpty());
        print(home);
    }

    private static void print(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " [" + screen.getTitle() + "]\n   "
                + String.join("\n   ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
