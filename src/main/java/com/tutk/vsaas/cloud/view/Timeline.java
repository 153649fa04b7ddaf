/*
 * Draws a horizontally scrollable time ruler with a fixed centre pointer, five-minute ticks with a
 * large labelled tick every 30 minutes, and coloured full-time and motion blocks stored per
 * calendar day. Dragging, setTime and setTimeWithEffect all move currentTime (the pointer's time)
 * together with viewStartTime and scrollOffset. scrollOffset places the ticks, and once it passes
 * scrollRange wrapOffset folds it back into scaleBaseTime in whole 30-minute labels. Animated
 * moves post timed frames on the handler, each calling setTime, and the last frame notifies the
 * listener on a background thread. onMeasure must run before times map to pixels, because it sets
 * viewWidth, scrollRange and the first currentTime.
 */
package com.tutk.vsaas.cloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.utils.VsaasLogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class Timeline extends View {

    private final String tag = "Timeline";

    private final int ticksPerLabel = 6;        // minute scales per label
    private final int minutesPerLabel = 30;     // minutes between two labels

    /**
     * With ten frames or fewer, each animation frame waits defaultAnimSteps ms; longer runs share
     * maxAnimSteps ms across all frames so total duration stays bounded.
     */
    private final int defaultAnimSteps = 33;
    /**
     * clampToRange multiplies both animation intervals by this value, and setTimeWithEffect uses
     * it directly as a 2 ms frame interval for moves of a day or more.
     */
    private final int dayStepCount = 2;
    private final int maxAnimSteps = defaultAnimSteps * 10;
    /**
     * A move worth at most this many pixels is applied at once instead of animated, and one
     * animation frame steps 100 × msPerPixel ms.
     */
    private final int minAnimPixels = 100;
    private final int noValue = -1;

    private final long minuteMillis = 60 * 1000;
    private final long dayMillis = 86400000L;

    private final String timeFormatPattern = "HH:mm";

    public static final int BLOCK_TYPE_FULLTIME = 0;
    public static final int BLOCK_TYPE_MOTION = 1;

    /**
     * Called only from newly started background threads, so implementations must not touch views
     * directly.
     */
    private TimelineListener listener;
    /**
     * Optional; when set, it is pushed the new time after drags and flagged setTime calls, and its
     * start and end times bound clampToRange.
     */
    private TimelinePicker timePicker;

    /**
     * Tick images; their intrinsic sizes are read once in initAttributes and fix tick widths,
     * heights and the minimum view height.
     */
    private Drawable largeScaleDrawable;
    private Drawable smallScaleDrawable;
    private Rect viewRect = new Rect();
    private RectF pointerRect = new RectF();

    private Paint backgroundPaint = new Paint();
    private Paint pointerPaint = new Paint();
    private Paint timeTextPaint = new Paint();
    private Paint fullTimeBlockPaint = new Paint();
    private Paint motionBlockPaint = new Paint();

    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();

    /**
     * Formats the 30-minute labels in the default time zone and locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

    /**
     * Scratch calendar reused by drawing, clamping, animation and init, so its value means nothing
     * between calls.
     */
    private Calendar tempCalendar = Calendar.getInstance();
    private Calendar viewCalendar = Calendar.getInstance();

    /**
     * Bound to the Looper of the thread that builds the view; animation frames and checkTime run
     * there.
     */
    private Handler handler = new Handler();

    /**
     * Keyed by "month/day" (month 1-based, no padding); each inner map goes from block start ms to
     * absolute block end ms. A block crossing midnight appears under every day it touches.
     */
    private HashMap<String, HashMap<Long, Long>> fullTimeBlocks = new HashMap<>();
    private HashMap<String, HashMap<Long, Long>> motionBlocks = new HashMap<>();

    private int largeScaleWidth;     // measured by scale large image
    private int largeScaleHeight;    // measured by scale large image
    private int smallScaleWidth;     // measured by scale small image
    private int smallScaleHeight;    // measured by scale small image

    /**
     * Positive when the content has been dragged right, toward earlier times; it is not reduced
     * while a drag is in progress.
     */
    private int scrollOffset;        // distance from zero point to scroll, unit:pixel
    private int viewWidth;
    private int viewHeight;
    /**
     * Ticks needed to cover the width, rounded up; drawScale draws one extra tick past this so the
     * right edge is never empty.
     */
    private int visibleTickCount;
    /**
     * Pixels left over when wrapOffset turns a shift into whole 30-minute labels; carried into the
     * next wrap.
     */
    private int pixelRemainder;      // synchronize vertical line with correct time value
    private float subPixelError;     // reduces rounding errors

    /**
     * Set in onMeasure as (visibleTickCount + visibleTickCount % 6) × scaleSpacing; once
     * |scrollOffset| reaches it, the offset is wrapped.
     */
    private float scrollRange;       // the threshold to calibrate scrollOffset
    /**
     * Example: a 20 px tick spacing gives 300000 / 20 = 15000 ms per pixel.
     */
    private float msPerPixel;        // convert pixel distance to millisecond
    private float scaleSpacing;      // distance between two scales
    private float largeScaleHalfWidth;  // half of large scale width
    private float pointerThickness;
    private float timeTextOffset;
    private float timeTextSize;
    
    private long scaleBaseTime;      // time of the scale at scrollOffset zero
    private long currentTime;        // the time value corresponds to the position of pointer vertical line
    private long viewStartTime;      // time at the left edge, used to draw all blocks
    /**
     * Set through setStart and setEnd; noValue means no limit.
     */
    private long startLimit;         // limit min time
    private long endLimit;           // limit max time

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; moves arriving without a prior down
     * are ignored.
     */
    private boolean dragging;
    /**
     * Set by clampToRange before it animates; the last animation frame clears it and resets the
     * scale origin.
     */
    private boolean pendingDayReset;
    private boolean touchable;
    /**
     * Guards against overlapping animations: setTimeWithEffect returns early and clampToRange
     * declines while this is true.
     */
    private boolean animating;


    public Timeline(Context context, AttributeSet attrs) {
        super(context, attrs);

        // noValue marks a limit as unset; dragging checks for it before applying a limit, and
        // setting a time before applying the end limit.
        startLimit = noValue;           // noValue = -1
        endLimit = noValue;             // noValue = -1
        pendingDayReset = false;
        animating = false;
        // Touches are consumed but ignored until setTouchable(true).
        touchable = false;
        dragging = false;

        // Sets viewStartTime and scaleBaseTime to the start of today's first hour; currentTime
        // stays 0 until onMeasure.
        initAttributes(context, attrs);
    }


    /**
     * Snaps a time by calendar day in the default time zone. If it is today at exactly 00:00:00 it
     * becomes the current moment; any other time today is kept. A time on any other day becomes
     * 00:00:00 of that day. Every setTime passes through here, so setting a time on a past day
     * always lands on its midnight.
     */
    private long normalizeTime(long time) {
        long normalizeTime;
        long currentTime = System.currentTimeMillis();
        long setTime = time;
        VsaasLogUtils.logI(tag, "--dayZeroTime--" + "，setTime：" + getTimes(time) + "，currentTime：" + getTimes(currentTime));
        // The first ten characters of the "yyyy-MM-dd HH:mm:ss" text are the date part, so equal
        // strings mean the same calendar day.
        String setString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(setTime).substring(0, 10);
        String currentString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime).substring(0, 10);
        //假如設置時間是今天
        if (setString.equals(currentString)) {
                //假如設置時間是當天00:00:00
            if ((setString + " 00:00:00").equals(getTimes(setTime))) {
                //轉換為現在時間
               normalizeTime = currentTime;
            } else {
                //保持設置時間
                normalizeTime = setTime;
            }

           //假如設置時間不是今天
        } else {
            // Parses the day's midnight back to milliseconds; if parsing fails the time is
            // returned unchanged.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String midnight = setString+" 00:00:00";
            Date date;
            try {
                //if 把當天的日期都設定為00:00:00
                date = formatter.parse(midnight);
                setTime = date.getTime();
                normalizeTime = setTime ;
            } catch (ParseException e) {
                e.printStackTrace();
                normalizeTime = setTime ;
            }
        }
        return normalizeTime;
    }


    /**
     * Runs on a new thread so the block search does not hold up the caller. It reads the current
     * time, reports onEndReached when that time equals endLimit exactly, and otherwise reports
     * whether the time falls inside any block of its day.
     */
    private void notifyPointTimeChanged() {
        new Thread(new Runnable() {
            public void run() {
                if (listener != null) {
                    if (currentTime == endLimit) {
                        listener.onEndReached(currentTime);
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(currentTime);
                        // Same "month/day" key as the block maps, e.g. "3/7" for March 7.
                        String key = String.format("%1$s/%2$s", calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));

                        // Search time is in the fulltime block
                        long blockStartTime = -1;
                        boolean inBlocks = false;

                        // The UI thread may add or remove blocks meanwhile; those methods hold the
                        // same lock.
                        synchronized (Timeline.this) {
                            HashMap<Long, Long> blockList = fullTimeBlocks.get(key);
                            if (blockList != null) {
                                // HashMap order is unspecified, so when blocks overlap, whichever
                                // one is met first decides; both bounds are inclusive.
                                for (long startTime : blockList.keySet()) {
                                    long endTime = blockList.get(startTime);
                                    if (currentTime >= startTime && currentTime <= endTime) {
                                        inBlocks = true;
                                        break;
                                    }
                                }
                            }

                            // Search time is in the motion block
                            blockList = motionBlocks.get(key);
                            // Motion blocks are searched only when no full-time block matched.
                            // blockStartTime stays -1 when a full-time block matched or the day
                            // has no motion blocks, and holds the matching block's start when a
                            // motion block contains the time.
                            if (blockList != null && !inBlocks) {
                                for (long startTime : blockList.keySet()) {
                                    blockStartTime = startTime;
                                    long endTime = blockList.get(startTime);
                                    if (currentTime >= startTime && currentTime <= endTime) {
                                        inBlocks = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Call onPointTimeChanged
                        listener.onPointTimeChanged(currentTime, inBlocks, blockStartTime);
                    }
                }
            }
        }).start();
    }


    // handles scrollOffset to change time
    private void wrapOffset(int offset) {
        // Turns a pixel shift of scrollOffset into whole 30-minute steps of scaleBaseTime and
        // keeps the rest in pixelRemainder. Example with 20 px ticks (120 px per label): offset
        // -250 gives intervalCount -2, so scaleBaseTime drops 60 minutes and -10 px remains. The
        // cast truncates toward zero, so the remainder keeps the sign of the distance.
        int distance = pixelRemainder + offset;
        float spacing = scaleSpacing * ticksPerLabel;
        int intervalCount = (int) (distance / spacing);          // massive scrollOffset to change time
        scaleBaseTime += (minutesPerLabel * minuteMillis) * intervalCount;
        pixelRemainder = (int) (distance - intervalCount * spacing);
    }


    // performs animation to reach destination time
    private void scheduleAnimation(final long targetTime, final int frameCount, int interval, final long frameTime, final boolean forward, final boolean notifyPicker) {
        // Posts frameCount + 1 runnables at interval × i ms, for i = 0 to frameCount. Each
        // intermediate frame shifts the current time by frameTime: later when forward is false,
        // earlier when it is true. The final frame sets targetTime exactly, so leftover rounding
        // never builds up.
        for (int i = 0; i <= frameCount; i++) {
            if (!forward) {
                if (i == frameCount) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setTime(targetTime, notifyPicker);
                            // After a clampToRange correction, moves scaleBaseTime to hour 0 and
                            // minute 0 of its day and re-centres scrollOffset before animating is
                            // cleared and the listener is told.
                            if (pendingDayReset) {
                                pendingDayReset = false;
                                tempCalendar.setTimeInMillis(scaleBaseTime);
                                tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
                                tempCalendar.set(Calendar.MINUTE, 0);
                                scaleBaseTime = tempCalendar.getTimeInMillis();
                                scrollOffset = viewWidth / 2;
                                invalidate();
                            }
                            animating = false;
                            
                            // Notify point time changed
                            notifyPointTimeChanged();
                        }
                    }, interval * i);
                } else {
                    // setTime redraws and, if asked, updates the picker on every frame; the
                    // listener is told only on the final frame.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Forward time by frameTime
                            setTime(getTime() + frameTime, notifyPicker);
                        }
                    }, interval * i);
                }
            } else {
                if (i == frameCount) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setTime(targetTime, notifyPicker);
                            if (pendingDayReset) {
                                pendingDayReset = false;
                                tempCalendar.setTimeInMillis(scaleBaseTime);
                                tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
                                tempCalendar.set(Calendar.MINUTE, 0);
                                scaleBaseTime = tempCalendar.getTimeInMillis();
                                scrollOffset = viewWidth / 2;
                                invalidate();
                            }
                            animating = false;
                            
                            // Notify point time changed
                            notifyPointTimeChanged();
                        }
                    }, interval * i);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Backward time by frameTime
                            setTime(getTime() - frameTime, notifyPicker);
                        }
                    }, interval * i);
                }
            }
        }
    }


    /**
     * Reads tick drawables, pointer thickness, spacing, text size and colours, using resource
     * defaults where a styled attribute is absent. The colours fall back to white. It then sets
     * the starting times and empties both block maps.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray defineAttrs = context.obtainStyledAttributes(attrs, R.styleable.Timeline);
        largeScaleDrawable = getResources().getDrawable(R.drawable.vsaas_timeline_scale_large);
        smallScaleDrawable = getResources().getDrawable(R.drawable.vsaas_timeline_scale_small);
        pointerThickness = getResources().getDimension(R.dimen.timeline_pointer_thick);

        scaleSpacing = defineAttrs.getDimension(R.styleable.Timeline_scale_space, getResources().getDimension(R.dimen.timeline_scale_space));
        timeTextOffset = defineAttrs.getDimension(R.styleable.Timeline_timetext_offset, getResources().getDimension(R.dimen.timeline_time_offset));
        timeTextSize = defineAttrs.getDimension(R.styleable.Timeline_timetext_size, getResources().getDimension(R.dimen.timeline_timetext_size));

        largeScaleWidth = largeScaleDrawable.getIntrinsicWidth();
        largeScaleHeight = largeScaleDrawable.getIntrinsicHeight();
        smallScaleWidth = smallScaleDrawable.getIntrinsicWidth();
        smallScaleHeight = smallScaleDrawable.getIntrinsicHeight();
        largeScaleHalfWidth = (largeScaleWidth / 2);
        // One tick is five minutes, so one pixel is 300000 / scaleSpacing ms; every time-to-pixel
        // conversion in the view divides or multiplies by this.
        msPerPixel = 300000.0F / scaleSpacing;     // each scale spans five minutes

        backgroundPaint.setColor(defineAttrs.getColor(R.styleable.Timeline_background_color, Color.WHITE));
        pointerPaint.setColor(defineAttrs.getColor(R.styleable.Timeline_pointer_color, Color.WHITE));
        timeTextPaint.setColor(defineAttrs.getColor(R.styleable.Timeline_timetext_color, Color.WHITE));
        timeTextPaint.setTextSize(timeTextSize);
        fullTimeBlockPaint.setColor(defineAttrs.getColor(R.styleable.Timeline_fulltime_block_color, Color.WHITE));
        motionBlockPaint.setColor(defineAttrs.getColor(R.styleable.Timeline_motion_block_color, Color.WHITE));

        defineAttrs.recycle();

        // Only hour and minute are zeroed, so seconds and milliseconds keep their values from the
        // current clock.
        tempCalendar.setTimeInMillis(System.currentTimeMillis());
        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);

        // Initial scale base time and view start time
        viewStartTime = tempCalendar.getTimeInMillis();
        scaleBaseTime = viewStartTime;

        fullTimeBlocks.clear(); // All event blocks clear
        motionBlocks.clear();   // All event blocks clear
    }


    /**
     * Only blocks stored under the day of the left edge and the day of the right edge are looked
     * at; that is enough because addEventBlock files a block under each day it reaches.
     */
    private void drawFullTimeBlocks(Canvas canvas) {
        viewCalendar.setTimeInMillis(viewStartTime);
        String startKey = String.format("%1$s/%2$s", viewCalendar.get(Calendar.MONTH)+1, viewCalendar.get(Calendar.DAY_OF_MONTH));

        // Right-edge time: the left-edge time plus the width converted to milliseconds.
        long viewEndTime = viewStartTime + Math.round(viewWidth * msPerPixel);
        viewCalendar.setTimeInMillis(viewEndTime);
        String endKey = String.format("%1$s/%2$s", viewCalendar.get(Calendar.MONTH)+1, viewCalendar.get(Calendar.DAY_OF_MONTH));

        RectF rect = new RectF();
        HashMap<Long, Long> dayBlocks = fullTimeBlocks.get(startKey);
        if (dayBlocks != null) {
            for (long eventTime : dayBlocks.keySet()) {
                long duration = dayBlocks.get(eventTime);
                // The map value is an absolute end time, so a block is skipped when it starts at
                // or after the right edge or ends at or before the left edge.
                if ((eventTime >= viewEndTime) || (duration <= viewStartTime)) {
                    continue;
                }

                // Edges are clipped to the view. Example: with the left edge at 10:00 and 15000
                // ms/px, a block from 10:05 to 10:10 spans x = 20 to 40.
                rect.set(((eventTime <= viewStartTime)? 0 : (eventTime - viewStartTime) / msPerPixel), 0,
                        ((duration >= viewEndTime)? viewWidth : (duration - viewStartTime) / msPerPixel), viewHeight);
                // Repainting the area with the background first means the block colour is drawn
                // over the background only, not blended with anything drawn there before.
                canvas.drawRect(rect, backgroundPaint);
                canvas.drawRect(rect, fullTimeBlockPaint);
            }
        }

        // Runs only when the visible span crosses midnight, so a single-day view is not drawn
        // twice.
        if (!startKey.equals(endKey)) {
            dayBlocks = fullTimeBlocks.get(endKey);
            if (dayBlocks != null) {
                for (long eventTime : dayBlocks.keySet()) {
                    long duration = dayBlocks.get(eventTime);
                    if ((eventTime >= viewEndTime) || (duration <= viewStartTime)) {
                        continue;
                    }

                    rect.set(((eventTime <= viewStartTime)? 0 : (eventTime - viewStartTime) / msPerPixel), 0,
                            ((duration >= viewEndTime)? viewWidth : (duration - viewStartTime) / msPerPixel), viewHeight);
                    canvas.drawRect(rect, backgroundPaint);
                    canvas.drawRect(rect, fullTimeBlockPaint);
                }
            }
        }
    }


    // Draws scales by current scrollOffset
    private void drawScale(Canvas canvas, int scrollOffset) {
        // Walks visibleTickCount + 1 tick slots from the left edge. Each slot gets a large
        // labelled tick when its tick index is a multiple of six, and a small tick otherwise.
        Rect rect = new Rect();
        int largeRectVerticalMargin = (viewHeight - largeScaleHeight) / 2;
        int smallRectVerticalMargin = (viewHeight - smallScaleHeight) / 2;

        // Draw times by scrollOffset
        Rect textBounds = new Rect();
        timeTextPaint.getTextBounds(timeFormatPattern, 0, timeFormatPattern.length(), textBounds);
        // minuteStep is how many ticks a label and its offset cover, plus one. Example: a 40 px
        // label, 6 px offset and 20 px spacing give 46 / 20 + 1 = 3, and offsetAutoFit = 60 − 40 −
        // 6 = 14.
        int minuteStep = (int) ((timeTextOffset + textBounds.width()) / scaleSpacing) + 1;
        int offsetAutoFit = (int) (scaleSpacing * minuteStep - textBounds.width() - timeTextOffset);

        int tick, offset = 0, minuteScale = 0;
        // Finds the index of the first visible tick and its x offset. With 20 px spacing,
        // scrollOffset 50 gives tick -2 at x 10, and scrollOffset -50 gives tick 3 at x 10.
        if (scrollOffset > 0) {
            tick = -(int) (scrollOffset / scaleSpacing);
            offset = (int) (scrollOffset % scaleSpacing);
        } else if (scrollOffset < 0) {
            tick = (int) (Math.abs(scrollOffset) / scaleSpacing) + 1;
            offset = (int) (scaleSpacing - (int) (Math.abs(scrollOffset) % scaleSpacing));
        } else {
            tick = minuteScale;
        }
        for (int i = minuteScale; i <= visibleTickCount; i++) {
            if (tick % ticksPerLabel == 0) {
                {
                    rect.set(
                            (int) (offset + (-largeScaleHalfWidth) + i * scaleSpacing),
                            largeRectVerticalMargin,
                            (int) (offset + (-largeScaleHalfWidth) + i * scaleSpacing + largeScaleWidth),
                            largeScaleHeight + largeRectVerticalMargin
                    );
                    largeScaleDrawable.setBounds(rect);
                    largeScaleDrawable.draw(canvas);
                }
                // minute scale base on tick
                int labelIndex = (tick / ticksPerLabel);
                tempCalendar.setTimeInMillis(scaleBaseTime);
                tempCalendar.add(Calendar.MINUTE, (labelIndex * minutesPerLabel));
                canvas.drawText(
                        timeFormat.format(tempCalendar.getTime()),
                        rect.left + timeTextOffset,
                        timeTextOffset + timeTextSize,
                        timeTextPaint
                );
            } else {
                rect.set(
                        (int) (offset + (-largeScaleHalfWidth) + i * scaleSpacing),
                        smallRectVerticalMargin,
                        (int) (offset + (-largeScaleHalfWidth) + ((int) scaleSpacing * i) + smallScaleWidth),
                        smallScaleHeight + smallRectVerticalMargin
                );
                smallScaleDrawable.setBounds(rect);
                smallScaleDrawable.draw(canvas);

                // minute scale base on tick
                int n = tick;
                if (n < 0) {
                    n = ((Math.abs(n) / ticksPerLabel) + 1) * ticksPerLabel + n;
                }
                // Draws the label of the large tick minuteStep ticks to the left. rect.left −
                // (textWidth + offsetAutoFit) equals that tick's left edge plus timeTextOffset, so
                // a label whose tick has scrolled off the left edge still shows. When minuteStep
                // is 6 or more this never matches.
                if (n % ticksPerLabel == minuteStep) {
                    int labelIndex = ((tick - minuteStep) / ticksPerLabel);
                    tempCalendar.setTimeInMillis(scaleBaseTime);
                    tempCalendar.add(Calendar.MINUTE, (labelIndex * minutesPerLabel));
                    canvas.drawText(
                            timeFormat.format(tempCalendar.getTime()),
                            rect.left + -((float) (textBounds.width() + offsetAutoFit)),
                            timeTextOffset + timeTextSize,
                            timeTextPaint
                    );
                }
            }
            tick++;
        }
    }


    /**
     * Reports each drag step to the listener on a new thread; no block lookup is done here.
     */
    private void notifyMovingTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMovingTime(currentTime);
                }
            }
        }).start();
    }


    /**
     * Same day lookup and clipping as drawFullTimeBlocks, using the motion colour. It runs after
     * that method, so motion blocks cover full-time blocks where they overlap.
     */
    private void drawMotionBlocks(Canvas canvas) {
        viewCalendar.setTimeInMillis(viewStartTime);
        String startKey = String.format("%1$s/%2$s", viewCalendar.get(Calendar.MONTH)+1, viewCalendar.get(Calendar.DAY_OF_MONTH));

        long viewEndTime = viewStartTime + Math.round(viewWidth * msPerPixel);
        viewCalendar.setTimeInMillis(viewEndTime);
        String endKey = String.format("%1$s/%2$s", viewCalendar.get(Calendar.MONTH)+1, viewCalendar.get(Calendar.DAY_OF_MONTH));

        RectF rect = new RectF();
        HashMap<Long, Long> dayBlocks = motionBlocks.get(startKey);
        if (dayBlocks != null) {
            for (long eventTime : dayBlocks.keySet()) {
                long duration = dayBlocks.get(eventTime);
                if ((eventTime >= viewEndTime) || (duration <= viewStartTime)) {
                    continue;
                }

                rect.set(((eventTime <= viewStartTime)? 0 : (eventTime - viewStartTime) / msPerPixel), 0,
                        ((duration >= viewEndTime)? viewWidth : (duration - viewStartTime) / msPerPixel), viewHeight);
                canvas.drawRect(rect, backgroundPaint);
                canvas.drawRect(rect, motionBlockPaint);
            }
        }

        if (!startKey.equals(endKey)) {
            dayBlocks = motionBlocks.get(endKey);
            if (dayBlocks != null) {
                for (long eventTime : dayBlocks.keySet()) {
                    long duration = dayBlocks.get(eventTime);
                    if ((eventTime >= viewEndTime) || (duration <= viewStartTime)) {
                        continue;
                    }

                    rect.set(((eventTime <= viewStartTime)? 0 : (eventTime - viewStartTime) / msPerPixel), 0,
                            ((duration >= viewEndTime)? viewWidth : (duration - viewStartTime) / msPerPixel), viewHeight);
                    canvas.drawRect(rect, backgroundPaint);
                    canvas.drawRect(rect, motionBlockPaint);
                }
            }
        }
    }


    /**
     * Called after a drag ends. If the pointer has gone more than one day past the picker's end
     * time, or before its start time, it moves back to the nearest bound. A short move is made at
     * once; a longer one is animated and marked for a day reset. Returns true only when a
     * correction was started, so the caller skips its own notify.
     */
    private boolean clampToRange() {
        if (timePicker != null) {
            if (currentTime > timePicker.getEndTime() + dayMillis) {
                if (animating) {
                    return false;
                }

                pendingDayReset = true;

                // The upper target is one second before the picker's end time plus one day.
                long endTime = timePicker.getEndTime() + dayMillis -1000;
                tempCalendar.setTimeInMillis(currentTime);
                Calendar target = Calendar.getInstance();
                target.setTimeInMillis(endTime);
                tempCalendar.add(Calendar.HOUR_OF_DAY, -24);
                tempCalendar.set(Calendar.HOUR_OF_DAY, target.get(Calendar.HOUR_OF_DAY));
                tempCalendar.set(Calendar.MINUTE, target.get(Calendar.MINUTE));
                tempCalendar.set(Calendar.SECOND, target.get(Calendar.SECOND));
                tempCalendar.set(Calendar.MILLISECOND, target.get(Calendar.MILLISECOND));

                // Example with 15000 ms/px: frameTime is 1.5 × 10^6 ms. A 45 × 10^6 ms overshoot
                // gives 30 frames, each 660 / 30 = 22 ms apart.
                long frameTime = (long) (minAnimPixels * msPerPixel);
                long delta = (target.getTimeInMillis() - currentTime);
                if (Math.abs(delta) <= frameTime) {
                    setTime(endTime, true);
                } else {
                    animating = true;
                    int frameCount = Math.abs((int)(delta / frameTime));
                    int interval = (frameCount <= 10)? (defaultAnimSteps * dayStepCount) : (maxAnimSteps * dayStepCount / frameCount);
                    scheduleAnimation(endTime, frameCount, interval, frameTime, (delta < 0), true);
                }
                return true;
            }

            if (currentTime < timePicker.getStartTime()) {
                if (animating) {
                    return false;
                }

                pendingDayReset = true;

                // The lower target is the picker's start time itself.
                long startTime = timePicker.getStartTime();
                tempCalendar.setTimeInMillis(currentTime);
                Calendar target = Calendar.getInstance();
                target.setTimeInMillis(startTime);
                // set tempCalendar to target's H:M:S:MS
                tempCalendar.set(Calendar.HOUR_OF_DAY, target.get(Calendar.HOUR_OF_DAY));
                tempCalendar.set(Calendar.MINUTE, target.get(Calendar.MINUTE));
                tempCalendar.set(Calendar.SECOND, target.get(Calendar.SECOND));
                tempCalendar.set(Calendar.MILLISECOND, target.get(Calendar.MILLISECOND));

                long frameTime = (long) (minAnimPixels * msPerPixel);
                long delta = (target.getTimeInMillis() - currentTime);
                if (Math.abs(delta) <= frameTime) {
                    setTime(startTime, true);
                } else {
                    animating = true;
                    int frameCount = Math.abs((int)(delta / frameTime));
                    int interval = (frameCount <= 10)? (defaultAnimSteps * dayStepCount) : (maxAnimSteps * dayStepCount / frameCount);
                    scheduleAnimation(startTime, frameCount, interval, frameTime, (delta < 0), true);
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Adds a block to every day covered by the given duration.
     * If the duration is over 1 day, the count is taken by 86400000ms. ex: duration 90000000ms, count will be 2.
     * A block that crosses midnight is also added to the next day.
     *
     * @param beginTime Represents the begin time by milliseconds.
     * @param endTime Represents the duration by milliseconds.
     * @param type Represents the block type that be added.
     */
    public synchronized void addEventBlock(final long beginTime, final long endTime, int type) {
        if ((type != BLOCK_TYPE_FULLTIME) && (type != BLOCK_TYPE_MOTION)) {
            return;
        }

        if (endTime == 0) {
            return;
        }

        // endTime is a duration. times counts the days to file the block under: ceil(duration /
        // one day), plus one when a block shorter than a day crosses midnight. Example: 23:00 for
        // 2 h gives 1, then 2, so the block goes under today and tomorrow. A zero or negative
        // duration files nothing.
        int times = 0;
        Calendar calendar = Calendar.getInstance();
        times = (int) Math.ceil(endTime / ((double) dayMillis));

        if (times == 1) {
            calendar.setTimeInMillis(beginTime);
            int beginDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(beginTime + endTime);
            int endDay = calendar.get(Calendar.DAY_OF_MONTH);
            if (beginDay != endDay) {
                times++;
            }
        }

        for (int i = 0; i < times; i++) {
            // Each further key is one day after beginTime; with duration over one day, only that
            // many days from beginTime are covered.
            calendar.setTimeInMillis(((i * dayMillis) + beginTime));
            String key = String.format("%1$s/%2$s", calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
            switch (type) {
                case BLOCK_TYPE_FULLTIME:
                    HashMap<Long, Long> fullTimeDayBlock = fullTimeBlocks.get(key);
                    if (fullTimeDayBlock != null) {
                        // Stores the absolute end; adding the same begin time again in a day
                        // replaces the earlier end.
                        fullTimeDayBlock.put(beginTime, beginTime + endTime);
                    } else {
                        fullTimeDayBlock = new HashMap<>();
                        fullTimeDayBlock.put(beginTime, beginTime + endTime);
                        fullTimeBlocks.put(key, fullTimeDayBlock);
                    }
                    break;
                case BLOCK_TYPE_MOTION:
                    HashMap<Long, Long> motionDayBlock = motionBlocks.get(key);
                    if (motionDayBlock != null) {
                        motionDayBlock.put(beginTime, beginTime + endTime);
                    } else {
                        motionDayBlock = new HashMap<>();
                        motionDayBlock.put(beginTime, beginTime + endTime);
                        motionBlocks.put(key, motionDayBlock);
                    }
                    break;
            }
        }

        invalidate();
    }

    /**
     * Adds a motion block only when beginTime falls inside a full-time block of its own day
     * (bounds inclusive); otherwise nothing is stored and no redraw is made. Day spreading follows
     * the typed overload.
     */
    public synchronized void addEventBlock(final long beginTime, final long endTime) {
        if (endTime == 0) {
            return;
        }

        boolean hasBlock = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(beginTime);

        String key = String.format("%1$s/%2$s", calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
        HashMap<Long, Long> blockList = fullTimeBlocks.get(key);
        if (blockList != null) {
            long duration;
            for (long time : blockList.keySet()) {
                duration = blockList.get(time);
                if (beginTime >= time && beginTime <= duration) {
                    hasBlock = true;
                    break;
                }
            }
        }

        if (hasBlock) {
            Calendar c = Calendar.getInstance();
            int times = (int) Math.ceil(endTime / ((double) dayMillis));

            if (times == 1) {
                c.setTimeInMillis(beginTime);
                int beginDay = c.get(Calendar.DAY_OF_MONTH);

                c.setTimeInMillis(beginTime + endTime);
                int endDay = c.get(Calendar.DAY_OF_MONTH);

                if (beginDay != endDay) {
                    times++;
                }
            }

            for (int i = 0; i < times; i++) {
                c.setTimeInMillis(((i * dayMillis) + beginTime));
                key = String.format("%1$s/%2$s", c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
                blockList = motionBlocks.get(key);
                if (blockList != null) {
                    blockList.put(beginTime, beginTime + endTime);
                } else {
                    blockList = new HashMap<>();
                    blockList.put(beginTime, beginTime + endTime);
                    motionBlocks.put(key, blockList);
                }
            }

            invalidate();
        }
    }

    /**
     * Applies the current time again after a short delay.
     */
    public void checkTime() {
        // Captures the time now and re-applies it 500 ms later on the handler, with normalizing,
        // limits and the picker update applied again.
        final long time = currentTime;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VsaasLogUtils.logI(tag, "--resetTime--" + getTimes(time));
                setTime(time, true);
            }
        }, 500);
    }


    public long getTime() {
        return currentTime;
    }


    /**
     * Formats in the default time zone; used for log output and for normalizeTime's midnight
     * comparison.
     */
    public String getTimes(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
    }


    /**
     * True while clampToRange or setTimeWithEffect has frames pending.
     */
    public boolean isShowingAnim() {
        return animating;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: background, then full-time blocks, then motion blocks, then ticks and
        // labels, then the pointer on top.
        canvas.drawRect(viewRect, backgroundPaint);
        drawFullTimeBlocks(canvas);
        drawMotionBlocks(canvas);
        drawScale(canvas, scrollOffset);
        canvas.drawRect(pointerRect, pointerPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Compared before the fields are overwritten, so the derived values are rebuilt only when
        // the size really changes.
        boolean sizeChanged = false;
        if ((viewWidth != MeasureSpec.getSize(widthMeasureSpec)) || (viewHeight != MeasureSpec.getSize(heightMeasureSpec))) {
            sizeChanged = true;
        }

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The height is never smaller than the large tick image.
        if (viewHeight < largeScaleHeight) {
            viewHeight = largeScaleHeight;
            setMeasuredDimension(viewWidth, viewHeight);
        }

        if (sizeChanged) {
            // Initial visible tick count and scroll range
            visibleTickCount = (int) Math.ceil(viewWidth / scaleSpacing);
            scrollRange = (visibleTickCount + (visibleTickCount % ticksPerLabel)) * scaleSpacing;

            // The pointer sits at the horizontal centre; viewWidth / 2 is integer-divided before
            // it is converted to ms.
            long pointPosTime = (long) (((viewWidth / 2) * msPerPixel));
            currentTime = viewStartTime + pointPosTime;

            // Update draw area
            viewRect.set(0, 0, viewWidth, viewHeight);

            // Set time pointer location
            float startX = (pointerThickness / 2);
            pointerRect.set((viewWidth / 2) - startX, 0, (viewWidth / 2) + startX, viewHeight);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Parents are kept from intercepting even when touch is disabled, so the event is consumed
        // here either way.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (!touchable) {
            return true;
        }

        int action = event.getAction();
        // A second finger turns the event into a cancel, which ends the drag just like lifting the
        // finger.
        if (event.getPointerCount() > 1) {
            action = MotionEvent.ACTION_CANCEL;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // To reset the offset when scroll too far
                if (Math.abs(scrollOffset) >= scrollRange) {
                    int lastOffset = scrollOffset;
                    if (scrollOffset > 0) {
                        scrollOffset = (int) (scrollOffset - scrollRange);
                    } else {
                        scrollOffset = (int) (scrollOffset + scrollRange);
                    }
                    wrapOffset(scrollOffset - lastOffset);
                }

                if (!clampToRange()) {
                    // Notify point time changed
                    notifyPointTimeChanged();
                }
                return false;
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                downPoint.set(event.getX(), event.getY());
                lastPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }

                // Horizontal motion since the previous handled move; dragging right (dx > 0) moves
                // toward earlier times.
                float dx = event.getX() - lastPoint.x;

                // Limit start time and end time
                long scrolledTime = currentTime - Math.round(msPerPixel * dx);
                // At a limit the pointer is pinned and lastPoint is left as it was, so the next dx
                // is still measured from the last accepted position.
                if (endLimit != noValue && scrolledTime >= endLimit) {
                    setTime(endLimit, true);
                    return false;
                } else if (startLimit != noValue && scrolledTime <= startLimit) {
                    setTime(startLimit, true);
                    return false;
                }

                viewStartTime = viewStartTime - Math.round(msPerPixel * dx);
                currentTime = currentTime - Math.round(msPerPixel * dx);
                int lastOffset = scrollOffset;
                // The offset grows freely during a drag; it is wrapped on ACTION_UP.
                scrollOffset = lastOffset + Math.round(dx);

                lastPoint.set(event.getX(), event.getY());
                invalidate();

                // Notify moving time changing
                notifyMovingTime();

                if (timePicker != null) {
                    timePicker.setCurrentTimeWithEffect(currentTime, false);
                }
                break;
        }
        return true;
    }


    /**
     * Remove specific block time from showed blocks.
     * A block is removed from the timeline view
     * if its begin time equals "beginTime".
     *
     * @param beginTime Represents the block time by milliseconds for remove.
     * @param type Represents the block type that be removed.
     */
    public synchronized void removeEventBlock(long beginTime, int type) {
        // Removes every block with exactly this begin time from every day of the chosen type. Day
        // maps left empty stay in place. Other type values do nothing.
        if ((type == BLOCK_TYPE_FULLTIME) || (type == BLOCK_TYPE_MOTION)) {
            HashMap<String, HashMap<Long, Long>> blocks = null;

            switch (type) {
                case BLOCK_TYPE_FULLTIME:
                    blocks = fullTimeBlocks;
                    break;

                case BLOCK_TYPE_MOTION:
                    blocks = motionBlocks;
                    break;
            }

            for (String date : blocks.keySet()) {
                HashMap<Long, Long> dateTimeMap = blocks.get(date);
                Iterator<Long> iterator = dateTimeMap.keySet().iterator();

                while (iterator.hasNext()) {
                    long Key = iterator.next();
                    if (beginTime == Key) {
                        iterator.remove();
                    }
                }
            }

            invalidate();
        }
    }


    /**
     * Empties both block maps under the same lock that additions, removals and the point-time
     * search use.
     */
    public synchronized void resetEventBlock() {
        fullTimeBlocks.clear();
        motionBlocks.clear();
        invalidate();
    }


    /**
     * Set maximum point time that can't scroll to more.
     *
     * @param calTime Represents the limit end time by milliseconds.
     * @see #setStart(long)
     */
    public void setEnd(long calTime) {
        // Only stores the value; it takes effect on later drags and time changes and does not move
        // the current pointer.
        endLimit = calTime;
    }


    /**
     * Set minimum point time that can't scroll to less.
     *
     * @param calTime Represents the limit start time by milliseconds.
     * @see #setEnd(long)
     */
    public void setStart(long calTime) {
        startLimit = calTime;
    }


    /**
     * Normalizes the time, clamps it to the limits, and moves scrollOffset by the matching pixel
     * distance. It then sets currentTime and re-centres viewStartTime around it. The listener is
     * not called here.
     */
    public void setTime(long calTime, boolean isChangeTimePicker) {
        calTime = normalizeTime(calTime);
        VsaasLogUtils.logI(tag, "--setTime--" + getTimes(calTime));
        // The end limit is checked only when set. The start check always runs, and an unset start
        // limit of -1 affects only negative times.
        if (endLimit != noValue && calTime >= endLimit) {
            calTime = endLimit;
        } else if (calTime <= startLimit) {
            calTime = startLimit;
        }

        // A later time gives negative pixels, since content moves left. Example at 15000 ms/px:
        // one hour ahead is -240 px.
        float deltaPixel = (float) -((double) (calTime - currentTime) / msPerPixel);
        // Jumps larger than scrollRange are taken in whole scrollRange steps, each followed by a
        // wrap, so scrollOffset stays within range; count + 1 passes cover those steps and the
        // remainder.
        int count = Math.abs((int) (deltaPixel / scrollRange));
        for (int i = 0; i <= count; i++) {
            if (Math.abs(deltaPixel) >= scrollRange) {
                if (deltaPixel > 0) {
                    scrollOffset = (int) (scrollOffset + scrollRange);
                    deltaPixel = deltaPixel - scrollRange;
                } else {
                    scrollOffset = (int) (scrollOffset - scrollRange);
                    deltaPixel = deltaPixel + scrollRange;
                }
            } else {
                // Rounding leftovers build up in subPixelError; once they reach a whole pixel, one
                // pixel is moved between subPixelError and scrollOffset so its magnitude stays
                // under 1.
                scrollOffset = scrollOffset + Math.round(deltaPixel);
                subPixelError = subPixelError + (Math.round(deltaPixel) - deltaPixel);
                if (Math.abs(subPixelError) >= 1) {
                    // reduces rounding errors by subPixelError
                    if (subPixelError > 0) {
                        subPixelError = subPixelError - 1;
                        scrollOffset++;
                    } else {
                        subPixelError = subPixelError + 1;
                        scrollOffset--;
                    }
                }
            }

            // To reset the offset when scroll too far
            if (Math.abs(scrollOffset) >= scrollRange) {
                int lastOffset = scrollOffset;
                if (scrollOffset > 0) {
                    scrollOffset = (int) (scrollOffset - scrollRange);
                } else {
                    scrollOffset = (int) (scrollOffset + scrollRange);
                }
                wrapOffset(scrollOffset - lastOffset);
            }
        }
        currentTime = calTime;
        // The left edge is always half the width in ms before the pointer.
        viewStartTime = currentTime - Math.round((viewWidth / 2) * msPerPixel);
        invalidate();

        if (timePicker != null && isChangeTimePicker){
            timePicker.setCurrentTimeWithEffect(currentTime, false);
        }
    }


    /**
     * Animates toward a time unless an animation is already running, in which case the call is
     * dropped. A short move is applied at once, and a longer one is split into frames of
     * frameTime. Moves of one day or more use a fixed number of 2 ms frames.
     */
    public void setTimeWithEffect(long calTime, boolean isChangeTimePicker) {
        if (animating) {
            return;
        }

        animating = true;
        // Same clamping as setTime; normalizing happens later, inside each setTime call made by
        // the frames.
        if (endLimit != noValue && calTime >= endLimit) {
            calTime = endLimit;
        } else if (calTime <= startLimit) {
            calTime = startLimit;
        }

        tempCalendar.setTimeInMillis(currentTime);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(calTime);
        if ((calTime - currentTime) < 0) {
            tempCalendar.add(Calendar.HOUR_OF_DAY, -24);
        }
        // set tempCalendar to target's H:M:S:MS
        tempCalendar.set(Calendar.HOUR_OF_DAY, target.get(Calendar.HOUR_OF_DAY));
        tempCalendar.set(Calendar.MINUTE, target.get(Calendar.MINUTE));
        tempCalendar.set(Calendar.SECOND, target.get(Calendar.SECOND));
        tempCalendar.set(Calendar.MILLISECOND, target.get(Calendar.MILLISECOND));

        // delta works out to calTime − currentTime, and its sign picks the direction passed to
        // scheduleAnimation.
        long frameTime = (long) (minAnimPixels * msPerPixel);
        long delta = (target.getTimeInMillis() - currentTime);
        // Example at 15000 ms/px: frameTime 1.5 × 10^6 ms gives 86400000 / 1500000 = 57 frames at
        // 2 ms each, and the last one jumps straight to the target.
        if (Math.abs(calTime - currentTime) >= dayMillis) {
            scheduleAnimation(calTime, Math.abs((int) (dayMillis / frameTime)), dayStepCount, frameTime, (delta < 0), isChangeTimePicker);
        } else {
            if (Math.abs(delta) <= frameTime) {
                setTime(calTime, isChangeTimePicker);
                // no animation was scheduled
                animating = false;
            } else {
                // Example: a two-hour move at 15000 ms/px gives 4 frames 33 ms apart, so the
                // target is reached at 132 ms.
                int frameCount = Math.abs((int) (delta / frameTime));
                int interval = (frameCount <= 10)? defaultAnimSteps : (maxAnimSteps / frameCount);
                scheduleAnimation(calTime, frameCount, interval, frameTime, (delta < 0), isChangeTimePicker);
            }
        }
    }


    /**
     * Instantly display the selected time point and call #TimelineListener.onPointTimeChanged().
     *
     * @param calTime Represents the select time by milliseconds.
     */
    public void setTimeWithListener(long calTime, boolean isChangeTimePicker) {
        // Unlike setTime, this also tells the listener whether the new time is inside a block.
        setTime(calTime, isChangeTimePicker);
        
        // Notify point time changed
        notifyPointTimeChanged();
    }


    /**
     * The callback when time changed.
     *
     * @param listener TimelineListener.
     * @see TimelineListener#onPointTimeChanged(long, boolean, long)
     */
    public void setTimelineListener(TimelineListener listener) {
        // Replacing or clearing the listener affects callbacks whose threads check it afterwards.
        this.listener = listener;
    }


    /**
     * Sets the TimelinePicker that is updated when the timeline time changes.
     *
     * @param picker TimelinePicker to keep in sync with the Timeline.
     */
    public void setTimelinePicker(TimelinePicker picker) {
        // Setting null turns off both picker updates and the range correction in clampToRange.
        this.timePicker = picker;
    }


    /**
     * While false, touches are consumed without moving the timeline.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

}
