/*
 * Walks the playback page opened from an event-list row: the stream URL, the connection countdown
 * and its retry, player controls, completion, errors and loss of network, downloads gated on the
 * storage permission, deletes, and the shutdown of the page's executor. Tests reach the page
 * through page(), which keeps the intent the list started so that a delete can hand its result
 * back to the list. Player readiness is simulated by registering media info for the stream path,
 * preparing a MediaPlayer on it and passing that player to the VideoView's prepared listener,
 * since the shadow video view does not prepare itself.
 */
package com.tutk.vsaas.cloud.activity.event;

import static android.os.Looper.getMainLooper;
import static com.tutk.vsaas.cloud.activity.CloudRun.await;
import static com.tutk.vsaas.cloud.activity.CloudRun.confirm;
import static com.tutk.vsaas.cloud.activity.CloudRun.server;
import static com.tutk.vsaas.cloud.activity.event.EventRun.EVENT_CAM;
import static com.tutk.vsaas.cloud.activity.event.EventRun.FULL_CAM;
import static com.tutk.vsaas.cloud.activity.event.EventRun.HOUR;
import static com.tutk.vsaas.cloud.activity.event.EventRun.assertRows;
import static com.tutk.vsaas.cloud.activity.event.EventRun.event;
import static com.tutk.vsaas.cloud.activity.event.EventRun.eventList;
import static com.tutk.vsaas.cloud.activity.event.EventRun.fullTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.CloudRun;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VsaasPlaybackActivityTest {

    /**
     * Intent of the playback page started last; deleteFirst returns it to the list together with
     * the result.
     */
    private Intent toPlayback;

    /** Taps a row of the event list and opens the playback page it starts. */
    private VsaasPlaybackActivity playback(VsaasEventListActivity list, int row) {
        return page(list, row).get();
    }

    private ActivityController<VsaasPlaybackActivity> page(VsaasEventListActivity list, int row) {
        EventRun.row(list, R.id.recyclerview, row).performClick();
        // peek leaves the intent queued rather than consuming it; the copy kept here is the one
        // receiveResult needs later.
        toPlayback = shadowOf(list).peekNextStartedActivity();
        return CloudRun.open(VsaasPlaybackActivity.class, list);
    }

    /** The event list of a new recording an hour old. */
    private static VsaasEventListActivity recordingList() {
        VsaasMainActivity main = EventRun.mainList();
        long time = System.currentTimeMillis() - HOUR;
        server.addEventRecording(EVENT_CAM, time, 1, false);
        VsaasEventListActivity list = eventList(main, 0, R.id.btn_event);
        assertRows(list, event(list, time));
        return list;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void awaitToast(final Activity screen, final int text) {
        // Polled rather than asserted once, so a toast posted after background work finishes still
        // counts.
        await(screen.getString(text), () -> screen.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playsTheRecordingWithItsControlsAndMessages() throws Exception {
        VsaasMainActivity main = EventRun.mainList();
        long time = System.currentTimeMillis() - HOUR;
        server.addEventRecording(EVENT_CAM, time, 1, false);
        VsaasEventListActivity list = eventList(main, 0, R.id.btn_event);
        assertRows(list, event(list, time));
        VsaasPlaybackActivity play = playback(list, 0);
        assertEquals(VsaasEventListActivity.formatEventTime(time), text(play, R.id.tv_time));
        VideoView video = (VideoView) play.findViewById(R.id.videoView);
        final ShadowVideoView shadow = shadowOf(video);
        await("stream URL", () -> shadow.getVideoPath() != null);
        // The stream is the test server's media path for the uid and the recording's start time in
        // milliseconds, ending in .m3u8.
        assertEquals("https://localhost:8080/media/" + EVENT_CAM + "/" + time + ".m3u8", shadow.getVideoPath());

        // The player never gets ready: the countdown's own ticks stop here and the test runs the
        // rest; the 180th one-second tick still waits, the next one reports.
        ((Future<?>) getField(play, "countdownFuture")).cancel(true);
        Runnable tick = getField(play, "countdownTask");
        int left = getField(tick, "remainingSeconds");
        // More than 170 of the countdown's seconds must remain, allowing for ticks that ran before
        // the cancel.
        assertTrue(left + " s left", left > 170);
        for (int i = 0; i < left; i++) {
            tick.run();
        }
        // Idle runs the text updates the ticks post to the main looper before the tip is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(play.getString(R.string.vsaas_txt_connstus_connecting), text(play, R.id.tv_tips));
        tick.run();
        shadowOf(getMainLooper()).idle();
        assertEquals(play.getString(R.string.vsaas_txt_server_no_response), text(play, R.id.tv_tips));
        // The retry asks the playback-URL service again, as the first load did.
        final Object timedOut = getField(play, "countdownFuture");
        play.findViewById(R.id.image_loading).performClick();
        // The retry replaces countdownFuture with a newly scheduled one.
        await("retried", () -> getField(play, "countdownFuture") != timedOut);

        shadow.setDuration(30000);
        // ShadowMediaPlayer prepares only a data source it has media info for: here a 30000 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadow.getVideoPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadow.getVideoPath());
        player.prepare();
        // Handing the prepared player to the page's listener starts playback and fills in the end
        // time and the seek bar.
        shadow.getOnPreparedListener().onPrepared(player);
        assertTrue(video.isPlaying());
        // 30000 ms is 30 seconds, shown as minutes and seconds.
        assertEquals("00:30", text(play, R.id.tv_end_time));
        SeekBar bar = (SeekBar) play.findViewById(R.id.seekBar);
        // The seek bar counts milliseconds of the recording.
        assertEquals(30000, bar.getMax());
        View playButton = play.findViewById(R.id.btn_play_ctrl);
        playButton.performClick();
        assertFalse(video.isPlaying());
        playButton.performClick();
        assertTrue(video.isPlaying());
        // With fromUser true the change is a seek, so 12000 ms becomes the video's position.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 12000, true);
        assertEquals(12000, video.getCurrentPosition());

        shadow.getOnCompletionListener().onCompletion(player);
        assertEquals(play.getString(R.string.vsaas_tips_play_record_end), ShadowToast.getTextOfLatestToast());
        // The error listener returns true, marking the error handled, and the play button is
        // disabled.
        assertTrue(shadow.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals(play.getString(R.string.vsaas_tips_play_record_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(playButton.isEnabled());

        ConnectivityManager connectivity = (ConnectivityManager) play.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Mobile and Wi-Fi are both set disconnected, so the page finds no network when the
            // broadcast arrives.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        play.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitToast(play, R.string.vsaas_txt_connect_server_fail);
    }

    @Test
    public void seeksLeaveTheButtonsOnAndThePoolFree() throws Exception {
        ActivityController<VsaasPlaybackActivity> c = page(recordingList(), 0);
        VsaasPlaybackActivity play = c.get();
        VideoView video = (VideoView) play.findViewById(R.id.videoView);
        final ShadowVideoView shadow = shadowOf(video);
        await("stream URL", () -> shadow.getVideoPath() != null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadow.getVideoPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadow.getVideoPath());
        player.prepare();
        shadow.getOnPreparedListener().onPrepared(player);
        SeekBar bar = (SeekBar) play.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        View pause = play.findViewById(R.id.btn_play_ctrl);
        // Six drags, to 0, 1000, … 5000 ms; only the first seeks while the video plays.
        for (int i = 0; i < 6; i++) {
            if (i == 1) {
                pause.performClick(); // the rest of the drags seek a paused video
            }
            seek.onStartTrackingTouch(bar);
            seek.onProgressChanged(bar, 1000 * i, true);
            seek.onStopTrackingTouch(bar);
            // Each finished drag leaves both play and delete enabled.
            assertTrue(pause.isEnabled() && play.findViewById(R.id.btn_delete).isEnabled());
        }
        // Seeking does not resume the paused video.
        assertFalse(video.isPlaying());

        // Granted up front, so the download runs without a permission request.
        shadowOf(play.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        play.findViewById(R.id.btn_download).performClick();
        confirm();
        awaitToast(play, R.string.vsaas_txtDownloadFinish);
        ScheduledThreadPoolExecutor pool = getField(play, "executor");
        // Destroying the page must shut its executor down, or awaitTermination returns false after
        // five seconds.
        c.pause().stop().destroy();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void aStreamRequestThatFailsShowsTheRetry() {
        VsaasEventListActivity list = recordingList();
        String domain = VsaasMainActivity.PLAYBACK_DOMAIN;
        final VsaasPlaybackActivity play;
        // The domain is a static field shared by every page; the finally restores it so that a
        // failure while opening can't leave the closed port for later tests.
        VsaasMainActivity.PLAYBACK_DOMAIN = "https://localhost:1/"; // a closed port
        try {
            play = playback(list, 0);
        } finally {
            VsaasMainActivity.PLAYBACK_DOMAIN = domain;
        }
        // The failed request shows the wrong-text tip with the retry image visible.
        await("error", () -> play.getString(R.string.vsaas_txt_wrong).equals(text(play, R.id.tv_tips)));
        assertEquals(View.VISIBLE, play.findViewById(R.id.image_loading).getVisibility());
    }

    @Test
    public void downloadsOnlyWithTheStoragePermission() {
        VsaasMainActivity main = EventRun.mainList();
        long time = System.currentTimeMillis() - HOUR;
        server.addEventRecording(EVENT_CAM, time, 1, false);
        VsaasEventListActivity list = eventList(main, 0, R.id.btn_event);
        assertRows(list, event(list, time));
        VsaasPlaybackActivity play = playback(list, 0);
        // The download is saved in the public Movies folder as uid_time.mp4.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), EVENT_CAM + "_" + time + ".mp4");
        View cloudMessage = play.findViewById(R.id.layout_cloud);

        play.findViewById(R.id.btn_download).performClick();
        confirm();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Without the grant, a confirmed download only requests the permission, and the cloud
        // message stays hidden.
        assertEquals(permission, shadowOf(play).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, cloudMessage.getVisibility());

        shadowOf(play.getApplication()).grantPermissions(permission);
        // Calls the result handler directly, as the system would after the user allows the
        // permission.
        play.onRequestPermissionsResult(100, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(play.getString(R.string.vsaas_txtDownloadStart), text(play, R.id.tv_cloud_msg));
        awaitToast(play, R.string.vsaas_txtDownloadFinish);
        // The saved file must hold 4096 bytes, and the progress message is gone afterwards.
        assertEquals(4096, file.length());
        assertEquals(View.GONE, cloudMessage.getVisibility());

        server.reset(); // the service no longer knows the recording
        play.findViewById(R.id.btn_download).performClick();
        confirm();
        awaitToast(play, R.string.vsaas_txtDownloadWrong);
    }

    /** Deletes the list's first recording from its playback page; the list then reloads. */
    private void deleteFirst(final VsaasEventListActivity list, String... remaining) {
        // The list may still be loading, so a row is awaited before it is tapped.
        await("rows", () -> !EventRun.rows(list).isEmpty());
        VsaasPlaybackActivity play = playback(list, 0);
        play.findViewById(R.id.btn_delete).performClick();
        confirm();
        assertEquals(play.getString(R.string.vsaas_txt_deleting), text(play, R.id.tv_cloud_msg));
        // A successful delete closes the page with RESULT_OK.
        await("deleted", play::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        assertEquals(play.getString(R.string.vsaas_txtDeleteVideoSuccessful), ShadowToast.getTextOfLatestToast());
        // Hands the saved intent and the result back to the list, which reloads its rows.
        shadowOf(list).receiveResult(toPlayback, Activity.RESULT_OK, null);
        if (remaining.length == 0) {
            // An empty row list also holds while the list is still loading, so the no-result view
            // is awaited first.
            await("no result", () -> list.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
        }
        assertRows(list, remaining);
    }

    @Test
    public void deletesEachKindOfRecordingAndReportsAFailure() {
        VsaasMainActivity main = EventRun.mainList();
        long now = System.currentTimeMillis();
        server.addEventRecording(EVENT_CAM, now - HOUR, 1, false);
        server.addFullTimeTag(FULL_CAM, now - 2 * HOUR, now - HOUR, false);
        server.addEventRecording(EVENT_CAM, now - 3 * HOUR, 2, true);
        server.addFullTimeTag(EVENT_CAM, now - 4 * HOUR, now - 3 * HOUR, true);

        // Each of these two lists holds a single recording, so deleting it leaves none.
        deleteFirst(eventList(main, 0, R.id.btn_event));
        deleteFirst(eventList(main, 1, R.id.btn_event));
        VsaasEventListActivity archive = eventList(main, 0, R.id.btn_archive);
        // The archive lists the three-hour-old event before the four-hour-old tag; deleting the
        // first leaves the tag.
        deleteFirst(archive, fullTime(archive, now - 4 * HOUR));
        deleteFirst(archive);

        server.addEventRecording(EVENT_CAM, now - HOUR, 1, false);
        VsaasEventListActivity list = eventList(main, 0, R.id.btn_event);
        assertRows(list, event(list, now - HOUR));
        VsaasPlaybackActivity play = playback(list, 0);
        // Offline, the delete fails: a failure toast appears, the page stays open and the progress
        // message is hidden.
        server.setOnline(false);
        play.findViewById(R.id.btn_delete).performClick();
        confirm();
        awaitToast(play, R.string.vsaas_txtDeleteVideoFail);
        assertFalse(play.isFinishing());
        assertEquals(View.GONE, play.findViewById(R.id.layout_cloud).getVisibility());
        // Back online, since the server is shared through CloudRun.
        server.setOnline(true);
    }
}
