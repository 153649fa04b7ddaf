/*
 * Exercises the Baidu push receiver by broadcasting PushMessageReceiver intents into the app and
 * draining the main looper. It then reads what Robolectric's notification, broadcast and toast
 * shadows recorded. setUp seeds the device table with CAM1 (type 1) and CAM2 (type 0), empties
 * NewMultiViewActivity.CameraList and puts another app on top of the task list, so every test
 * starts in the background. Bind and mapping results reach PushServer from other threads, so those
 * tests poll it with await. BaiduPush's static user and channel ids are shared by all tests and
 * are set before they are relied on.
 */
package com.melvirex.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.tutk.kalay.DatabaseManager;
import com.tutk.kalay.NewMultiViewActivity;
import com.tutk.kalay.camera.MyCamera;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushMessageReceiverTest {

    private Application app;
    private PushServer server;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushServer.startForTests();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // CameraList is static and outlives a test, and the live-camera cases add to it, so it is
        // cleared first.
        NewMultiViewActivity.CameraList.clear();
        addDevice("CAM1", 1);
        addDevice("CAM2", 0);
        // Starting in the background matters because the type-one path posts a notification only
        // when another app's activity is on top.
        foreground(false);
    }

    @Test
    public void bindStoresRegistersAndMapsFirstFourLocalCameras_failedBindChangesNothing() throws Exception {
        addDevice("CAM3", 0);
        addDevice("CAM4", 0);
        addDevice("CAM5", 0);
        BaiduPush.BAIDU_USERID = "old-user";
        BaiduPush.BAIDU_CHANNELID = "old-channel";
        // A non-zero error code must leave the stored ids untouched and register nothing under
        // ch-fail.
        send(bind(1, "u-fail", "ch-fail"));
        assertEquals("old-user", BaiduPush.BAIDU_USERID);
        assertEquals("old-channel", BaiduPush.BAIDU_CHANNELID);

        send(bind(0, "u-bind", "ch-bind"));
        assertEquals("u-bind", BaiduPush.BAIDU_USERID);
        assertEquals("ch-bind", BaiduPush.BAIDU_CHANNELID);
        // Registration and the per-camera mappings happen off the main thread, so the test polls
        // the server for up to ten seconds.
        await(() -> "u-bind".equals(server.userOf("ch-bind")) && server.uidsOf("ch-bind").size() >= 4);
        Thread.sleep(200); // a fifth mapping would have arrived with the others
        // the receiver reads only the first four rows: a fifth camera would be unmapped on its first event
        assertEquals(new HashSet<>(Arrays.asList("CAM1", "CAM2", "CAM3", "CAM4")), server.uidsOf("ch-bind"));
        assertNull(server.userOf("ch-fail"));
    }

    @Test
    public void typeOneDeviceFollowsEventTypeToneForegroundAndLive() {
        // The saved tone name is what the type-one path is expected to use for event 2000 and to
        // pass along in its broadcast.
        app.getSharedPreferences("tone_shpreference", Context.MODE_PRIVATE).edit().putString("sound", "RING02.mp3").commit();
        // event 2000 in the background: only the saved tone
        send(message(null, payload("cam1", "Motion", "2000")));
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Motion", shadowOf(n).getContentText());
        // Event 2000 in the background uses the saved tone as a resource URI. Defaults are cleared
        // to 0 so that no system sound is mixed in.
        assertEquals("android.resource://" + app.getPackageName() + "/2131034115", n.sound.toString());
        assertEquals(0, n.defaults);

        // another event type, read from the message's own custom_content: system defaults
        nm.cancelAll();
        // With null custom content, the receiver is expected to fall back to the custom_content
        // object nested in the message text.
        send(message("{\"custom_content\":" + payload("cam1", "Ring", "1") + "}", null));
        n = shadowOf(nm).getNotification(1);
        assertEquals("Ring", shadowOf(n).getContentText());
        assertEquals(Notification.DEFAULT_ALL, n.defaults);
        assertNull(n.sound);

        // event 2000 in the foreground: no notification, the app is told by broadcast
        nm.cancelAll();
        foreground(true);
        send(message(null, payload("cam1", "Motion", "2000")));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // lastBroadcast searches newest first, so an older pushReceiver intent cannot stand in for
        // a missing one.
        Intent told = lastBroadcast("pushReceiver");
        assertNotNull(told);
        assertEquals("cam1", told.getStringExtra("push_dev_uid"));
        assertEquals("RING02.mp3", told.getStringExtra("push_sound"));

        // camera already shown live: nothing posted and nothing told
        shadowOf(app).clearBroadcastIntents();
        // The uid is expected to match regardless of case: the payload says cam1 while the live
        // camera is CAM1.
        NewMultiViewActivity.CameraList.add(camera("CAM1", true));
        send(message(null, payload("cam1", "Ring", "1")));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNull(lastBroadcast("pushReceiver"));
    }

    @Test
    public void otherTypeGetsCameraNotification_liveKeepsOnlyLights() {
        // CAM2 is type 0, so even event 2000 gets no saved tone and the notification uses the
        // system defaults.
        send(message(null, payload("CAM2", "Door", "2000")));
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Door", shadowOf(n).getContentText());
        assertEquals(Notification.DEFAULT_ALL, n.defaults);

        nm.cancelAll();
        NewMultiViewActivity.CameraList.add(camera("cam2", true));
        send(message(null, payload("CAM2", "Door", "1")));
        // When the camera is shown live, only the lights default remains, which drops sound and
        // vibration.
        assertEquals(Notification.DEFAULT_LIGHTS, shadowOf(nm).getNotification(1).defaults);
    }

    @Test
    public void noRunningTaskStillPostsBothNotifications() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty task list leaves no top activity to compare, and both paths must still treat
        // that as background and post.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        send(message(null, payload("cam1", "Motion", "2000")));
        assertEquals("Motion", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
        nm.cancelAll();
        send(message(null, payload("CAM2", "Door", "1")));
        assertEquals("Door", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
    }

    @Test
    public void unknownUidIsUnmapped_incompleteMessageDropped() throws Exception {
        BaiduPush.BAIDU_USERID = "u-msg";
        BaiduPush.BAIDU_CHANNELID = "ch-msg";
        // GONE has no row in the device table, yet it is registered under the channel just like
        // CAM1.
        BaiduPush.mapping(app, "GONE");
        BaiduPush.mapping(app, "CAM1");
        await(() -> server.uidsOf("ch-msg").size() == 2);

        // An event for a uid absent from the device table is expected to unmap it on the server
        // and post nothing.
        send(message(null, payload("GONE", "Motion", "1")));
        await(() -> !server.uidsOf("ch-msg").contains("GONE"));
        assertEquals(Collections.singleton("CAM1"), server.uidsOf("ch-msg"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // These are the same fields but without event_time, and the message is expected to be
        // dropped silently.
        send(message(null, "{\"uid\":\"CAM1\",\"alert\":\"Motion\",\"event_type\":\"1\"}"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationArrivedBecomesWarningOpeningMultiView() {
        // For notification_arrived, the description is ignored whenever custom content is given.
        // The uid is upper-cased in both the text and the opening intent, so cam9 becomes CAM9.
        send(arrived("ignored", "{\"uid\":\"cam9\",\"alert\":\"Motion\",\"event_type\":\"3\"}"));
        // Arrived warnings use notification id 0, while message notifications use id 1.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Warning:Motion(CAM9)", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewMultiViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("CAM9", open.getStringExtra("dev_uid"));
        assertEquals("3", open.getStringExtra("event_type"));
        // the tap opens the list of the local cameras, which the receiver then reads
        NewMultiViewActivity screen = Robolectric.buildActivity(NewMultiViewActivity.class, open).setup().get();
        assertEquals(Arrays.asList("CAM1", "CAM2"), Arrays.asList(NewMultiViewActivity.CameraList.get(0).mUID,
                NewMultiViewActivity.CameraList.get(1).mUID));
        assertEquals(2, screen.getListView().getCount());
        View row = screen.getListAdapter().getView(1, null, screen.getListView());
        assertEquals("Camera CAM2", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("CAM2", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        nm.cancelAll();
        // Without custom content, the description itself is parsed as the JSON payload.
        send(arrived("{\"uid\":\"cam8\",\"alert\":\"Sound\",\"event_type\":\"1\"}", null));
        assertEquals("Warning:Sound(CAM8)", shadowOf(shadowOf(nm).getNotification(0)).getContentText());

        nm.cancelAll();
        // An empty description with no custom content posts nothing.
        send(arrived("", null));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void foregroundAlertReachesTheOpenScreenAsToastUntilPaused() {
        // setup takes the screen through resume, which it must reach to show the warning.
        ActivityController<NewMultiViewActivity> screen = Robolectric.buildActivity(NewMultiViewActivity.class).setup();
        foreground(true);
        send(message(null, payload("cam1", "Motion", "2000")));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The toast format differs from the notification text: it has spaces around the alert, and
        // the uid is kept as sent.
        assertEquals("Warning: Motion (cam1)", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Once the screen is paused the toast stops, even though the app is still reported on top.
        screen.pause();
        send(message(null, payload("cam1", "Motion", "2000")));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Writes straight into the app's device table, where dev_type 1 selects the type-one
     * notification path.
     */
    private void addDevice(String uid, int type) {
        ContentValues cv = new ContentValues();
        cv.put("dev_nickname", "Camera " + uid);
        cv.put("dev_uid", uid);
        cv.put("dev_type", type);
        new DatabaseManager(app).getWritableDatabase().insert("device", null, cv);
    }

    private void foreground(boolean ours) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // ours puts this app's package in topActivity; otherwise it uses a package that is not the
        // app's.
        task.topActivity = new ComponentName(ours ? app.getPackageName() : "other.app", "other.app.Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private static MyCamera camera(String uid, boolean live) {
        MyCamera camera = new MyCamera();
        camera.mUID = uid;
        camera.bIsInLive = live;
        return camera;
    }

    private static String payload(String uid, String alert, String eventType) {
        return "{\"uid\":\"" + uid + "\",\"alert\":\"" + alert + "\",\"event_type\":\"" + eventType
                + "\",\"event_time\":\"1700000000000\"}";
    }

    private static Intent push(String event) {
        return new Intent(PushMessageReceiver.ACTION).putExtra(PushMessageReceiver.EXTRA_EVENT, event);
    }

    /**
     * Error code 0 is the successful bind, and the receiver must ignore any other value.
     */
    private static Intent bind(int errorCode, String userId, String channelId) {
        return push("bind").putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, errorCode)
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, userId)
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
    }

    private static Intent message(String message, String customContent) {
        return push("message").putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
    }

    private static Intent arrived(String description, String customContent) {
        return push("notification_arrived").putExtra(PushMessageReceiver.EXTRA_TITLE, "Alarm")
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
    }

    private void send(Intent intent) {
        // setPackage limits delivery to this app, and idling the main looper runs onReceive plus
        // anything it posts before the assertions.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * Polls every 20 ms and fails the test once ten seconds pass without the condition holding.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("push server not updated in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
