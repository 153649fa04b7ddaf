/*
 * Drives the Timeline and its TimelinePicker, inflated from the live view's layout inside a plain
 * Activity and wired as `initTimeline` does. What they show is read by drawing each view onto a
 * Canvas subclass that records every drawText call as "text@x". The tests check three things: a
 * set time is kept; in UTC the scale labels come out the same from one day to the next; and
 * tapping the day right of the centre crosses a 25-hour autumn day correctly. Two tests change the
 * JVM-wide default zone, which `restoreZone` puts back after each test.
 */
package com.tutk.vsaas.cloud.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tutk.vsaas.cloud.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The timeline and its day picker in the live view's layout, driven as the live view drives them. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    private static final long HOUR = 60 * 60 * 1000;
    /**
     * Taken when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Timeline line;
    private TimelinePicker picker;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void layout() {
        Activity live = Robolectric.setupActivity(Activity.class);
        live.setContentView(R.layout.vsaas_activity_liveview);
        // Idling the main looper runs the layout passes, so the views get a width and a height;
        // texts() needs both to size its bitmap.
        shadowOf(getMainLooper()).idle();
        picker = (TimelinePicker) live.findViewById(R.id.picker);
        line = (Timeline) live.findViewById(R.id.timeline);
    }

    /** The live view's initTimeline: the range runs from the cloud's start to now, where the pointer goes. */
    private void initTimeline(long start) {
        layout();
        long now = System.currentTimeMillis();
        // The order follows the live view: picker start, links in both directions, then the range
        // from start to now, then the pointer at now.
        picker.setStartTime(start);
        picker.setTimeline(line);
        line.setTimelinePicker(picker);
        line.setStart(start);
        line.setEnd(now);
        line.setTime(now, true);
    }

    /** The texts that view draws, each with its x. */
    private static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        // Only this drawText overload is recorded; text drawn through any other overload does not
        // appear in the list.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // x is truncated to whole pixels, giving entries such as "12@240", so two draws
                // compare exactly.
                texts.add(text + "@" + (int) x);
            }
        });
        return texts;
    }

    /** The day numbers that the picker draws: the centre, then leftwards, then rightwards. */
    private List<String> strip() {
        List<String> days = new ArrayList<>();
        for (String text : texts(picker)) {
            // Keeps only the text before "@", dropping its x.
            days.add(text.substring(0, text.indexOf('@')));
        }
        return days;
    }

    private static List<String> days(long day, int... offsets) {
        List<String> days = new ArrayList<>();
        for (int offset : offsets) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(day);
            c.add(Calendar.DAY_OF_MONTH, offset);
            // Calendar carries into the next month, so day 31 with offset 1 gives "1".
            days.add(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        }
        return days;
    }

    private static long midnight(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Unlike Calendar.set with six fields, this also clears the milliseconds, so the result is
        // an exact local midnight.
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Test
    public void timeSetBeforeTheEndLimitIsKept() {
        layout();
        // Today's local noon, set with no range given; getTime must return it unchanged, as it
        // must for a time one minute later set with effect.
        long noon = midnight(System.currentTimeMillis()) + 12 * HOUR;
        line.setTime(noon, false);
        assertEquals(noon, line.getTime());
        line.setTimeWithEffect(noon + 60000, false);
        assertEquals(noon + 60000, line.getTime());
    }

    @Test
    public void scaleDoesNotDriftFromDayToDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // days of 24 hours
        long today = midnight(System.currentTimeMillis());
        // The range starts ten 24-hour days before today's midnight; the day-by-day moves then
        // stay inside it.
        initTimeline(today - 10 * 24 * HOUR);
        // search by date for one day after another: from the first move forward on, each
        // midnight's scale reads as the one before it
        line.setTimeWithListener(today - 9 * 24 * HOUR, true);
        line.setTimeWithListener(today - 8 * 24 * HOUR, true);
        // The reference scale is taken after the second move and compared with the scale after
        // each of the seven moves that follow.
        List<String> scale = texts(line);
        for (int day = 7; day > 0; day--) {
            line.setTimeWithListener(today - day * 24 * HOUR, true);
            assertEquals(scale, texts(line));
        }
    }

    @Test
    public void nextDayTapCrossesTheAutumnClockChange() {
        // a zone on summer time today, so its last 25-hour (autumn) day lies behind a 23-hour one
        for (String id : new String[] {"America/New_York", "Australia/Sydney"}) {
            // When both zones are on summer time, the later one in the array, Australia/Sydney, is
            // kept, because the loop does not stop early.
            if (TimeZone.getTimeZone(id).inDaylightTime(new Date())) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
            }
        }
        long day = midnight(System.currentTimeMillis()), next;
        do {
            next = day;
            // Each step back one hour before a midnight reaches the previous midnight. The loop
            // stops when that day runs 25 hours, leaving `day` at the autumn day's midnight and
            // `next` at the midnight after it.
            day = midnight(day - HOUR);
        } while (next - day != 25 * HOUR);
        // The range starts well before the autumn day, so both that day and the day after lie
        // inside it.
        initTimeline(day - 10 * 24 * HOUR);
        line.setTimeWithListener(day + 12 * HOUR, true); // the day chosen in search by date
        // Lets any work posted by the move run before the picker is drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The strip is centred on the autumn day, then lists three days to the left and three to
        // the right.
        assertEquals(days(day, 0, -1, -2, -3, 1, 2, 3), strip());

        // tap the day right of the centre
        long t = SystemClock.uptimeMillis();
        // 11/18 of the width, about 61%, is a point right of the centre.
        float x = picker.getWidth() * 11 / 18f;
        // A down and an up 50 ms later at the same point make a tap, not a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(days(next, 0, -1, -2, -3, 1, 2, 3), strip());
        // Adding 24 hours to the autumn day's midnight would reach 23:00 of that same day; the
        // time must instead be exactly the next midnight, 25 hours later.
        assertEquals(next, line.getTime());
    }
}
