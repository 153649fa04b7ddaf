/*
 * Drives the device list on the main screen against CloudServer. Each test resets the server,
 * creates an account and writes its token onto the static login user. It then adds devices and
 * launches through AppRun, polling with AppRun.until until the rows, tips or threads reach the
 * expected state. The tests cover plan lookup and row enabling, deleting with a long press and the
 * confirm dialog, refreshes that overlap, the empty and offline tips with retry, and a delete the
 * server refuses. VsaasMainActivity.login and VSAAS_CAMERAS are static and shared by every test,
 * so setUp must run first to replace the token.
 */
package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import com.tutk.vsaas.cloud.R;
import com.tutk.vsaas.cloud.activity.VsaasMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudServer;

/** The main list of the account's devices. */
@RunWith(RobolectricTestRunner.class)
public class CloudMainListTest {

    /**
     * The three device UIDs differ only in their last character, so the tests can check row order
     * and which camera a row acts on by UID.
     */
    private static final String FRONT = "AAAAAAAAAAAAAAAAAAA1";
    private static final String GARAGE = "AAAAAAAAAAAAAAAAAAA2";
    private static final String BACKYARD = "AAAAAAAAAAAAAAAAAAA3";
    private CloudServer server;
    private String token;

    @Before
    public void setUp() {
        // reset removes the accounts and devices that an earlier test left on the shared server
        // instance.
        server = CloudServer.get();
        server.reset();
        token = server.addAccount("owner@example.com");
        // Writing the token straight onto the static login user makes the activity start signed
        // in, without going through the web sign-in page.
        VsaasMainActivity.login.getUser().Token = token;
    }

    /**
     * Resolves a string resource through the application, so the assertions compare against the
     * same text the screens show.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void listsDevicesEnablesRowsOnTheirPlanAndDeletesOnLongPress_laterRowsKeepTheirCamera() throws Exception {
        server.addDevice(token, FRONT, "Front door", "pw1");
        server.addDevice(token, GARAGE, "Garage", "pw2");
        server.addDevice(token, BACKYARD, "Backyard", "pw3");
        // FRONT gets plan category 2 and BACKYARD gets category 1. GARAGE gets no plan, and the
        // test expects its cloud info to stay null while its row is still enabled.
        server.setPlan(FRONT, 2, 1_700_000_000_000L);
        server.setPlan(BACKYARD, 1, 1_700_000_000_000L);

        VsaasMainActivity main = AppRun.launch().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Rows appear before each device's plan request finishes, so the wait needs both the row
        // count and the first two rows being enabled.
        AppRun.until(() -> AppRun.rows(list) == 3 && AppRun.row(list, 0).isEnabled() && AppRun.row(list, 1).isEnabled());
        assertEquals("Front door", AppRun.text(AppRun.row(list, 0), R.id.tv_nick_name));
        assertEquals("Garage", AppRun.text(AppRun.row(list, 1), R.id.tv_nick_name));
        assertEquals(2, VsaasMainActivity.VSAAS_CAMERAS.get(0).getCloudInfo().getCategory());
        assertEquals(1_700_000_000_000L, VsaasMainActivity.VSAAS_CAMERAS.get(0).getCloudInfo().getStartTime());
        assertNull(VsaasMainActivity.VSAAS_CAMERAS.get(1).getCloudInfo()); // no plan: enabled, no plan info

        // Deleting the middle row moves BACKYARD from index 2 to index 1. The later checks prove
        // that the row at index 1 now acts on BACKYARD and not on the removed GARAGE.
        AppRun.row(list, 1).performLongClick();
        // The right button of the newest dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        AppRun.until(() -> VsaasMainActivity.VSAAS_CAMERAS.size() == 2 && AppRun.rows(list) == 2);
        assertEquals(string(R.string.vsaas_tips_remove_camera_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Backyard", AppRun.text(AppRun.row(list, 1), R.id.tv_nick_name));
        // A null nickname means the server no longer lists GARAGE under this account.
        assertNull(server.nickname(token, GARAGE));

        // the row after the deleted one acts on its own camera
        AppRun.row(list, 1).performClick();
        // Tapping the row starts an activity with the extra key "UID", while the event button
        // below uses the lower-case key "uid".
        assertEquals(BACKYARD, shadowOf(main).getNextStartedActivity().getStringExtra("UID"));
        AppRun.row(list, 1).findViewById(R.id.btn_event).performClick();
        assertEquals(BACKYARD, shadowOf(main).getNextStartedActivity().getStringExtra("uid"));
        AppRun.row(list, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        AppRun.until(() -> VsaasMainActivity.VSAAS_CAMERAS.size() == 1 && AppRun.rows(list) == 1);
        assertNull(server.nickname(token, BACKYARD));
        // After both deletes, FRONT is the only device left on the server, and its nickname is
        // unchanged.
        assertEquals("Front door", server.nickname(token, FRONT));
    }

    /** The progress timeout threads of main lists that are alive now. */
    private static Set<Thread> timeoutThreads() {
        // Scans every live thread by name prefix. The result is a new set, so callers can subtract
        // an earlier snapshot from it.
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("VsaasMainActivity_Thread")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void overlappingRefreshesListEachDeviceOnceAndEndTheirTimeouts() throws Exception {
        server.addDevice(token, FRONT, "Front door", "pw1");
        server.addDevice(token, GARAGE, "Garage", "pw2");
        // The snapshot is taken before launch, so timeout threads that earlier tests left alive
        // are not counted as this activity's.
        Set<Thread> earlier = timeoutThreads();
        ActivityController<VsaasMainActivity> controller;
        synchronized (server) { // the stand-in answers no call while this is held
            // Both refreshes are requested while replies are held back, so they overlap. The list
            // must still end with two rows, not four.
            controller = AppRun.launch();
            controller.pause().resume(); // back on the list before the first answer: a second refresh
        }
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        AppRun.until(() -> AppRun.rows(list) == 2);
        Set<Thread> mine = timeoutThreads();
        mine.removeAll(earlier);
        // Takes any one of the new timeout threads. next() throws if the launch started none.
        Thread timeout = mine.iterator().next();
        // both loading dialogs are closed, so no countdown is left to run
        AppRun.until(() -> timeout.getState() == Thread.State.WAITING);
        // Two cameras, not four: the overlapping refreshes do not add the same devices twice.
        assertEquals(2, VsaasMainActivity.VSAAS_CAMERAS.size());
        assertEquals(2, AppRun.rows(list));

        // Destroying the activity must end the timeout thread. Waiting on isAlive catches a thread
        // that would outlive its screen.
        controller.pause().stop().destroy();
        AppRun.until(() -> !timeout.isAlive());
    }

    @Test
    public void tipsForAnEmptyAccountAndForServerDownWithRetry() throws Exception {
        ActivityController<VsaasMainActivity> controller = AppRun.launch();
        VsaasMainActivity main = controller.get();
        View tips = main.findViewById(R.id.layout_tips);
        TextView tipsText = main.findViewById(R.id.tv_tips);
        // An account with no devices shows the tips layout with the no-device text.
        AppRun.until(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.vsaas_txt_no_device), tipsText.getText().toString());

        server.setOnline(false);
        // With the server offline, the refresh on resume shows the connect-fail tip and disables
        // the add-device button.
        controller.pause().resume();
        AppRun.until(() -> string(R.string.vsaas_txt_connect_server_fail).equals(tipsText.getText().toString()));
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertFalse(main.findViewById(R.id.btn_add_device).isEnabled());

        server.setOnline(true);
        server.addDevice(token, FRONT, "Front door", "pw1");
        // The retry button on the tips refreshes again. The device added in the meantime appears,
        // and the tips are hidden.
        main.findViewById(R.id.image_btn_tips).performClick();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        AppRun.until(() -> AppRun.rows(list) == 1 && tips.getVisibility() == View.GONE);
        assertEquals("Front door", AppRun.text(AppRun.row(list, 0), R.id.tv_nick_name));
    }

    @Test
    public void refusedDeleteKeepsTheRowAndShowsServerFail() throws Exception {
        server.addDevice(token, FRONT, "Front door", "pw1");
        VsaasMainActivity main = AppRun.launch().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        AppRun.until(() -> AppRun.rows(list) == 1);
        server.reset(); // the token is no longer known: the delete is refused (401)

        AppRun.row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        TextView tipsText = main.findViewById(R.id.tv_tips);
        // The refused delete shows the connect-fail text in the tips, and the camera list still
        // holds its one camera.
        AppRun.until(() -> main.findViewById(R.id.layout_tips).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.vsaas_txt_connect_server_fail), tipsText.getText().toString());
        assertEquals(1, VsaasMainActivity.VSAAS_CAMERAS.size());
    }
}
