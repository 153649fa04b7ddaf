/*
 * Checks the search-by-date page against recordings held by CloudRun.server: a day with two event
 * recordings around 30 hours back, and a full-time span from 50 to 2 hours ago. Each camera's live
 * view is opened from the main list, and its date page is opened through `search`. `marks` reads
 * which calendar cells show a mark, and `days` computes the day numbers a range should mark, so
 * the two lists can be compared. `search` must run before the result steps, because it sets `live`
 * and `toSearch`, which `receiveResult` later needs to hand the chosen day back to that live view.
 */
package com.tutk.vsaas.cloud.activity.liveview;

import static com.tutk.vsaas.cloud.activity.CloudRun.await;
import static com.tutk.vsaas.cloud.activity.CloudRun.server;
import static com.tutk.vsaas.cloud.activity.event.EventRun.EVENT_CAM;
import static com.tutk.vsaas.cloud.activity.event.EventRun.FULL_CAM;
import static com.tutk.vsaas.cloud.activity.event.EventRun.HOUR;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.CloudRun;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.activity.event.EventRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VsaasSearchDateActivityTest {

    /**
     * The live view opened by the latest `search` call; the date page's result is fed back to it.
     */
    private VsaasLiveViewActivity live;
    /**
     * The intent the live view started for the date page, kept so that `receiveResult` can match
     * the result to an activity the live view really started.
     */
    private Intent toSearch;

    /** Opens the live view of a main-list row, waits for its recordings, and taps its search button. */
    private VsaasSearchDateActivity search(VsaasMainActivity main, int row, final String list) {
        EventRun.row(main, R.id.recycler_view, row).performClick();
        live = CloudRun.open(VsaasLiveViewActivity.class, main).get();
        // The field named by `list` is read by reflection and polled until it holds a recording,
        // so the date page opens only after the live view has something to mark.
        await(list, () -> !((List<?>) getField(live, list)).isEmpty());
        live.findViewById(R.id.btn_serach).performClick();
        // Peek, not get, leaves the started intent queued while still keeping a reference to it.
        toSearch = shadowOf(live).peekNextStartedActivity();
        return CloudRun.open(VsaasSearchDateActivity.class, live).get();
    }

    private static View cell(Activity search, String name, int i) {
        // Cell ids are looked up by name at run time, so "btnPos" with 5 resolves the id named
        // btnPos5.
        return search.findViewById(search.getResources().getIdentifier(name + i, "id", search.getPackageName()));
    }

    /** The day numbers that show a mark. */
    private static List<String> marks(Activity search) {
        List<String> days = new ArrayList<>();
        // All 42 cells of the grid are checked; a cell counts as marked when its btnPos view is
        // visible, and its day text comes from the tvPos view with the same index.
        for (int i = 0; i < 42; i++) {
            if (cell(search, "btnPos", i).getVisibility() == View.VISIBLE) {
                days.add(((TextView) cell(search, "tvPos", i)).getText().toString());
            }
        }
        return days;
    }

    private static int month(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Gives one number per month, so equal values mean the same month of the same year: year
        // 10 with Calendar.MONTH 2 gives 122. MONTH runs 0 to 11, so years never overlap.
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    /** The day numbers from from's day to to's day that fall in the month of shown. */
    private static List<String> days(long from, long to, long shown) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from);
        // Starts at the local midnight of from's day, so each step lands on a new day and the day
        // of `to` is still counted. With now at 10:00, 50 hours back is 08:00 two days ago and 2
        // hours back is 08:00 today, which gives three day numbers.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        List<String> days = new ArrayList<>();
        for (; day.getTimeInMillis() <= to; day.add(Calendar.DAY_OF_MONTH, 1)) {
            // Only days in shown's month are kept, because the grid marks just the month it
            // displays.
            if (month(day.getTimeInMillis()) == month(shown)) {
                days.add(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            }
        }
        return days;
    }

    @Test
    public void marksRecordedDaysAndMovesTheLiveViewToTheTappedOne() {
        // Every media source reports a length of 30000 ms and no preparation delay, so whatever
        // the live view plays can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        VsaasMainActivity main = EventRun.mainList();
        long now = System.currentTimeMillis();
        Calendar noon = Calendar.getInstance();
        // Going 30 hours back always lands on a past day. At 10:00 it reaches 04:00 two days ago;
        // at 20:00 it reaches 14:00 yesterday. So the event day is never today.
        noon.setTimeInMillis(now - 30 * HOUR);
        noon.set(noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), noon.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
        // Calendar.set keeps now's milliseconds, so they are dropped here; the result extra is
        // later compared for exact equality.
        long time = noon.getTimeInMillis() / 1000 * 1000;
        // The later event is added first, so the expected result, the day's first event, depends
        // on time and not on insertion order.
        server.addEventRecording(EVENT_CAM, time + HOUR, 1, false);
        server.addEventRecording(EVENT_CAM, time, 1, false);
        server.addFullTimeRecording(FULL_CAM, now - 50 * HOUR, now - 2 * HOUR);

        // event plan: the event's day is marked; a tap returns the day's first event
        VsaasSearchDateActivity search = search(main, 0, "eventList");
        // The grid is expected to open on now's month; when the event day falls in the previous
        // month, btn_left steps back once before the marks are read.
        if (month(time) != month(now)) {
            search.findViewById(R.id.btn_left).performClick();
        }
        List<String> marked = days(time, time, time);
        assertEquals(marked, marks(search));
        // Only the event day is marked, so clicking every visible mark selects exactly that day.
        for (int i = 0; i < 42; i++) {
            if (cell(search, "btnPos", i).getVisibility() == View.VISIBLE) {
                cell(search, "btnPos", i).performClick();
            }
        }
        search.getRightButton().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // The result is the noon event, the earlier of the two, not the one an hour later.
        assertEquals(time, result.getLongExtra("time", 0));
        shadowOf(live).receiveResult(toSearch, Activity.RESULT_OK, result);
        // the timeline goes to the start of a past day
        String day = new SimpleDateFormat("yyyy-MM-dd").format(time) + " 00:00:00";
        // The timeline shows the chosen day's midnight, not the event's own time.
        assertEquals(day, ((TextView) live.findViewById(R.id.tv_playback_time)).getText().toString());

        // full-time plan: every day of the range is marked; saving without a tap cancels
        search = search(main, 1, "fullTimeList");
        // There is no step back here, so only the part of the range that falls in now's month is
        // expected to be marked.
        assertEquals(days(now - 50 * HOUR, now - 2 * HOUR, now), marks(search));
        search.getRightButton().performClick();
        // Saving with no day tapped gives RESULT_CANCELED rather than RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }
}
