package com.tutk.vsaas.cloud.view;

/**
 * Callbacks of {@link Timeline}; all times are epoch milliseconds. Called on a worker thread.
 */
public interface TimelineListener {

    /**
     * The pointer reached the end of the timeline (now).
     */
    void onEndReached(long time);

    /**
     * The timeline is being dragged and shows this time.
     */
    void onMovingTime(long time);

    /**
     * The pointer settled on a time; timeValid tells whether a recording block holds it, and
     * blockStartTime is the start of the event block searched last (-1 when none).
     */
    void onPointTimeChanged(long time, boolean timeValid, long blockStartTime);
}
