/*
 * Drives the event list through the test server. Recordings of both kinds, plain and archived, are
 * seeded on two cameras; then each camera's event and archive lists are opened, and their rows are
 * compared with what the chosen period allows. openWheel checks the wheel's highlighted centre row
 * before a tap on OK applies it. failedListShowsRetry covers a list that first loads offline and
 * then recovers through the retry image.
 */
package com.tutk.vsaas.cloud.activity.event;

import static android.os.Looper.getMainLooper;
import static com.tutk.vsaas.cloud.activity.CloudRun.await;
import static com.tutk.vsaas.cloud.activity.CloudRun.server;
import static com.tutk.vsaas.cloud.activity.event.EventRun.EVENT_CAM;
import static com.tutk.vsaas.cloud.activity.event.EventRun.FULL_CAM;
import static com.tutk.vsaas.cloud.activity.event.EventRun.HOUR;
import static com.tutk.vsaas.cloud.activity.event.EventRun.assertRows;
import static com.tutk.vsaas.cloud.activity.event.EventRun.event;
import static com.tutk.vsaas.cloud.activity.event.EventRun.eventList;
import static com.tutk.vsaas.cloud.activity.event.EventRun.fullTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.view.WheelView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VsaasEventListActivityTest {

    @Test
    public void listsEachModeAndPlanWithinThePeriodChosenOnTheWheel() {
        VsaasMainActivity main = EventRun.mainList();
        long now = System.currentTimeMillis();
        // Recordings added with true show up only in the archive lists below, those with false
        // only in the plain lists; the FULL_CAM event and the EVENT_CAM full-time tag stay out of
        // each camera's event list.
        server.addEventRecording(EVENT_CAM, now - HOUR, 3, false);
        server.addEventRecording(EVENT_CAM, now - 18 * HOUR, 1, false);
        server.addFullTimeTag(EVENT_CAM, now - 2 * HOUR, now - HOUR, false);
        server.addEventRecording(EVENT_CAM, now - 5 * HOUR, 1, true);
        server.addFullTimeTag(EVENT_CAM, now - 3 * HOUR, now - 2 * HOUR, true);
        server.addFullTimeTag(FULL_CAM, now - 4 * HOUR, now - 3 * HOUR, false);
        server.addEventRecording(FULL_CAM, now - 2 * HOUR, 1, false);

        VsaasEventListActivity list = eventList(main, 0, R.id.btn_event);
        // Only the one-hour-old event fits the half-day period the list opens with; the
        // 18-hour-old one lies outside 12 hours.
        assertRows(list, event(list, now - HOUR));
        // the wheel opens on the period in use, centred and highlighted; OK keeps it
        WheelView wheel = openWheel(list, R.string.vsaas_tips_search_within_half_a_day);
        list.findViewById(R.id.btn_wheelSearch_ok).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.layout_wheelSearch).getVisibility());
        assertRows(list, event(list, now - HOUR));

        openWheel(list, R.string.vsaas_tips_search_within_half_a_day);
        // One row height scrolls the wheel by a single item; the idle then runs what the scroll
        // posts before OK reads the centre.
        wheel.scrollListBy(wheel.getChildAt(0).getHeight()); // the user drags the wheel one row up
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewById(R.id.btn_wheelSearch_ok).performClick();
        // A day now covers the 18-hour-old event, listed after the newer one.
        assertRows(list, event(list, now - HOUR), event(list, now - 18 * HOUR));
        openWheel(list, R.string.vsaas_tips_search_within_a_day);

        // The full-time-plan camera lists its full-time tag, not its event.
        VsaasEventListActivity fullTimePlan = eventList(main, 1, R.id.btn_event);
        assertRows(fullTimePlan, fullTime(list, now - 4 * HOUR));

        VsaasEventListActivity archive = eventList(main, 0, R.id.btn_archive);
        // Archive rows run newest first: the tag from three hours back before the event from five.
        assertRows(archive, fullTime(list, now - 3 * HOUR), event(list, now - 5 * HOUR));

        final VsaasEventListActivity empty = eventList(main, 1, R.id.btn_archive);
        // The no-result view is awaited because an empty row list alone also holds before the load
        // finishes.
        await("no result", () -> empty.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
        assertRows(empty);
    }

    /** Opens the period wheel and checks that its centre row, the one OK reads, shows the period and that only its rows are highlighted, in the larger text. */
    private static WheelView openWheel(VsaasEventListActivity list, int period) {
        // The right image button opens the wheel; the idle runs what the tap posts to the main
        // looper before the layout is checked.
        list.getRightImageButton().performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_wheelSearch).getVisibility());
        WheelView wheel = (WheelView) list.findViewById(R.id.customWheelView);
        String text = list.getString(period);
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View row = wheel.getChildAt(i);
            TextView label = row.findViewById(R.id.tv);
            int background = ((ColorDrawable) row.getBackground()).getColor();
            // A row has the highlight colour exactly when its label is the period in use.
            assertEquals(text.equals(label.getText().toString()), background == list.getResources().getColor(R.color.color_text_add));
            assertNotEquals(background, label.getCurrentTextColor());
            // The selected label uses the larger dimension and the others the smaller, within 0.01
            // pixels.
            assertEquals(list.getResources().getDimension(text.equals(label.getText().toString()) ? R.dimen.select_text_size : R.dimen.un_select_text_size), label.getTextSize(), 0.01f);
        }
        // The centre child sits at childCount / 2, e.g. index 2 of 5 rows; this is the row OK
        // applies.
        assertEquals(text, ((TextView) wheel.getChildAt(wheel.getChildCount() / 2).findViewById(R.id.tv)).getText().toString());
        // The day period is wheel item 1 and half a day item 0.
        assertEquals(period == R.string.vsaas_tips_search_within_a_day ? 1 : 0, wheel.getCurrentItem());
        return wheel;
    }

    @Test
    public void failedListShowsRetry() {
        VsaasMainActivity main = EventRun.mainList();
        long time = System.currentTimeMillis() - HOUR;
        server.addEventRecording(EVENT_CAM, time, 1, false);
        // Offline, the first load fails and shows the connect-fail layout with no rows.
        server.setOnline(false);
        final VsaasEventListActivity list = eventList(main, 0, R.id.btn_event);
        final View failed = list.findViewById(R.id.layout_connect_fail);
        await("connect fail", () -> failed.getVisibility() == View.VISIBLE);
        assertTrue(EventRun.rows(list).isEmpty());

        server.setOnline(true);
        // Back online, the retry image reloads the list and hides the failure layout.
        list.findViewById(R.id.image_retry).performClick();
        assertRows(list, event(list, time));
        assertEquals(View.GONE, failed.getVisibility());
    }
}
