/*
 * Fetches playback domain settings with a GET through an HttpHelper and reports the first parsed
 * entry to an OnPlaybackResp listener. A transport failure reports the exception message with
 * status -1, and an empty body reports the HTTP status. Any other body is parsed by
 * parsePlaybackInfo and passed along with the code JSONParser reads from the JSON.
 */
package com.SelvoVo.playback;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有关回放的操作
 */

public class Playback {
    /**
     * codeStatus is -1 for a transport failure, the HTTP status for an empty body, and
     * JSONParser.parseCode of the body on success.
     */
    public interface OnPlaybackResp {
        public void OnSuccess(PlaybackInfo info, int codeStatus);
        public void OnFail(String msg, int codeStatus);
    }

    private HttpHelper httpHelper = null;

    public Playback() {
        httpHelper = new HttpHelper();
    }

    /**
     * 检索播放域
     */
    public void queryPlaybackDomain(String uri, String verb, final OnPlaybackResp listener) {
        httpHelper.doHttpGet(uri, verb, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes it, so resp is the one copy used for both the empty
                // check and the parse.
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    // info is null when parsing fails or the result array is empty, so OnSuccess
                    // can receive null.
                    listener.OnSuccess(parsePlaybackInfo(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Every entry of the result array is built, but only the first is returned; for example a
     * result of two objects yields the one at index 0. Returns null when the code check fails,
     * when result is empty, or when a JSONException is thrown, such as for a missing result key.
     */
    private PlaybackInfo parsePlaybackInfo(String resp) {
        JSONObject json = null;
        try {
            json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONArray result = json.getJSONArray("result");
                if (result.length() > 0) {
                    PlaybackInfo[] infos = new PlaybackInfo[result.length()];
                    for (int i = 0; i < infos.length; i++) {
                        JSONObject playback = result.getJSONObject(i);
                        PlaybackInfo playbackInfo = new PlaybackInfo();
                        // A key that fails the check leaves its field at the Java default, 0 or
                        // null.
                        if (JSONParser.checkValue(playback, "vendor")) {
                            playbackInfo.vendorID = JSONParser.getInt(playback, "vendor");
                        }
                        if (JSONParser.checkValue(playback, "playback_domain")) {
                            playbackInfo.playback_domain = JSONParser.getValue(playback, "playback_domain");
                        }
                        if (JSONParser.checkValue(playback, "frontend_domain")) {
                            playbackInfo.frontend_domain = JSONParser.getValue(playback, "frontend_domain");
                        }
                        infos[i] = playbackInfo;
                    }
                    return infos[0];
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
