/*
 * Lists and deletes event recordings. Both calls send one request through HttpHelper and, for a
 * non-empty body, give the listener the Recording built by parseRecording together with parseCode
 * of the same body. Only an empty body or a transport error goes to OnFail. The list and delete
 * listeners differ only in name and receive the same Recording shape.
 */
package com.SelvoVo.eventrecording;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event recordings of a device, live and archived. Listener statuses are -1 for a transport
 * failure, the HTTP status for an empty body (a delete answers 204 with no body), and
 * JSONParser.parseCode of the body otherwise.
 */
public class EventRecording {

    /**
     * An answer with entries always gives a non-empty EventList; an empty list in the answer gives
     * null, never an empty Recording.
     */
    public static class Recording {
        public ArrayList<RecordingData> EventList = new ArrayList<>();
    }

    /** ID names the recording for a delete; StartTime is epoch milliseconds. */
    public static class RecordingData {
        public int ID;
        public int Eventtype;
        public long StartTime;
    }

    public interface OnRecordingsResp {
        public void OnRecordings(Recording recording, int code);
        public void OnFail(String msg, int code);
    }

    public interface OnRecordingResp {
        public void OnRecording(Recording recording, int code);
        public void OnFail(String msg, int code);
    }

    private HttpHelper httpHelper = null;

    public EventRecording() {
        httpHelper = new HttpHelper();
    }

    public void listRecordings(String uri, String verb, final OnRecordingsResp listener) {
        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so resp is read once and reused by both parsers.
                String resp = response.body().string();
                if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnRecordings(parseRecording(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    public void deleteRecording(String uri, String verb, final OnRecordingResp listener) {
        httpHelper.doHttpDelete(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp.length() == 0) {
                    // Unlike Device's deletes, an empty 204 is not special-cased here: it reaches
                    // OnFail with code 204.
                    listener.OnFail("resp == 0", response.code());
                } else {
                    // A body with no "result" array gives a null recording, yet the code still
                    // comes from that body, so the code rather than the null decides the outcome.
                    listener.OnRecording(parseRecording(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /** Returns null when "code" is missing, "result" is empty or not an array, or on a JSON error. */
    private Recording parseRecording(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONArray result = json.getJSONArray("result");
                if (result.length() > 0) {
                    Recording recording = new Recording();
                    // Entries missing id, event_type or start_time keep 0 in that field; {"id":7}
                    // gives ID 7, Eventtype 0 and StartTime 0.
                    for (int i = 0; i < result.length(); i++) {
                        // A non-object entry throws and discards the whole list through the catch.
                        JSONObject event = result.getJSONObject(i);
                        RecordingData data = new RecordingData();
                        if (JSONParser.checkValue(event, "id")) {
                            data.ID = JSONParser.getInt(event, "id");
                        }
                        if (JSONParser.checkValue(event, "event_type")) {
                            data.Eventtype = JSONParser.getInt(event, "event_type");
                        }
                        if (JSONParser.checkValue(event, "start_time")) {
                            // getLong keeps millisecond times, which are far beyond the int range.
                            data.StartTime = JSONParser.getLong(event, "start_time");
                        }
                        recording.EventList.add(data);
                    }
                    return recording;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
