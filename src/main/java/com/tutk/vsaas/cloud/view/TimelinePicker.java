/*
 * Draws a one-row date strip with a highlighted centre day, up to three neighbouring days on each
 * side and an arrow in each outer slot, and turns taps on those slots into day jumps. onMeasure
 * fixes the size and calls layoutRects to cut the width into nine equal slots. onDraw paints the
 * highlight drawable, then drawTimeline decides for each slot whether its date lies inside the
 * start–end range and records what it painted in visibleFlags. onTouchEvent accepts taps only on
 * slots marked as painted and passes them to scrollByDays. scrollByDays moves currentTime, runs a
 * ten-frame slide through scrollOffset and can move the attached Timeline by the same number of
 * days.
 */
package com.tutk.vsaas.cloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tutk.vsaas.cloud.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class TimelinePicker extends View {
    /**
     * Pattern for the short weekday label. In Locale.US it yields three letters, and
     * loadAttributes relies on that length when it measures text.
     */
    private final String dateFormatPattern = "EEE";
    /**
     * Nine slots across the width: the left arrow, three earlier days, the centre day, three later
     * days and the right arrow. Keys 0 to 8 of visibleFlags follow the same order.
     */
    private final int visibleDayCount = 9;
    /**
     * Index 4, the centre slot, which always shows currentTime.
     */
    private final int centerIndex = visibleDayCount / 2;
    /**
     * Milliseconds between the ten animation frames. Frames run at 0, 33, ... 297 ms, so a slide
     * lasts about 300 ms.
     */
    private final int animationStepDelay = 33;
    /**
     * A fixed 86,400,000 ms day, used only for the range clamp in scrollByDays. The actual date
     * stepping goes through Calendar.
     */
    private final long dayMillis = 24 * 60 * 60 * 1000;

    private int viewWidth;
    private int viewHeight;
    private int highlightWidth, highlightHeight;
    /**
     * Width of one slot: viewWidth / 9 with the remainder dropped, so 1080 px gives 120 px.
     */
    private int slotWidth;
    /**
     * Horizontal pixel shift added to every label while a slide runs. A value of 0 means the strip
     * is at rest, and only then is the centre label drawn with highlightPaint.
     */
    private int scrollOffset;

    /**
     * Each setter stores a local midnight. Until setStartTime and setEndTime are called, all three
     * values equal today's midnight.
     */
    private long startTime;         // start time
    private long endTime;           // end time
    private long currentTime;       // current time

    private float highlightTextSize;
    private float textSize;

    private Drawable highlightDrawable;
    private Drawable leftArrowDrawable;
    private Drawable rightArrowDrawable;
    private Paint highlightPaint = new Paint();
    private Paint textPaint = new Paint();

    private Rect highlightRect = new Rect();
    private Rect highlightTextBounds = new Rect();
    private Rect textBounds = new Rect();
    private Rect leftArrowRect = new Rect();
    /**
     * Slots 1 to 8 from left to right. slotRect4 sits under the centre, but the centre label is
     * positioned from viewWidth and the touch handler ignores taps there.
     */
    private Rect slotRect1 = new Rect();
    private Rect slotRect2 = new Rect();
    private Rect slotRect3 = new Rect();
    private Rect slotRect4 = new Rect();
    private Rect slotRect5 = new Rect();
    private Rect slotRect6 = new Rect();
    private Rect slotRect7 = new Rect();
    private Rect slotRect8 = new Rect();

    /**
     * Shared scratch calendar. drawTimeline, scrollByDays and every setter overwrite it, so it
     * carries no state between calls.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);

    private Timeline timeline;

    private PointF touchDownPoint = new PointF();
    /**
     * Bound to the looper of the thread that constructs the view, so the animation frames run on
     * that thread.
     */
    private Handler handler = new Handler();

    private boolean touchDown = false;
    /**
     * Stays true for the whole slide. scrollByDays drops any call made while it is set.
     */
    private boolean animating = false;

    /**
     * Which of the nine slots the last draw actually painted. Every reset sets all entries to
     * false, and drawTimeline sets the painted ones to true. onTouchEvent unboxes these values, so
     * keys 0 to 8 must exist, which layoutRects ensures.
     */
    private HashMap<Integer, Boolean> visibleFlags = new HashMap<>();

    public TimelinePicker(Context context, AttributeSet attr) {
        super(context, attr);
        loadAttributes(context, attr);
    }

    /**
     * 计算各个区域的位置
     */
    private void layoutRects() {
        // Integer division: a width of 1080 gives 120 px slots, and any remainder is left unused
        // at the right edge.
        slotWidth = viewWidth / visibleDayCount;

        // The left arrow takes the first slot. Each following rect starts at the previous right
        // edge, so slot 8 ends at 9 × slotWidth.
        leftArrowRect.set(0, 0, slotWidth, viewHeight);

        // 从左到右依次递增
        slotRect1.set(leftArrowRect.right, 0, leftArrowRect.right + slotWidth, viewHeight);
        slotRect2.set(slotRect1.right, 0, slotRect1.right + slotWidth, viewHeight);
        slotRect3.set(slotRect2.right, 0, slotRect2.right + slotWidth, viewHeight);
        slotRect4.set(slotRect3.right, 0, slotRect3.right + slotWidth, viewHeight);
        slotRect5.set(slotRect4.right, 0, slotRect4.right + slotWidth, viewHeight);
        slotRect6.set(slotRect5.right, 0, slotRect5.right + slotWidth, viewHeight);
        slotRect7.set(slotRect6.right, 0, slotRect6.right + slotWidth, viewHeight);
        slotRect8.set(slotRect7.right, 0, slotRect7.right + slotWidth, viewHeight);

        // The sizes changed, so the visibility record is cleared until the next draw fills it
        // again.
        for (int i = 0; i < visibleDayCount; i++) {
            visibleFlags.put(i, Boolean.FALSE);
        }

        invalidate();
    }

    /**
     * 按天数滚动
     *
     * @param stepOffset 滚动的天数
     */
    private void scrollByDays(int stepOffset, final boolean updateTime) {
        // A second call during a slide is dropped, not queued. This includes calls from
        // setCurrentTimeWithEffect.
        if (animating) {
            return;
        }

        animating = true;

        // 跳转一周时限制在起止时间范围内
        if (Math.abs(stepOffset) >= 7) {
            if (stepOffset < 0) {
                boolean valid = false;
                // stepOffset * dayMillis is computed as a long, because dayMillis is long.
                while (currentTime + stepOffset * dayMillis < startTime) {
                    valid = true;
                    stepOffset += 1;
                }

                if (valid) {
                    // visibleDayCount / 2 - 1 is 3, which matches the three date slots on each
                    // side.
                    while (currentTime + stepOffset * dayMillis < startTime + ((visibleDayCount / 2) - 1) * dayMillis) {
                        stepOffset += 1;
                    }
                }
            } else {
                boolean valid = false;
                while (currentTime + stepOffset * dayMillis > endTime) {
                    valid = true;
                    stepOffset -= 1;
                }

                if (valid) {
                    // Same clamp against endTime. With currentTime = endTime - 5 days and step 7,
                    // the step ends at 2, which is three days before the end.
                    while (currentTime + stepOffset * dayMillis > endTime - ((visibleDayCount / 2) - 1) * dayMillis) {
                        stepOffset -= 1;
                    }
                }
            }
        }

        // The layout is about to shift, so no slot counts as tappable until the next draw.
        for (int i = 0; i < visibleDayCount; i += 1) {
            visibleFlags.put(i, Boolean.FALSE);
        }

        // Per-frame shift, truncated: slotWidth 120 and step 3 give 36 px per frame. The last
        // frame forces scrollOffset to 0, so the truncation leaves no residue.
        final int frameShift = slotWidth * stepOffset / 10;
        // currentTime moves at once; only the drawing lags behind through scrollOffset.
        calendar.setTimeInMillis(currentTime);
        calendar.add(Calendar.DAY_OF_YEAR, stepOffset);
        currentTime = calendar.getTimeInMillis();
        // Starting the labels one step's width to the side makes the new centre day appear where
        // it was drawn before the jump. With step 3 and 120 px slots, the offset starts at 360 and
        // each frame pulls it 36 px back toward 0.
        scrollOffset = scrollOffset + (slotWidth * stepOffset);

        // Ten frames are posted at 0, 33, ..., 297 ms, and each one redraws the view.
        for (int i = 0; i < 10; i++) {
            final int step = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollOffset = scrollOffset - frameShift;
                    // The last frame snaps the strip to rest and clears animating, which lets
                    // scrollByDays run again.
                    if (step == 9) {
                        scrollOffset = 0;
                        animating = false;
                    }
                    invalidate();
                }
            }, i * animationStepDelay);
        }

        // With updateTime set, the Timeline's own time moves by the same day count from its
        // current value. Calendar.add keeps that value's time of day.
        if (timeline != null && updateTime) {
            calendar.setTimeInMillis(timeline.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, stepOffset);
            timeline.setTimeWithEffect(calendar.getTimeInMillis(), false);
        }
    }

    /**
     * Reads colours, sizes and arrow drawables from the TimelinePicker styleable. Missing values
     * fall back to the default arrow drawable, the shared text-size dimension, white for the
     * highlight text and black for the other labels.
     */
    private void loadAttributes(Context context, AttributeSet attr) {
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.TimelinePicker);
        highlightDrawable = getResources().getDrawable(R.drawable.vsaas_timelinepicker_highlight);
        leftArrowDrawable = getResources().getDrawable(typedArray.getResourceId(R.styleable.TimelinePicker_left_arrow, R.drawable.vsaas_timelinepicker_default_arrow));
        rightArrowDrawable = getResources().getDrawable(typedArray.getResourceId(R.styleable.TimelinePicker_right_arrow, R.drawable.vsaas_timelinepicker_default_arrow));

        highlightTextSize = typedArray.getDimension(R.styleable.TimelinePicker_highlight_text_size, getResources().getDimension(R.dimen.timelinepicker_text_size));
        textSize = typedArray.getDimension(R.styleable.TimelinePicker_text_size, getResources().getDimension(R.dimen.timelinepicker_text_size));

        // 高亮天文本样式
        highlightPaint.setTextSize(highlightTextSize);
        highlightPaint.setColor(typedArray.getColor(R.styleable.TimelinePicker_highlight_text_color, Color.WHITE));

        // 普通文本样式
        textPaint.setTextSize(textSize);
        textPaint.setColor(typedArray.getColor(R.styleable.TimelinePicker_text_color, Color.BLACK));
        // Recycled only after every attribute has been read, because a recycled TypedArray must
        // not be used again.
        typedArray.recycle();

        // The highlight drawable's intrinsic height later becomes the view height in onMeasure.
        highlightWidth = highlightDrawable.getIntrinsicWidth();
        highlightHeight = highlightDrawable.getIntrinsicHeight();

        // 计算文字大小范围
        String string = dateFormat.format(Calendar.getInstance().getTime());
        // Measures the first three characters (the pattern length) of today's weekday label.
        // drawTimeline measures each label again, so these are only starting bounds.
        highlightPaint.getTextBounds(string, 0, dateFormatPattern.length(), highlightTextBounds);
        textPaint.getTextBounds(string, 0, dateFormatPattern.length(), textBounds);

        // 记录初始时间
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        startTime = currentTime = endTime = calendar.getTimeInMillis();
    }

    /**
     * 绘制日期
     *
     * @param canvas Canvas
     */
    private void drawTimeline(Canvas canvas) {
        String day;

        // left holds currentTime's midnight and is the fixed reference for both range loops.
        // current holds endTime's midnight and decides between date and weekday labels. today is a
        // cursor that walks in from startTime, and later from endTime.
        Calendar left = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        left.setTimeInMillis(currentTime);
        left.set(Calendar.HOUR_OF_DAY, 0);
        left.set(Calendar.MINUTE, 0);
        left.set(Calendar.SECOND, 0);
        left.set(Calendar.MILLISECOND, 0);

        current.setTimeInMillis(endTime);
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);

        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 距结束时间一周以上显示日期，否则显示星期
        if (current.getTimeInMillis() - calendar.getTimeInMillis() >= 604800000L) {
            day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            day = dateFormat.format(calendar.getTime());
        }

        // At rest the centre label uses the highlight style. During a slide it uses the normal
        // style, and it is skipped once it has moved more than three slots away.
        if (scrollOffset == 0) {
            highlightPaint.getTextBounds(day, 0, day.length(), highlightTextBounds);
            // Centred on the whole view width rather than on a slot rect.
            canvas.drawText(day, scrollOffset + (viewWidth - highlightTextBounds.width()) / 2, (viewHeight + highlightTextBounds.height()) / 2, highlightPaint);
        } else if (scrollOffset <= slotWidth * 3 && scrollOffset >= slotWidth * -3) {
            textPaint.getTextBounds(day, 0, day.length(), textBounds);
            canvas.drawText(day, scrollOffset + (viewWidth - textBounds.width()) / 2, (viewHeight + textBounds.height()) / 2, textPaint);
        }

        // The centre counts as painted even when it is skipped during a slide. The touch handler
        // ignores the centre slot anyway.
        visibleFlags.put(centerIndex, Boolean.TRUE);

        today.setTimeInMillis(startTime);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // 左边日期绘制
        for (int i = 1; i <= (visibleDayCount - 1) / 2; i++) {
            calendar.setTimeInMillis(currentTime);
            calendar.add(Calendar.DAY_OF_YEAR, -i);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Day current - i is inside the range only while startTime + (i - 1) days is before
            // current's midnight, which is why today advances one day per painted slot. The first
            // failure ends the loop because all farther days are earlier still. For example,
            // currentTime = startTime + 2 days paints offsets 1 and 2 and stops at 3.
            if (today.before(left)) {
                switch (i) {
                    // The outermost left slot shows the arrow instead of a date, and only when at
                    // least four earlier days exist. The arrow is not shifted by scrollOffset.
                    case 4: {
                        int arrowRight, arrowLeft, arrowTop, arrowBottom;
                        arrowLeft = leftArrowRect.left + (leftArrowRect.width() - leftArrowDrawable.getIntrinsicWidth()) / 2;
                        arrowRight = arrowLeft + leftArrowDrawable.getIntrinsicWidth();
                        arrowTop = (viewHeight - leftArrowDrawable.getIntrinsicHeight()) / 2;
                        arrowBottom = arrowTop + leftArrowDrawable.getIntrinsicHeight();
                        leftArrowDrawable.setBounds(arrowLeft, arrowTop, arrowRight, arrowBottom);
                        leftArrowDrawable.draw(canvas);
                        visibleFlags.put(0, Boolean.TRUE);
                        break;
                    }

                    case 3: {
                        // Offsets are positive while sliding toward earlier days. This label,
                        // three slots left of centre, is kept from 0 up to six slots to the right.
                        // Each case below moves this window by one slot.
                        if (scrollOffset >= 0 && scrollOffset <= slotWidth * 6) {
                            if (current.getTimeInMillis() - calendar.getTimeInMillis() >= 604800000L) {
                                day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                            } else {
                                day = dateFormat.format(calendar.getTime());
                            }
                            textPaint.getTextBounds(day, 0, day.length(), textBounds);
                            // x centres the text in its slot and adds the slide offset. y =
                            // (height + text height) / 2 sets the baseline so the text's bounds
                            // sit roughly in the vertical middle.
                            canvas.drawText(day, scrollOffset + slotRect1.left + (slotRect1.width() - textBounds.width()) / 2, (viewHeight + textBounds.height()) / 2, textPaint);
                            visibleFlags.put(1, Boolean.TRUE);
                        }
                        break;
                    }

                    case 2: {
                        if (scrollOffset >= slotWidth * -1 && scrollOffset <= slotWidth * 5) {
                            if (current.getTimeInMillis() - calendar.getTimeInMillis() >= 604800000L) {
                                day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                            } else {
                                day = dateFormat.format(calendar.getTime());
                            }
                            textPaint.getTextBounds(day, 0, day.length(), textBounds);
                            canvas.drawText(day, scrollOffset + slotRect2.left + (slotRect2.width() - textBounds.width()) / 2, (viewHeight + textBounds.height()) / 2, textPaint);
                            visibleFlags.put(2, Boolean.TRUE);
                        }
                        break;
                    }

                    case 1: {
                        if (scrollOffset >= slotWidth * -2 && scrollOffset <= slotWidth * 4) {
                            if (current.getTimeInMillis() - calendar.getTimeInMillis() >= 604800000L) {
                                day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                            } else {
                                day = dateFormat.format(calendar.getTime());
                            }
                            textPaint.getTextBounds(day, 0, day.length(), textBounds);
                            canvas.drawText(day, scrollOffset + slotRect3.left + (slotRect3.width() - textBounds.width()) / 2, (viewHeight + textBounds.height()) / 2, textPaint);
                            visibleFlags.put(3, Boolean.TRUE);
                        }
                        break;
                    }
                }
                today.add(Calendar.DAY_OF_YEAR, 1);
            } else {
                break;
            }
        }

        // Mirror of the left side. today starts at endTime and steps back one day per painted
        // slot, so day current + i is painted only while endTime - (i - 1) days is after current's
        // midnight.
        today.setTimeInMillis(endTime);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // 右边日期绘制
        for (int i = 1; i <= (visibleDayCount - 1) / 2; i++) {
            calendar.setTimeInMillis(currentTime);
            calendar.add(Calendar.DAY_OF_YEAR, i);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (today.after(left)) {
                switch (i) {
                    case 4: {
                        int arrowRight, arrowLeft, arrowTop, arrowBottom;
                        // Centred in slot 8 using the left arrow slot's width, which equals
                        // slotWidth.
                        arrowLeft = slotRect8.left + (leftArrowRect.width() - rightArrowDrawable.getIntrinsicWidth()) / 2;
                        arrowRight = arrowLeft + rightArrowDrawable.getIntrinsicWidth();
                        arrowTop = (viewHeight - rightArrowDrawable.getIntrinsicHeight()) / 2;
                        arrowBottom = arrowTop + rightArrowDrawable.getIntrinsicHeight();
                        rightArrowDrawable.setBounds(arrowLeft, arrowTop, arrowRight, arrowBottom);
                        rightArrowDrawable.draw(canvas);
                        visibleFlags.put(8, Boolean.TRUE);
                        break;
                    }

                    case 3: {
                        // Negative offsets mean sliding toward later days, so the windows on the
                        // right mirror those on the left.
                        if (scrollOffset <= 0 && scrollOffset >= slotWidth * -6) {
                            if (current.getTimeInMillis() - calendar.getTimeInMillis() >= 604800000L) {
                                day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                            } else {
                                day = dateFormat.format(calendar.getTime());
                            }
                            textPaint.getTextBounds(day, 0, day.length(), textBounds);
                            canvas.drawText(day, scrollOffset + slotRect7.left + (slotRect7.width() - textBounds.width()) / 2, (viewHeight + textBounds.height()) / 2, textPaint);
                            visibleFlags.put(7, Boolean.TRUE);
                        }
                        break;
                    }

                    case 2:
                        if (scrollOffset <= slotWidth && scrollOffset >= slotWidth * -5) {
                            if (current.getTimeInMillis() - calendar.getTimeInMillis() >= 604800000L) {
                                day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                            } else {
                                day = dateFormat.format(calendar.getTime());
                            }
                            textPaint.getTextBounds(day, 0, day.length(), textBounds);
                            canvas.drawText(day, scrollOffset + slotRect6.left + (slotRect6.width() - textBounds.width()) / 2, (viewHeight + textBounds.height()) / 2, textPaint);
                            visibleFlags.put(6, Boolean.TRUE);
                        }
                        break;

                    case 1:
                        if (scrollOffset <= slotWidth * 2 && scrollOffset >= slotWidth * -4) {
                            if (current.getTimeInMillis() - calendar.getTimeInMillis() >= 604800000L) {
                                day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                            } else {
                                day = dateFormat.format(calendar.getTime());
                            }
                            textPaint.getTextBounds(day, 0, day.length(), textBounds);
                            canvas.drawText(day, scrollOffset + slotRect5.left + (slotRect5.width() - textBounds.width()) / 2, (viewHeight + textBounds.height()) / 2, textPaint);
                            visibleFlags.put(5, Boolean.TRUE);
                        }
                        break;
                }
                today.add(Calendar.DAY_OF_YEAR, -1);
            } else {
                break;
            }
        }
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The highlight is drawn first so the labels paint over it. Its bounds come from
        // onMeasure.
        highlightDrawable.draw(canvas);
        drawTimeline(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width comes from the parent's spec whatever its mode. The height is always the
        // highlight's intrinsic height, so the highlight fills the view and top is 0.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = highlightHeight;
        setMeasuredDimension(viewWidth, viewHeight);

        // 高亮区域
        int left, right, top, bottom;
        left = (viewWidth - highlightWidth) / 2;
        right = left + highlightWidth;
        top = (viewHeight - highlightHeight) / 2;
        bottom = top + highlightHeight;
        highlightRect.set(left, top, right, bottom);
        highlightDrawable.setBounds(highlightRect);
        // The slots depend on the new width, so they are recomputed on every measure pass.
        layoutRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops the parent from intercepting this gesture, so a scrolling parent can't take over
        // the tap.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                touchDownPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                // 忽略20px以内的滑动
                int dx = (int) event.getX() - (int) touchDownPoint.x;
                int dy = (int) event.getY() - (int) touchDownPoint.y;
                // A move of more than 20 px on either axis from the down point turns the gesture
                // into a drag, which no longer counts as a tap.
                if (Math.abs(dx) > 20 || Math.abs(dy) > 20) {
                    touchDown = false;
                }
                break;

            // On release, x is matched to a slot. The arrows jump a week and the date slots jump
            // by their distance from the centre (-3 to -1, 1 to 3). Taps on the centre slot or
            // past slot 8 do nothing. A jump also needs the slot to have been painted and any
            // attached Timeline not to be animating.
            case MotionEvent.ACTION_UP:
                if (touchDown) {
                    touchDown = false;
                    float x = event.getX();

                    // 左移(前一周)
                    if (x >= leftArrowRect.left && x < leftArrowRect.right) {
                        if(visibleFlags.get(0) && (timeline == null || (timeline != null && !timeline.isShowingAnim()))) {
                            scrollByDays(-7, true);
                        }
                    } else if (x >= slotRect1.left && x < slotRect1.right) {
                        if(visibleFlags.get(1) && (timeline == null || (timeline != null && !timeline.isShowingAnim()))) {
                            scrollByDays(-3, true);
                        }
                    } else if (x >= slotRect2.left && x < slotRect2.right) {
                        if(visibleFlags.get(2) && (timeline == null || (timeline != null && !timeline.isShowingAnim()))) {
                            scrollByDays(-2, true);
                        }
                    } else if (x >= slotRect3.left && x < slotRect3.right) {
                        if(visibleFlags.get(3) && (timeline == null || (timeline != null && !timeline.isShowingAnim()))) {
                            scrollByDays(-1, true);
                        }
                    } else if (x >= slotRect5.left && x < slotRect5.right) {
                        if(visibleFlags.get(5) && (timeline == null || (timeline != null && !timeline.isShowingAnim()))) {
                            scrollByDays(1, true);
                        }
                    } else if (x >= slotRect6.left && x < slotRect6.right) {
                        if(visibleFlags.get(6) && (timeline == null || (timeline != null && !timeline.isShowingAnim()))) {
                            scrollByDays(2, true);
                        }
                    } else if (x >= slotRect7.left && x < slotRect7.right) {
                        if(visibleFlags.get(7) && (timeline == null || (timeline != null && !timeline.isShowingAnim()))) {
                            scrollByDays(3, true);
                        }
                    } else if (x >= slotRect8.left && x < slotRect8.right) {
                        if(visibleFlags.get(8) && (timeline == null || (timeline != null && !timeline.isShowingAnim()))) {
                            scrollByDays(7, true);
                        }
                    }
                }
                // The up event returns false, while every other case of the gesture returns true.
                return false;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels the tap.
                touchDown = false;
                break;
        }

        return true;
    }

    /**
     * Jumps without animation and leaves the Timeline alone. A day outside start–end, or the
     * current day itself, is ignored rather than clamped.
     */
    public void setCurrentTime(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 仅在起止时间范围内更新
        if (calendar.getTimeInMillis() != currentTime && calendar.getTimeInMillis() >= startTime && calendar.getTimeInMillis() <= endTime) {
            currentTime = calendar.getTimeInMillis();

            for (int i = 0; i < visibleDayCount; i += 1) {
                visibleFlags.put(i, Boolean.FALSE);
            }

            invalidate();
        }
    }

    /**
     * Counts whole calendar days between the two midnights and slides by that many. touchEffect is
     * passed as updateTime, so when it is true the Timeline moves too.
     */
    public void setCurrentTimeWithEffect(long timeInMillis, boolean touchEffect) {
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 仅在起止时间范围内更新
        if (calendar.getTimeInMillis() != currentTime && calendar.getTimeInMillis() >= startTime && calendar.getTimeInMillis() <= endTime) {
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(currentTime);

            int stepOffset = 0;
            // The direction comes from the raw time, the count from midnights. With currentTime on
            // the 10th and a target of the 13th at 15:00, the loop steps back from the 13th's
            // midnight three times, giving 3.
            if (timeInMillis > currentTime) {
                while (calendar.after(current)) {
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    stepOffset++;
                }
            } else {
                while (calendar.before(current)) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    stepOffset--;
                }
            }

            // Dropped without effect if a slide is already running.
            scrollByDays(stepOffset, touchEffect);
        }
    }

    /**
     * 设置结束时间
     */
    public void setEndTime(long endTime) {
        // currentTime is not changed here. Only the painted slots and arrows follow the new bound,
        // on the next draw.
        calendar.setTimeInMillis(endTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        this.endTime = calendar.getTimeInMillis();

        for (int i = 0; i < visibleDayCount; i += 1) {
            visibleFlags.put(i, Boolean.FALSE);
        }

        invalidate();
    }

    /**
     * 设置开始时间
     */
    public void setStartTime(long startTime) {
        // Normalised to midnight like setEndTime. The new bound decides how many earlier days are
        // painted and whether the left arrow is shown.
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        this.startTime = calendar.getTimeInMillis();

        for (int i = 0; i < visibleDayCount; i += 1) {
            visibleFlags.put(i, Boolean.FALSE);
        }

        invalidate();
    }

    public void setTimeline(Timeline timeline) {
        // Once set, scrollByDays moves this Timeline with each jump, and taps are ignored while
        // its isShowingAnim returns true.
        this.timeline = timeline;
    }
}
