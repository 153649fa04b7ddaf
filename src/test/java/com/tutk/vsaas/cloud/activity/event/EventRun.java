/*
 * Builds the fixture the event tests share. It signs in, registers two cameras on the test server
 * with plans that began 72 hours back, and opens the main list on them; eventList then taps a
 * row's button to reach the event list. The other helpers read that list back as "type time"
 * strings and build the same strings from a timestamp, so tests compare expected and shown rows as
 * plain lists.
 */
package com.tutk.vsaas.cloud.activity.event;

import static com.tutk.vsaas.cloud.activity.CloudRun.await;
import static com.tutk.vsaas.cloud.activity.CloudRun.server;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.CloudRun;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test support: the main list with an event-plan camera (row 0) and a full-time-plan camera (row 1). */
public final class EventRun {

    public static final String EVENT_CAM = "EVENTPLANCAMERA00001";
    public static final String FULL_CAM = "FULLTIMEPLANCAMERA02";
    /**
     * Milliseconds in an hour: 60 × 60 × 1000 = 3,600,000.
     */
    public static final long HOUR = 60 * 60 * 1000L;

    public static VsaasMainActivity mainList() {
        CloudRun.signIn("eve@example.com");
        server.addDevice(CloudRun.token, EVENT_CAM, "Front", "pw1");
        // Both plans start 72 × HOUR ago, so they predate every recording the tests add, the
        // oldest of which is 18 hours back.
        server.setPlan(EVENT_CAM, 2, System.currentTimeMillis() - 72 * HOUR);
        server.addDevice(CloudRun.token, FULL_CAM, "Back", "pw2");
        server.setPlan(FULL_CAM, 1, System.currentTimeMillis() - 72 * HOUR);
        return CloudRun.mainList(2);
    }

    /** Taps a row's button (R.id.btn_event, R.id.btn_archive) of the main list. */
    public static VsaasEventListActivity eventList(VsaasMainActivity main, int row, int button) {
        row(main, R.id.recycler_view, row).findViewById(button).performClick();
        return CloudRun.open(VsaasEventListActivity.class, main).get();
    }

    public static View row(Activity screen, int listId, int row) {
        // The row must already be laid out; otherwise findViewHolderForAdapterPosition gives null
        // and this line throws.
        return ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(row).itemView;
    }

    /** Waits for the list to show exactly these rows ("type time"). */
    public static void assertRows(final Activity list, String... expected) {
        final List<String> want = Arrays.asList(expected);
        // Equality of lists means order and count must match as well; with no arguments it waits
        // for an empty list.
        await("rows " + want, () -> rows(list).equals(want));
    }

    public static List<String> rows(Activity list) {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                // A row not yet bound still counts as "?", so the list can only match once every
                // row is laid out.
                rows.add("?");
                continue;
            }
            rows.add(((TextView) holder.itemView.findViewById(R.id.tvType)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.tvTime)).getText());
        }
        return rows;
    }

    public static String event(Activity a, long time) {
        // Same shape as rows() builds: the type label, a space, then formatEventTime, so expected
        // and shown rows compare with equals.
        return a.getString(R.string.vsaas_txt_event) + " " + VsaasEventListActivity.formatEventTime(time);
    }

    public static String fullTime(Activity a, long time) {
        return a.getString(R.string.vsaas_txtFullTimeRecording) + " " + VsaasEventListActivity.formatEventTime(time);
    }
}
