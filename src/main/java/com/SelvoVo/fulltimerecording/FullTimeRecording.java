/*
 * Lists full-time recordings or tags and deletes tags, mirroring EventRecording. Each call sends
 * one request through HttpHelper and, when the body is non-empty, gives the listener the FullTime
 * built by parseFullTime with parseCode of the same body. Only an empty body or a transport error
 * reaches OnFail. The same FullTime shape serves recordings, tags and archived tags, so the URL
 * chosen by the caller decides what it holds.
 */
package com.SelvoVo.fulltimerecording;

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
 * Full-time recordings of a device and their tags, live and archived. Listener statuses are -1
 * for a transport failure, the HTTP status for an empty body (a delete answers 204 with no body),
 * and JSONParser.parseCode of the body otherwise.
 */
public class FullTimeRecording {

    /**
     * An answer with at least one entry gives a filled list; an empty list in the answer gives
     * null instead of an empty FullTime.
     */
    public static class FullTime {
        public ArrayList<FullTimeData> FullTimeDataList = new ArrayList<>();
    }

    /** ID names a tag for a delete; times are epoch milliseconds. */
    public static class FullTimeData {
        public int ID;
        public long StartTime;
        public long EndTime;
    }

    public interface OnFullTimesResp {
        public void OnFullTimes(FullTime fullTime, int code);
        public void OnFail(String msg, int code);
    }

    public interface OnFullTimeResp {
        public void OnFullTime(FullTime fullTime, int code);
        public void OnFail(String msg, int code);
    }

    private HttpHelper httpHelper = null;

    public FullTimeRecording() {
        httpHelper = new HttpHelper();
    }

    public void listFullTimes(String uri, String verb, final OnFullTimesResp listener) {
        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so resp is read once and shared by both parsers.
                String resp = response.body().string();
                if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnFullTimes(parseFullTime(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    public void deleteFullTime(String uri, String verb, final OnFullTimeResp listener) {
        httpHelper.doHttpDelete(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                // An empty 204 is not special-cased, so a tag delete answered with no body arrives
                // as OnFail("resp == 0", 204).
                if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    // The code comes from the body even when parseFullTime finds no result array
                    // and gives null.
                    listener.OnFullTime(parseFullTime(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /** Returns null when "code" is missing, "result" is empty or not an array, or on a JSON error. */
    private FullTime parseFullTime(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                // A "code" with no "result" array throws here and returns null through the catch.
                JSONArray result = json.getJSONArray("result");
                if (result.length() > 0) {
                    FullTime fullTime = new FullTime();
                    // Missing fields stay 0; {"id":3,"start_time":1000} gives ID 3, StartTime 1000
                    // and EndTime 0.
                    for (int i = 0; i < result.length(); i++) {
                        // One non-object entry throws and turns the whole list into null.
                        JSONObject item = result.getJSONObject(i);
                        FullTimeData data = new FullTimeData();
                        if (JSONParser.checkValue(item, "id")) {
                            data.ID = JSONParser.getInt(item, "id");
                        }
                        if (JSONParser.checkValue(item, "start_time")) {
                            data.StartTime = JSONParser.getLong(item, "start_time");
                        }
                        if (JSONParser.checkValue(item, "end_time")) {
                            data.EndTime = JSONParser.getLong(item, "end_time");
                        }
                        fullTime.FullTimeDataList.add(data);
                    }
                    return fullTime;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
