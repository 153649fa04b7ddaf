/*
 * Runs VS3Method calls against the CloudServer stub under Robolectric. Each test seeds the stub,
 * makes a call with a fresh Answer, waits, then checks the parsed SDK objects and the stub's
 * stored state. The codes seen are 1 for a read or update, 204 for a delete, 401 for a missing or
 * stale token, 404 for an unknown id or the wrong list, and -1 with failed when the server is
 * offline.
 */
package com.SelvoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SelvoVo.account.AccountInfo;
import com.SelvoVo.device.Device;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.SelvoVo.playback.PlaybackInfo;
import com.SelvoVo.util.AddDeviceResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class VS3MethodTest {

    /**
     * One fixed device id shared by all tests; the reset in setUp clears whatever earlier tests
     * stored under it.
     */
    private static final String UID = "ABCDEFGHIJ0123456789";
    private CloudServer server;
    private String token;

    @Before
    public void setUp() {
        // reset keeps accounts, devices and recordings from earlier tests out of this one.
        server = CloudServer.get();
        server.reset();
        token = server.addAccount("me@example.com");
    }

    @Test
    public void accountsAndPlaybackDomainNeedAToken() throws Exception {
        Answer a = new Answer();
        VS3Method.getAccounts(token, a);
        assertEquals(1, a.await().code);
        assertEquals("me@example.com", ((AccountInfo[]) a.value)[0].Email);
        a = new Answer();
        // A null token and an unknown token both give 401 with no value.
        VS3Method.getAccounts(null, a);
        assertEquals(401, a.await().code);
        assertNull(a.value);

        a = new Answer();
        VS3Method.queryPlaybackDomain(token, a);
        assertEquals(1, a.await().code);
        assertEquals("localhost", ((PlaybackInfo) a.value).playback_domain);
        assertEquals("localhost", ((PlaybackInfo) a.value).frontend_domain);
        a = new Answer();
        VS3Method.queryPlaybackDomain("stale", a);
        assertEquals(401, a.await().code);
        assertNull(a.value);
    }

    @Test
    public void addDeviceThenDuplicated() throws Exception {
        server.addCamera(UID, "secret");
        // getError gives 0 when the camera was added, and a second add of the same uid gives 4001.
        assertEquals(0, add(UID, "secret"));
        // The nickname reaches the stub through the JSON extra fields passed to addDevice.
        assertEquals("Door", server.nickname(token, UID));
        assertEquals(4001, add(UID, "secret"));
    }

    private int add(String uid, String password) throws Exception {
        HashMap<String, String> args = new HashMap<>();
        args.put("nickname", "Door");
        args.put("username", "admin");
        args.put("password", password);
        // -2 survives when onFailed is called, which tells a failed request apart from any error
        // code the server returns.
        final int[] error = {-2};
        final CountDownLatch latch = new CountDownLatch(1);
        VS3Method.addDevice(token, uid, VS3Method.stringsToJson(args), 1, new AddDeviceResult() {
            @Override
            public void onFailed(String msg, int statusCode) {
                latch.countDown();
            }

            @Override
            public void onResult(AddDeviceResult result) {
                error[0] = result.getError();
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return error[0];
    }

    @Test
    public void listDevicesEmptyFilledAndServerDown() throws Exception {
        Answer a = new Answer();
        VS3Method.listDevices(token, a);
        assertEquals(1, a.await().code);
        // An account with no devices gives code 1 and a null array rather than an empty one.
        assertNull(a.value);

        server.addDevice(token, UID, "Garden", "pw");
        a = new Answer();
        VS3Method.listDevices(token, a);
        Device.Dev dev = ((Device.Dev[]) a.await().value)[0];
        assertEquals(UID, dev.UUID);
        assertEquals("Garden", dev.Nickname);
        assertEquals("pw", dev.Password);
        assertEquals("admin", dev.UserName);

        server.setOnline(false);
        a = new Answer();
        VS3Method.listDevices(token, a);
        assertTrue(a.await().failed);
        assertEquals(-1, a.code);
    }

    @Test
    public void updateAndDeleteDevice() throws Exception {
        server.addDevice(token, UID, "Garden", "pw");
        Answer a = new Answer();
        VS3Method.updateDevice(token, UID, VS3Method.stringToJson("nickname", "Porch"), a);
        assertEquals(1, a.await().code);
        a = new Answer();
        VS3Method.updateDevice(token, UID, VS3Method.stringToJson("password", "new"), a);
        // updateDevice answers with the updated device, so the new password shows in the reply.
        assertEquals("new", ((Device.Dev) a.await().value).Password);
        // The earlier nickname update survives the later password update, since each changes only
        // its own field.
        assertEquals("Porch", server.nickname(token, UID));
        assertEquals("new", server.password(token, UID));
        a = new Answer();
        VS3Method.updateDevice(token, "NOTMINE", VS3Method.stringToJson("nickname", "x"), a);
        assertEquals(404, a.await().code);

        a = new Answer();
        VS3Method.deleteDevice(token, UID, a);
        // Deletion answers 204 without setting failed. Deleting the same uid again fails with 404.
        assertEquals(204, a.await().code);
        assertTrue(!a.failed);
        assertNull(server.nickname(token, UID));
        a = new Answer();
        VS3Method.deleteDevice(token, UID, a);
        assertTrue(a.await().failed);
        assertEquals(404, a.code);
    }

    @Test
    public void deviceContract() throws Exception {
        server.addDevice(token, UID, "Garden", "pw");
        Answer a = new Answer();
        VS3Method.getDeviceContract(token, UID, a);
        // Before setPlan the device has no contract: code 404 and no value.
        assertEquals(404, a.await().code);
        assertNull(a.value);
        server.setPlan(UID, 2, 1500000000000L);
        a = new Answer();
        VS3Method.getDeviceContract(token, UID, a);
        Device.Contract contract = (Device.Contract) a.await().value;
        assertEquals(2, contract.Category);
        assertEquals(1500000000000L, contract.StartTime);
    }

    @Test
    public void eventRecordingsListedByPeriodAndDeleted() throws Exception {
        server.addDevice(token, UID, "Garden", "pw");
        // Returns the new id. The assertions below show that the arguments are start time and
        // event type, and the archived flag decides which list the recording lands in.
        int inside = server.addEventRecording(UID, 2000000, 3, false);
        server.addEventRecording(UID, 9000000, 1, false);
        int archived = server.addEventRecording(UID, 2500000, 1, true);
        Answer a = new Answer();
        // Only the live recording starting inside 1000000 to 5000000 is listed. 9000000 lies
        // outside, and the one at 2500000 is archived.
        VS3Method.listEventRecordings(token, UID, 1000000, 5000000, a);
        EventRecording.RecordingData data = ((EventRecording.Recording) a.await().value).EventList.get(0);
        assertEquals(1, ((EventRecording.Recording) a.value).EventList.size());
        assertEquals(inside, data.ID);
        assertEquals(3, data.Eventtype);
        assertEquals(2000000, data.StartTime);
        a = new Answer();
        VS3Method.listEventArchivedRecordings(token, UID, 1000000, 5000000, a);
        assertEquals(archived, ((EventRecording.Recording) a.await().value).EventList.get(0).ID);
        a = new Answer();
        VS3Method.listEventRecordings(token, "ZZZZZZZZZZ0123456789", 1000000, 5000000, a);
        assertEquals(404, a.await().code);

        a = new Answer();
        // Live and archived recordings have separate delete calls, and the live one answers 404
        // for an archived id.
        VS3Method.deleteEventRecording(token, String.valueOf(archived), a);
        assertEquals(404, a.await().code);
        a = new Answer();
        VS3Method.deleteEventArchivedRecording(token, String.valueOf(archived), a);
        assertEquals(204, a.await().code);
        a = new Answer();
        VS3Method.deleteEventRecording(token, String.valueOf(inside), a);
        assertEquals(204, a.await().code);
        a = new Answer();
        VS3Method.listEventRecordings(token, UID, 1000000, 5000000, a);
        // With its only recording gone, the range comes back as a null list rather than an empty
        // one.
        assertNull(a.await().value);
    }

    @Test
    public void fullTimeRecordingsAndTags() throws Exception {
        server.addDevice(token, UID, "Garden", "pw");
        // One full-time range from 1000000 to 4000000, plus a live tag and an archived tag inside
        // it.
        server.addFullTimeRecording(UID, 1000000, 4000000);
        int tag = server.addFullTimeTag(UID, 2000000, 2060000, false);
        int archived = server.addFullTimeTag(UID, 3000000, 3060000, true);
        Answer a = new Answer();
        VS3Method.listFullTimeRecordings(token, UID, 0, 5000000, a);
        FullTimeRecording.FullTimeData data = ((FullTimeRecording.FullTime) a.await().value).FullTimeDataList.get(0);
        assertEquals(1000000, data.StartTime);
        assertEquals(4000000, data.EndTime);
        a = new Answer();
        VS3Method.listFullTimeTags(token, UID, 0, 5000000, a);
        assertEquals(tag, ((FullTimeRecording.FullTime) a.await().value).FullTimeDataList.get(0).ID);
        a = new Answer();
        VS3Method.listArchivedFullTimeTags(token, UID, 0, 5000000, a);
        assertEquals(archived, ((FullTimeRecording.FullTime) a.await().value).FullTimeDataList.get(0).ID);

        a = new Answer();
        // Same split as for event recordings: the archive delete rejects a live tag with 404.
        VS3Method.deleteArchivsFullTimeTags(token, String.valueOf(tag), a);
        assertEquals(404, a.await().code);
        a = new Answer();
        VS3Method.deleteArchivsFullTimeTags(token, String.valueOf(archived), a);
        assertEquals(204, a.await().code);
        a = new Answer();
        VS3Method.deleteFullTimeTags(token, String.valueOf(tag), a);
        assertEquals(204, a.await().code);
        a = new Answer();
        VS3Method.listFullTimeTags(token, UID, 0, 5000000, a);
        assertNull(a.await().value);
    }
}
