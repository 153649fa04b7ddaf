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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VsaasEventListActivityTest {

    @Test
    public void listsEachModeAndPlanWithinThePeriodChosenOnTheWheel() {
        VsaasMainActivity main = EventRun.mainList();
        long now = System.currentTimeMillis();
        server.addEventRecording(EVENT_CAM, now - HOUR, 3, false);
        server.addEventRecording(EVENT_CAM, now - 18 * HOUR, 1, false);
        server.addFullTimeTag(EVENT_CAM, now - 2 * HOUR, now - HOUR, false);
        server.addEventRecording(EVENT_CAM, now - 5 * HOUR, 1, true);
        server.addFullTimeTag(EVENT_CAM, now - 3 * HOUR, now - 2 * HOUR, true);
        server.addFullTimeTag(FULL_CAM, now - 4 * HOUR, now - 3 * HOUR, false);
        server.addEventRecording(FULL_CAM, now - 2 * HOUR, 1, false);

        VsaasEventListActivity list = eventList(main, 0, R.id.btn_event);
        assertRows(list, event(list, now - HOUR));
        list.getRightImageButton().performClick();
        View wheelLayout = list.findViewById(R.id.layout_wheelSearch);
        assertEquals(View.VISIBLE, wheelLayout.getVisibility());
        WheelView wheel = (WheelView) list.findViewById(R.id.customWheelView);
        for (int i = 0; i < 3 && wheel.getCurrentItem() != 1; i++) {
            wheel.setSelection(wheel.getFirstVisiblePosition() + 1);
            shadowOf(getMainLooper()).idle();
        }
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View row = wheel.getChildAt(i);
            int text = ((TextView) row.findViewById(R.id.tv)).getCurrentTextColor();
            assertNotEquals(((ColorDrawable) row.getBackground()).getColor(), text);
        }
        list.findViewById(R.id.btn_wheelSearch_ok).performClick();
        assertEquals(View.GONE, wheelLayout.getVisibility());
        assertRows(list, event(list, now - HOUR), event(list, now - 18 * HOUR));

        VsaasEventListActivity fullTimePlan = eventList(main, 1, R.id.btn_event);
        assertRows(fullTimePlan, fullTime(list, now - 4 * HOUR));

        VsaasEventListActivity archive = eventList(main, 0, R.id.btn_archive);
        assertRows(archive, fullTime(list, now - 3 * HOUR), event(list, now - 5 * HOUR));

        final VsaasEventListActivity empty = eventList(main, 1, R.id.btn_archive);
        await("no result", () -> empty.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
        assertRows(empty);
    }

    @Test
    public void failedListShowsRetry() {
        VsaasMainActivity main = EventRun.mainList();
        long time = System.currentTimeMillis() - HOUR;
        server.addEventRecording(EVENT_CAM, time, 1, false);
        server.setOnline(false);
        final VsaasEventListActivity list = eventList(main, 0, R.id.btn_event);
        final View failed = list.findViewById(R.id.layout_connect_fail);
        await("connect fail", () -> failed.getVisibility() == View.VISIBLE);
        assertTrue(EventRun.rows(list).isEmpty());

        server.setOnline(true);
        list.findViewById(R.id.image_retry).performClick();
        assertRows(list, event(list, time));
        assertEquals(View.GONE, failed.getVisibility());
    }
}
