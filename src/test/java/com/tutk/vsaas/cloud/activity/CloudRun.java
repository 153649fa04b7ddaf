/*
 * Shared helpers for the cloud screen tests. signIn resets CloudServer, adds an account and puts
 * its token on the static login user, and signOut clears that token. mainList opens the launcher
 * and then the main list it started, polling with await until the cameras have their plans. open
 * builds whichever activity another one started last, and dialogText and confirm read and accept
 * the newest dialog. The fields are static, so one test's sign-in stays visible to the next unless
 * signOut runs.
 */
package com.tutk.vsaas.cloud.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tutk.kalay.InitCamActivity;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.obj.VsaasCamera;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.cloud.CloudServer;

/** Test support: the cloud stand-in with a signed-in account, and the screens as the program opens them. */
public final class CloudRun {

    /**
     * Both fields are set by signIn and stay null until it has run.
     */
    public static CloudServer server;
    public static String token;

    public static void signIn(String email) {
        server = CloudServer.get();
        server.reset();
        token = server.addAccount(email);
        VsaasMainActivity.login.getUser().Token = token;
    }

    /** Leaves no token behind for the next test in this JVM. */
    public static void signOut() {
        VsaasMainActivity.login.getUser().Token = null;
    }

    /** The launcher, then the main list it opens, once `rows` devices have their plans. */
    public static VsaasMainActivity mainList(final int rows) {
        Activity init = Robolectric.buildActivity(InitCamActivity.class).setup().get();
        VsaasMainActivity main = open(VsaasMainActivity.class, init).get();
        // Counts the cameras whose plan request succeeded. The list is ready only when exactly
        // rows of them have succeeded and FRONTEND_DOMAIN is set; with rows = 0, only the domain
        // matters.
        await("main list", () -> {
            int ready = 0;
            for (VsaasCamera c : VsaasMainActivity.VSAAS_CAMERAS) {
                ready += c.isRequestPlanSuccess() ? 1 : 0;
            }
            return ready == rows && VsaasMainActivity.FRONTEND_DOMAIN != null;
        });
        return main;
    }

    /** Builds the activity that `from` started last, with the caller's intent. */
    public static <T extends Activity> ActivityController<T> open(Class<T> cls, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started class name is the assertion message, so a mismatch shows which activity was
        // started instead.
        assertTrue(intent.getComponent().getClassName(), cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup();
    }

    public static void await(String what, BooleanSupplier done) {
        // Polls up to 500 times with a 20 ms sleep, about ten seconds in all. Each pass idles the
        // main looper, so UI work that background replies post gets run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One last check after the loop fails with the given label if the condition never held.
        assertTrue(what, done.getAsBoolean());
    }

    /** Text of the latest dialog, once the screen's handler has shown it. */
    public static String dialogText() {
        shadowOf(getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown, when the newest dialog is no longer showing, or
        // when it has no content text view.
        TextView text = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txt_content);
        return text == null ? null : text.getText().toString();
    }

    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
    }
}
