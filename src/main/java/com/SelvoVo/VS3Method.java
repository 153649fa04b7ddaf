/*
 * Entry point of the SDK. Each static call builds the endpoint URL from BASE_URL and hands it,
 * with the token and the listener, to a fresh Account, Device, Playback, EventRecording or
 * FullTimeRecording object, which sends the request and parses the answer. Live and archived
 * recordings share one listing method and differ only in the path segment chosen here. BASE_URL is
 * read at each call, so changing it affects later calls only. The two JSON helpers build the
 * extraArgs text that updateDevice and addDevice take.
 */
package com.SelvoVo;

import com.SelvoVo.account.Account;
import com.SelvoVo.device.Device;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.SelvoVo.playback.Playback;
import com.SelvoVo.util.AddDeviceResult;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The cloud SDK's calls. Each takes the user's token first and answers on an OkHttp thread through
 * its listener. Times are epoch milliseconds.
 */
public class VS3Method {

    /**
     * The cloud API's base address: the system property "vsaas.api", else the gateway. Runs and
     * tests point it at this machine's stand-in (stubs/java/stub/cloud/CloudServer).
     */
    public static String BASE_URL = System.getProperty("vsaas.api", "https://stg-gateway.example");

    public interface OnHttpResp {
        public void OnResponse(String resp);
        public void OnFail(String msg);
    }

    public static void getAccounts(String token, Account.OnAccountsResp listener) {
        new Account().getAccounts(BASE_URL + "/account/accounts/", token, listener);
    }

    public static void listDevices(String token, Device.OnDevicesResp listener) {
        new Device().listDevices(BASE_URL + "/device/devices/", token, listener);
    }

    /** extraArgs: a JSON object of the fields to change (nickname, password). */
    public static void updateDevice(String token, String uid, String extraArgs, Device.OnDeviceResp listener) {
        // Every device path keeps its trailing slash; for uid "A1" the PUT goes to
        // BASE_URL/device/devices/A1/.
        new Device().updateDevice(BASE_URL + "/device/devices/" + uid + "/", token, extraArgs, listener);
    }

    /** Success is OnDev with 204 and no device. */
    public static void deleteDevice(String token, String uid, Device.OnDeviceResp listener) {
        new Device().deleteDevice(BASE_URL + "/device/devices/" + uid + "/", token, listener);
    }

    /** extraArgs: a JSON object with nickname, channel, username and password. */
    public static void addDevice(String token, String uid, String extraArgs, int type, AddDeviceResult result) {
        // Unlike the other device calls, uid travels in the POST form and not in the URL, and the
        // outcome comes back through AddDeviceResult instead of an OnDeviceResp.
        new Device().addDevice(BASE_URL + "/device/devices/", token, uid, extraArgs, type, result);
    }

    /** The device's plan (category and start time); a device without a plan gets a null contract. */
    public static void getDeviceContract(String token, String uid, Device.OnContractResp listener) {
        new Device().getContract(BASE_URL + "/device/devices/" + uid + "/contract/", token, listener);
    }

    public static void queryPlaybackDomain(String token, Playback.OnPlaybackResp listener) {
        // No uid or time range is sent; the domains answer depends only on the token.
        new Playback().queryPlaybackDomain(BASE_URL + "/playback/domains/", token, listener);
    }

    public static void listEventRecordings(String token, String uid, long start, long end, EventRecording.OnRecordingsResp listener) {
        // Both event listings parse into the same Recording shape; only the path segment "events"
        // or "events_archived" picks live or archived.
        new EventRecording().listRecordings(listUrl("events", uid, start, end), token, listener);
    }

    public static void listEventArchivedRecordings(String token, String uid, long start, long end, EventRecording.OnRecordingsResp listener) {
        new EventRecording().listRecordings(listUrl("events_archived", uid, start, end), token, listener);
    }

    public static void deleteEventRecording(String token, String id, EventRecording.OnRecordingResp listener) {
        // The id goes in the path, so id "42" gives .../recording/events/42/; no uid is needed.
        new EventRecording().deleteRecording(BASE_URL + "/recording/events/" + id + "/", token, listener);
    }

    public static void deleteEventArchivedRecording(String token, String id, EventRecording.OnRecordingResp listener) {
        new EventRecording().deleteRecording(BASE_URL + "/recording/events_archived/" + id + "/", token, listener);
    }

    public static void listFullTimeRecordings(String token, String uid, long start, long end, FullTimeRecording.OnFullTimesResp listener) {
        // The fulltimes path lists recordings, while fulltime_tags and fulltime_tags_archived list
        // tags. All three parse into FullTime, so the caller must keep track of which kind it
        // asked for.
        new FullTimeRecording().listFullTimes(listUrl("fulltimes", uid, start, end), token, listener);
    }

    public static void listFullTimeTags(String token, String uid, long start, long end, FullTimeRecording.OnFullTimesResp listener) {
        new FullTimeRecording().listFullTimes(listUrl("fulltime_tags", uid, start, end), token, listener);
    }

    public static void listArchivedFullTimeTags(String token, String uid, long start, long end, FullTimeRecording.OnFullTimesResp listener) {
        new FullTimeRecording().listFullTimes(listUrl("fulltime_tags_archived", uid, start, end), token, listener);
    }

    public static void deleteFullTimeTags(String token, String id, FullTimeRecording.OnFullTimeResp listener) {
        // As with the event deletes, an empty 204 answer arrives at the listener's OnFail with
        // code 204, not at OnFullTime.
        new FullTimeRecording().deleteFullTime(BASE_URL + "/recording/fulltime_tags/" + id + "/", token, listener);
    }

    public static void deleteArchivsFullTimeTags(String token, String id, FullTimeRecording.OnFullTimeResp listener) {
        new FullTimeRecording().deleteFullTime(BASE_URL + "/recording/fulltime_tags_archived/" + id + "/", token, listener);
    }

    /** {"key":"value"} as text. */
    public static String stringToJson(String key, String value) {
        // A one-entry map yields a single field such as {"nickname":"Hall"}, and JSONObject
        // escapes any quotes in the value.
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return stringsToJson(map);
    }

    /** The map as the text of one JSON object. */
    public static String stringsToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    private static String listUrl(String kind, String uid, long start, long end) {
        // Times are appended as plain longs and uid as given; uid "A1", start 1000 and end 2000
        // give BASE_URL/recording/events/?uid=A1&start_time=1000&end_time=2000.
        return BASE_URL + "/recording/" + kind + "/?uid=" + uid + "&start_time=" + start + "&end_time=" + end;
    }
}
