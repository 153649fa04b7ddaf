/*
 * Walks the add-device paths of the app. The dialog on the main list opens either the
 * local-devices screen, which offers cameras stored in the device table, or the LAN search, which
 * lists what LanCameras placed and leads to manual entry. setUp resets CloudServer, gives the
 * logged-in user a fresh token with one cloud camera, empties LanCameras and waits until the main
 * list shows that camera. Each screen is built from the intent the dialog started, and
 * asynchronous answers are awaited with AppRun.until. Tests that swap HttpHelper.client or
 * VS3Method.BASE_URL restore them in finally, because both are static.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.VS3Method;
import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;
import com.tutk.vsaas.cloud.activity.add.VsaasAddDeviceActivity;
import com.tutk.vsaas.cloud.activity.add.VsaasLanSearchDeviceActivity;
import com.tutk.vsaas.cloud.activity.add.VsaasLocalDeviceActivity;

import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.cloud.CloudServer;
import stub.lan.LanCameras;

/** The add-device dialog, the local devices and the LAN search with manual entry. */
@RunWith(RobolectricTestRunner.class)
public class CloudAddDeviceTest {

    private static final String CLOUD = "AAAAAAAAAAAAAAAAAAA1";
    private static final String PORCH = "AAAAAAAAAAAAAAAAAAA3";
    private static final String YARD = "AAAAAAAAAAAAAAAAAAA4";
    private CloudServer server;
    private String token;
    private VsaasMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.get();
        server.reset();
        token = server.addAccount("owner@example.com");
        // The app reads the token from the static login user, so it must match the new account
        // before the main list loads.
        VsaasMainActivity.login.getUser().Token = token;
        server.addDevice(token, CLOUD, "Front door", "pw1");
        LanCameras.clear();
        main = AppRun.launch().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Waiting for the single cloud row means every test starts with the account's cameras
        // already loaded.
        AppRun.until(() -> AppRun.rows(list) == 1);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Picks an entry of the add-device dialog and returns the screen it opens. */
    private Intent choose(int entry) {
        // Opens the dialog and taps the entry, then takes the intent the main screen started
        // instead of launching it, so the caller builds that screen itself.
        main.findViewById(R.id.btn_add_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void storeLocally(String uid, String nickname, String password) {
        // Rows go directly into the app's device table with the fixed admin view account.
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("dev_uid", uid);
        row.put("dev_nickname", nickname);
        row.put("view_acc", "admin");
        row.put("view_pwd", password);
        db.insert("device", null, row);
        db.close();
    }

    @Test
    public void localDevicesListsTheStoredCamerasAndAddsTheSelectedOne() throws Exception {
        storeLocally(CLOUD, "Front door", "pw1");
        storeLocally(PORCH, "Porch", "pw3");
        // The cloud knows PORCH with a different password than the one stored locally.
        server.addCamera(PORCH, "wrong");
        VsaasLocalDeviceActivity local = Robolectric.buildActivity(VsaasLocalDeviceActivity.class,
                choose(R.id.layout_add_local_device)).setup().get();
        RecyclerView list = local.findViewById(R.id.recycler_view);
        AppRun.until(() -> AppRun.rows(list) == 2);
        assertEquals("Front door", AppRun.text(AppRun.row(list, 0), R.id.tv_nick_name));
        assertFalse(AppRun.row(list, 0).isEnabled()); // already in the cloud: greyed
        AppRun.row(list, 1).performClick();
        // The image on row 1 becoming visible marks that row as selected.
        AppRun.until(() -> AppRun.row(list, 1).findViewById(R.id.image_view).getVisibility() == View.VISIBLE);

        local.getRightButton().performClick(); // the cloud knows another password
        AppRun.until(() -> string(R.string.vsaas_tips_wrong_password).equals(AppRun.alert()));
        server.addDevice(token, PORCH, "Porch", "pw3"); // added meanwhile from elsewhere
        local.getRightButton().performClick();
        AppRun.until(() -> string(R.string.vsaas_txt_add_camera_duplicated).equals(AppRun.alert()));

        // A fresh account without PORCH, plus the cloud now holding the stored password, lets the
        // third attempt succeed.
        server.reset();
        token = server.addAccount("owner@example.com");
        VsaasMainActivity.login.getUser().Token = token;
        server.addCamera(PORCH, "pw3");
        local.getRightButton().performClick();
        AppRun.until(local::isFinishing);
        // On success the screen finishes with RESULT_OK and the added uid, and the camera keeps
        // its local nickname in the cloud.
        assertEquals(Activity.RESULT_OK, shadowOf(local).getResultCode());
        assertEquals(PORCH, shadowOf(local).getResultIntent().getStringExtra("dev_uid"));
        assertEquals(string(R.string.vsaas_txt_upload_cloud_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Porch", server.nickname(token, PORCH));
    }

    @Test
    public void localDevicesScrollSelectableRowsAndEmptyTheListWhenAnAddFails() throws Exception {
        storeLocally(CLOUD, "Front door", "pw1");
        // Twenty more stored cameras, more than fit on screen, so scrolling makes the list reuse
        // row views.
        for (int i = 10; i < 30; i++) {
            storeLocally("AAAAAAAAAAAAAAAAAA" + i, "Camera " + i, "pw");
        }
        ActivityController<VsaasLocalDeviceActivity> screen = Robolectric.buildActivity(
                VsaasLocalDeviceActivity.class, choose(R.id.layout_add_local_device)).setup();
        VsaasLocalDeviceActivity local = screen.get();
        RecyclerView list = local.findViewById(R.id.recycler_view);
        AppRun.until(() -> AppRun.rows(list) > 1);
        assertFalse(AppRun.row(list, 0).isEnabled());
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 40); // rows scrolled off are reused further down
            for (int row = 0; row < AppRun.rows(list); row++) {
                View view = list.getChildAt(row);
                // A reused view must not keep the disabled state of the cloud camera's row: only
                // adapter position 0 may be disabled.
                assertTrue(list.getChildAdapterPosition(view) == 0 || view.isEnabled());
            }
        }

        list.getChildAt(0).performClick();
        // With the server offline the add fails, and the screen is expected to show the tips panel
        // and empty the list.
        server.setOnline(false);
        local.getRightButton().performClick();
        View tips = local.findViewById(R.id.layout_tips);
        AppRun.until(() -> tips.getVisibility() == View.VISIBLE && AppRun.rows(list) == 0);
        server.setOnline(true);
        // The tips button loads again, which refills the list once the server is back.
        tips.findViewById(R.id.image_btn_tips).performClick();
        AppRun.until(() -> AppRun.rows(list) > 1);
        screen.destroy();
        // Destroy is expected to shut down the private loadExecutor, which the test reads by
        // reflection.
        assertTrue(ReflectionHelpers.<ExecutorService>getField(local, "loadExecutor").isShutdown());
    }

    @Test
    public void lanSearchShowsEachCameraOnceAndANewOneSelectableInAKnownOnesRow() throws Exception {
        LanCameras.place(CLOUD, "192.0.2.11");
        ActivityController<VsaasLanSearchDeviceActivity> screen = Robolectric.buildActivity(
                VsaasLanSearchDeviceActivity.class, choose(R.id.layout_add_new_device)).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // CLOUD already belongs to the account, so its row is shown disabled.
        AppRun.until(() -> AppRun.rows(list) == 1);
        assertFalse(AppRun.row(list, 0).isEnabled());
        LanCameras.clear();
        LanCameras.place(YARD, "192.0.2.14");
        // Both taps happen while this thread holds the LanCameras class monitor.
        synchronized (LanCameras.class) { // refresh is tapped twice while the scan still runs
            screen.get().getRightImageButton().performClick();
            screen.get().getRightImageButton().performClick();
        }
        // The pause lets both refreshes start before the wait, and the list must still show YARD
        // only once.
        Thread.sleep(200);
        AppRun.until(() -> YARD.equals(AppRun.text(AppRun.row(list, 0), R.id.tv_uid)));
        assertTrue(AppRun.row(list, 0).isEnabled());
        // A new camera drawn in the row a known camera used gets black text, not the known
        // camera's styling.
        assertEquals(Color.BLACK, ((TextView) AppRun.row(list, 0).findViewById(R.id.tv_uid)).getCurrentTextColor());
        assertEquals(1, AppRun.rows(list));
        screen.destroy();
        // The scan's executor must be shut down on destroy as well.
        assertTrue(ReflectionHelpers.<ExecutorService>getField(screen.get(), "executor").isShutdown());
    }

    @Test
    public void lanSearchListsCamerasAndAddsOneByHand() throws Exception {
        LanCameras.place(CLOUD, "192.0.2.11");
        LanCameras.place(PORCH, "192.0.2.13");
        VsaasLanSearchDeviceActivity lan = Robolectric.buildActivity(VsaasLanSearchDeviceActivity.class,
                choose(R.id.layout_add_new_device)).setup().get();
        RecyclerView list = lan.findViewById(R.id.recycler_view);
        AppRun.until(() -> AppRun.rows(list) == 2);
        assertEquals(CLOUD, AppRun.text(AppRun.row(list, 0), R.id.tv_uid));
        // Rows follow placement order: CLOUD first, then PORCH with its address.
        assertEquals("192.0.2.13", AppRun.text(AppRun.row(list, 1), R.id.tv_ip));
        assertFalse(AppRun.row(list, 0).isEnabled());

        LanCameras.place(YARD, "192.0.2.14");
        lan.getRightImageButton().performClick(); // refresh
        AppRun.until(() -> AppRun.rows(list) == 3);
        AppRun.row(list, 2).performClick();
        // Tapping the new camera starts the add screen with its uid prefilled, and the intent is
        // kept to deliver the result later.
        Intent addIntent = shadowOf(lan).getNextStartedActivity();
        VsaasAddDeviceActivity add = Robolectric.buildActivity(VsaasAddDeviceActivity.class, addIntent).setup().get();
        EditText uid = add.findViewById(R.id.edt_uid);
        EditText password = add.findViewById(R.id.edt_password);
        EditText nickname = add.findViewById(R.id.edt_nick_name);
        assertEquals(YARD, uid.getText().toString());

        add.findViewById(R.id.btn_see).performClick();
        assertEquals(0x90, password.getInputType()); // shown
        add.findViewById(R.id.btn_see).performClick();
        assertEquals(0x81, password.getInputType()); // hidden

        password.setText("pw4");
        // The nickname is still empty here.
        save(add, string(R.string.vsaas_tips_all_field_can_not_empty));
        nickname.setText("Yard");
        // A uid of the wrong length is refused with its own message.
        uid.setText("SHORT");
        save(add, string(R.string.vsaas_tips_dev_uid_character));
        uid.setText(YARD);
        save(add, string(R.string.vsaas_tips_uid_illegal)); // a camera the cloud doesn't know
        // Now the cloud knows YARD, but with another password.
        server.addCamera(YARD, "other");
        save(add, string(R.string.vsaas_tips_wrong_password));
        // CLOUD already belongs to the account, so it counts as a duplicate.
        uid.setText(CLOUD);
        save(add, string(R.string.vsaas_txt_add_camera_duplicated));
        uid.setText(YARD);
        server.setOnline(false); // refused connection: neither a timeout nor an unknown host
        save(add, string(R.string.vsaas_txt_wrong));
        server.setOnline(true);
        OkHttpClient app = HttpHelper.client;
        // Every lookup now throws UnknownHostException, which the screen is expected to report as
        // a failed connection.
        HttpHelper.client = app.newBuilder().dns(host -> { // Android's resolver's words
            throw new UnknownHostException("Unable to resolve host \"" + host + "\": No address associated with hostname");
        }).build();
        save(add, string(R.string.vsaas_txt_connect_server_fail));
        String base = VS3Method.BASE_URL;
        // Port 0 picks a free port. The socket takes the connection but nothing is ever written
        // back, so the 300 ms call timeout fires and is reported as no response.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the connection, never answers
            VS3Method.BASE_URL = "http://localhost:" + silent.getLocalPort();
            HttpHelper.client = app.newBuilder().callTimeout(300, TimeUnit.MILLISECONDS).build();
            save(add, string(R.string.vsaas_txt_server_no_response));
        } finally {
            VS3Method.BASE_URL = base;
            HttpHelper.client = app;
        }

        // With the matching password the add finally goes through.
        server.addCamera(YARD, "pw4");
        add.getRightImageButton().performClick();
        AppRun.until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Yard", server.nickname(token, YARD));
        // Feeding the add screen's result back to the LAN search makes that screen finish too,
        // passing the uid on.
        shadowOf(lan).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(lan.isFinishing());
        assertEquals(YARD, shadowOf(lan).getResultIntent().getStringExtra("dev_uid"));
    }

    /**
     * Taps save, waits until the latest dialog shows the expected text, then dismisses it before
     * the next attempt.
     */
    private static void save(VsaasAddDeviceActivity add, String expected) throws InterruptedException {
        add.getRightImageButton().performClick();
        AppRun.until(() -> expected.equals(AppRun.alert()));
        ShadowDialog.getLatestDialog().dismiss();
    }
}
