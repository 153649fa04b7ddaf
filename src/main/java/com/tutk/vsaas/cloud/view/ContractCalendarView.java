/*
 * Builds a month grid from 42 inflated cells and keeps a map from each recorded day's local
 * midnight to its earliest time, redrawing everything in showMonth after each change. Days are
 * matched as exact millisecond values, so every key and cell value comes from dayStart or from
 * stepping a midnight Calendar by whole days.
 */
package com.tutk.vsaas.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.obj.EventInfo;
import com.tutk.vsaas.cloud.obj.FullTimeRecInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month of 6 x 7 days. Days that hold a recording show their mark (btnPos), and tapping one
 * reports a time on that day through the OnDateClickListener.
 */
public class ContractCalendarView extends LinearLayout implements View.OnClickListener {

    private static final int CELLS = 42;

    private TextView tvDate;
    private TextView[] dayViews = new TextView[CELLS];
    private Button[] markButtons = new Button[CELLS];
    /**
     * Start of a day (local time) -> the earliest recorded time on that day.
     */
    private Map<Long, Long> recordedDays = new HashMap<>();
    /**
     * Local midnight of the day each cell shows, rewritten by every showMonth; this is the key
     * that taps look up.
     */
    private long[] cellDays = new long[CELLS];
    /**
     * Stays -1 until a mark is tapped, and the selection is kept across month changes and new
     * lists.
     */
    private long selectedDay = -1;
    private Calendar month = Calendar.getInstance();
    private OnDateClickListener dateClickListener;

    public ContractCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.vsaas_layout_calendar_view, this, true);
        tvDate = (TextView) findViewById(R.id.tvDate);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        for (int i = 0; i < CELLS; i++) {
            // Cells are found by resource name, so the layout must define tvPos0 to tvPos41 and
            // btnPos0 to btnPos41.
            dayViews[i] = (TextView) findViewById(getResources().getIdentifier("tvPos" + i, "id", context.getPackageName()));
            markButtons[i] = (Button) findViewById(getResources().getIdentifier("btnPos" + i, "id", context.getPackageName()));
            markButtons[i].setOnClickListener(this);
        }
        // Starting at midnight on the 1st keeps later month steps on day 1, which avoids rolling
        // over at a month's end.
        month.setTimeInMillis(dayStart(System.currentTimeMillis()));
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    /**
     * Category 2 takes the list as event times; any other category as full-time ranges, which mark
     * every day from their start to their end.
     */
    public void setEventInfoList(List<EventInfo> list, int category) {
        recordedDays.clear();
        for (EventInfo info : list) {
            // For events the range ends at the event itself and marks one day, while full-time
            // items may span several days. Any category other than 2 casts every item to
            // FullTimeRecInfo, so the list must hold that type.
            long end = category == 2 ? info.EventTime : ((FullTimeRecInfo) info).EndTime;
            for (long day = dayStart(info.EventTime); day <= end; day = nextDay(day)) {
                // The first day keeps the real start and each later day its own midnight. For
                // example, 23:00 on the 3rd to 01:00 on the 5th stores 23:00 for the 3rd and
                // midnight for the 4th and 5th. Overlapping items keep the earliest time.
                long time = Math.max(info.EventTime, day);
                Long known = recordedDays.get(day);
                if (known == null || time < known) {
                    recordedDays.put(day, time);
                }
            }
        }
        showMonth();
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        dateClickListener = listener;
    }

    private void showMonth() {
        tvDate.setText(new SimpleDateFormat("yyyy-MM").format(month.getTime()));
        Calendar day = (Calendar) month.clone();
        // Calendar numbers Sunday as 1, so the grid always starts on a Sunday. For example, if the
        // 1st is a Wednesday (4), the grid starts three days earlier.
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < CELLS; i++) {
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            cellDays[i] = day.getTimeInMillis();
            dayViews[i].setText(inMonth ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            // Days of the neighbouring months show neither a number nor a mark, even when
            // recorded.
            markButtons[i].setVisibility(inMonth && recordedDays.containsKey(cellDays[i]) ? VISIBLE : INVISIBLE);
            markButtons[i].setBackgroundResource(cellDays[i] == selectedDay ? R.drawable.vsaas_btn_selcet_d : R.drawable.vsaas_btn_selcet_n);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long nextDay(long dayStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left || id == R.id.btn_right) {
            month.add(Calendar.MONTH, id == R.id.btn_left ? -1 : 1);
        } else {
            for (int i = 0; i < CELLS; i++) {
                if (view == markButtons[i]) {
                    selectedDay = cellDays[i];
                    if (dateClickListener != null) {
                        // Marks are visible only for keys of recordedDays, so a tappable mark
                        // finds the day's earliest time before it is unboxed to long.
                        dateClickListener.onClick(recordedDays.get(selectedDay));
                    }
                }
            }
        }
        // Runs for taps as well as month steps, so the selected background moves to the tapped
        // cell.
        showMonth();
    }

    public interface OnDateClickListener {
        void onClick(long time);
    }
}
