/*
 * Runs the live view for two cameras on the test server, one on each plan, and checks what reaches
 * the player and the timeline. Every stream the page prepares passes through ShadowMediaPlayer's
 * media info provider into played, so a test can wait for a given URL, while the Timeline's
 * private block maps are read by reflection. A proxy selector can make the playback-URL service
 * unreachable, which exercises the retry image and the release of player and executor when the
 * page is destroyed. liveView finds a camera's row by uid and creates the fake surface before a
 * test uses the page.
 */
package com.tutk.vsaas.cloud.activity.liveview;

import static com.tutk.vsaas.cloud.activity.CloudRun.await;
import static com.tutk.vsaas.cloud.activity.CloudRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.CloudRun;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.activity.setting.VsaasSettingActivity;
import com.tutk.vsaas.cloud.obj.EventInfo;
import com.tutk.vsaas.cloud.obj.FullTimeRecInfo;
import com.tutk.vsaas.cloud.view.Timeline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VsaasLiveViewActivityTest {

    private static final String FT = "LIVEFULLTIME00000001", EV = "LIVEEVENTS0000000001";
    /**
     * MIN is 60,000 ms and HOUR is 60 × MIN = 3,600,000 ms.
     */
    private static final long MIN = 60 * 1000, HOUR = 60 * MIN;
    /**
     * Every data source ShadowMediaPlayer is asked about, in order; synchronized so that adds from
     * the provider and reads in awaits don't race.
     */
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());

    @After
    public void signOut() {
        // Signs out after each test so the next one starts from its own signIn.
        CloudRun.signOut();
    }

    /** Taps the main list's row of uid; returns the live view it opens, its surface created. */
    private static ActivityController<VsaasLiveViewActivity> liveView(VsaasMainActivity main, String uid) {
        int row = 0;
        // Position of uid in VSAAS_CAMERAS, used as the adapter position of its row; a uid that
        // isn't listed runs past the end and throws.
        while (!VsaasMainActivity.VSAAS_CAMERAS.get(row).getUid().equals(uid)) {
            row++;
        }
        ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(row).itemView.performClick();
        ActivityController<VsaasLiveViewActivity> c = open(VsaasLiveViewActivity.class, main);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) c.get().findViewById(R.id.videoView)).getFakeSurfaceHolder();
        // The fake holder only stores the callbacks, so surfaceCreated is sent by hand as a real
        // surface would send it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Long> blocks(Timeline line, String name) {
        Map<Long, Long> all = new HashMap<>();
        try {
            Field field = Timeline.class.getDeclaredField(name);
            field.setAccessible(true);
            // The field maps a day key to that day's blocks, each a start time mapped to an end
            // time; all days are merged, e.g. an event at now − HOUR gives the entry now − HOUR →
            // now − HOUR + MIN.
            for (Map<Long, Long> day : ((Map<String, Map<Long, Long>>) field.get(line)).values()) {
                all.putAll(day);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of yielding an empty map.
            throw new AssertionError(e);
        }
        return all;
    }

    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // Down at x = 100, then move and up at 100 + dx, 50 and 100 ms later, all at y = 10; a
        // positive dx moves the timeline back in time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    private boolean played(String uid, String file) {
        // Matches the URL the page gave the player, e.g. live.m3u8 for the live stream or a start
        // time plus .m3u8 for a recording.
        return played.contains(DataSource.toDataSource("https://localhost:8080/media/" + uid + "/" + file));
    }

    private void rotate(ActivityController<?> c, int orientation) {
        // Copies the current configuration so that only the orientation changes.
        Configuration config = new Configuration(c.get().getResources().getConfiguration());
        config.orientation = orientation;
        c.configurationChange(config);
    }

    /** Sends the requests to the playback-URL service (port 8080) through a proxy on a closed port. */
    private static final ProxySelector UNREACHABLE = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            // Only port 8080 goes through the proxy, which points at the closed port 1, so those
            // requests fail while all others connect directly.
            return Collections.singletonList(uri.getPort() != 8080 ? Proxy.NO_PROXY
                    : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    @Test
    public void unreachableStreamsShowTheRetryAndLeavingEndsThePoolAndPlayer() throws Exception {
        long now = System.currentTimeMillis();
        CloudRun.signIn("off@example.com");
        CloudRun.server.addDevice(CloudRun.token, FT, "Yard", "p2");
        CloudRun.server.setPlan(FT, 1, now - 48 * HOUR);
        CloudRun.server.addFullTimeRecording(FT, now - 5 * HOUR, now - 5 * MIN);
        // Every prepared source is recorded and given a 30-second duration, so any URL the page
        // asks for can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
        VsaasMainActivity main = CloudRun.mainList(1);
        ProxySelector proxies = ProxySelector.getDefault();
        // ProxySelector.setDefault is JVM-wide; the finally below restores it even if the test
        // fails.
        ProxySelector.setDefault(UNREACHABLE);
        try {
            ActivityController<VsaasLiveViewActivity> c = liveView(main, FT);
            final VsaasLiveViewActivity live = c.get();
            final View retry = live.findViewById(R.id.image_loading);
            // The unreachable service leaves the live stream with the wrong-text tip and the retry
            // image.
            await("live retry", () -> retry.getVisibility() == View.VISIBLE);
            assertEquals(live.getString(R.string.vsaas_txt_wrong), ((TextView) live.findViewById(R.id.tv_tips)).getText().toString());
            ProxySelector.setDefault(proxies);
            // With the proxy restored, the retry fetches and plays the live stream.
            retry.performClick();
            await("live plays", () -> played(FT, "live.m3u8"));
            final Timeline line = (Timeline) live.findViewById(R.id.timeline);
            await("blocks", () -> blocks(line, "fullTimeBlocks").containsKey(now - 5 * HOUR));

            ProxySelector.setDefault(UNREACHABLE);
            // With the service unreachable again, dragging back asks for a recording that can't
            // load, so the retry image returns.
            drag(line, 150);
            await("recording retry", () -> retry.getVisibility() == View.VISIBLE);
            MediaPlayer player = getField(live, "mediaPlayer");
            ScheduledThreadPoolExecutor pool = getField(live, "executor");
            c.pause().stop().destroy();
            // Destroying the page must release its player, which reaches END, and end its executor
            // within five seconds.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        } finally {
            ProxySelector.setDefault(proxies);
        }
    }

    @Test
    public void liveViewPlaysShowsRecordingsSeeksRetriesAndOpensPages() {
        final long now = System.currentTimeMillis();
        CloudRun.signIn("liv@example.com");
        CloudRun.server.addDevice(CloudRun.token, EV, "Door", "p1");
        CloudRun.server.setPlan(EV, 2, now - 48 * HOUR);
        CloudRun.server.addEventRecording(EV, now - HOUR, 1, false);
        CloudRun.server.addDevice(CloudRun.token, FT, "Yard", "p2");
        CloudRun.server.setPlan(FT, 1, now - 48 * HOUR);
        CloudRun.server.addFullTimeRecording(FT, now - 5 * HOUR, now - 5 * MIN);
        CloudRun.server.addFullTimeTag(FT, now - 2 * HOUR, now - 2 * HOUR + MIN, false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
        VsaasMainActivity main = CloudRun.mainList(2);

        // event plan: events become one-minute blocks, and search by date gets the events
        final VsaasLiveViewActivity events = liveView(main, EV).get();
        // The one-minute block is keyed by the event time and ends a minute later.
        await("event block", () -> Long.valueOf(now - HOUR + MIN).equals(blocks((Timeline) events.findViewById(R.id.timeline), "motionBlocks").get(now - HOUR)));
        events.findViewById(R.id.btn_serach).performClick();
        Intent search = shadowOf(events).getNextStartedActivity();
        // The search intent carries category 2 and the events, the first at the one-hour-old time.
        assertEquals(2, search.getIntExtra("category", 0));
        assertEquals(now - HOUR, ((EventInfo) search.getParcelableArrayListExtra("list").get(0)).EventTime);

        // full-time plan: the live stream plays; full-time blocks and tags reach the timeline
        ActivityController<VsaasLiveViewActivity> c = liveView(main, FT);
        final VsaasLiveViewActivity live = c.get();
        final Timeline line = (Timeline) live.findViewById(R.id.timeline);
        final View loading = live.findViewById(R.id.layout_loading);
        await("live plays", () -> played(FT, "live.m3u8") && loading.getVisibility() == View.GONE);
        // The full-time tag from two hours back is drawn in motionBlocks, while the recording
        // fills fullTimeBlocks from five hours back to five minutes back.
        await("blocks", () -> blocks(line, "motionBlocks").containsKey(now - 2 * HOUR));
        assertEquals(now - 5 * MIN, (long) blocks(line, "fullTimeBlocks").get(now - 5 * HOUR));

        // moving the timeline back plays the recording at the time it shows
        drag(line, 150);
        final long at = line.getTime();
        // The drag moved the timeline before the recording's end, so a recording starting at that
        // time is requested.
        assertTrue(at < now - 5 * MIN);
        await("recording at " + at, () -> played(FT, at + ".m3u8") && loading.getVisibility() == View.GONE);

        // the cloud loses the recording: the retry image shows, and a tap asks for that time again
        CloudRun.server.reset();
        drag(line, 150);
        final long missing = line.getTime();
        final View retry = live.findViewById(R.id.image_loading);
        await("retry image", () -> retry.getVisibility() == View.VISIBLE);
        // The camera and the recording are added again so that the retry finds them.
        CloudRun.server.addCamera(FT, "p2");
        CloudRun.server.addFullTimeRecording(FT, now - 5 * HOUR, now - 5 * MIN);
        retry.performClick();
        // The retry asks for the time the timeline showed when the load failed.
        await("retried", () -> played(FT, missing + ".m3u8"));

        // full screen, and back to portrait
        live.findViewById(R.id.btn_fullscreen).performClick();
        // Tapping full screen only requests landscape; rotate then applies the configuration
        // change a device would make.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        rotate(c, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, live.findViewById(R.id.btn_fullscreen).getVisibility());
        // In landscape, back is consumed and requests portrait instead of leaving the page.
        assertTrue(live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        rotate(c, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, live.findViewById(R.id.btn_fullscreen).getVisibility());

        // settings and search by date open with the device and its ranges
        live.findViewById(R.id.btn_setting).performClick();
        Intent settings = shadowOf(live).getNextStartedActivity();
        // The settings page receives the uid and the device name.
        assertEquals(VsaasSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(FT, settings.getStringExtra("uid"));
        assertEquals("Yard", settings.getStringExtra("deviceName"));
        live.findViewById(R.id.btn_serach).performClick();
        VsaasSearchDateActivity date = open(VsaasSearchDateActivity.class, live).get();
        // Search by date gets the full-time range, from five hours back to five minutes back.
        FullTimeRecInfo range = (FullTimeRecInfo) date.getIntent().getParcelableArrayListExtra("list").get(0);
        assertEquals(now - 5 * HOUR, range.EventTime);
        assertEquals(now - 5 * MIN, range.EndTime);
    }
}
