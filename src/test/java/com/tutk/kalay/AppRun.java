/*
 * Shared helpers for the app tests. launch opens the launcher and then the main list through
 * CloudRun. until interleaves looper idling with real sleeps so that answers from worker threads
 * can land, and the view readers pull rows and texts out of what is currently laid out.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tutk.vsaas.cloud.activity.CloudRun;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the app tests: start from the launcher, wait for async answers, read views. */
final class AppRun {

    private AppRun() {
    }

    /** Runs the launcher and the main list it opens. */
    static ActivityController<VsaasMainActivity> launch() {
        return CloudRun.open(VsaasMainActivity.class, Robolectric.buildActivity(InitCamActivity.class).setup().get());
    }

    /** Lets the main looper and the worker threads run until the condition holds (gives up after 500 rounds, 10 s at least). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round both advances the looper's clock and sleeps in wall time, because answers
        // come from worker threads and are then posted to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A last idle flushes the work queued by the round that met the condition, and the assert
        // fails the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static int rows(RecyclerView list) {
        // Counts only attached children, which are the rows currently laid out, not the adapter's
        // total.
        return list.getChildCount();
    }

    static View row(RecyclerView list, int position) {
        // Returns null for a position that is not laid out, for example one scrolled off.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the alert shown last, or null when the last dialog is no alert. */
    static String alert() {
        return CloudRun.dialogText();
    }

    /** Prints the texts the screen shows, one a line (what the README's start command shows). */
    static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("| " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
