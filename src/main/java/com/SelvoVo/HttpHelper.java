/*
 * Turns each of the four verbs into one OkHttp request through send, which always asks for JSON
 * and adds a Bearer header only for a non-empty token. The call is then queued on the shared
 * static client. Callers never block; the answer reaches their Callback later.
 */
package com.SelvoVo;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous requests to the cloud API. verb carries the user's token: a non-empty one is sent
 * as "Authorization: Bearer token"; with no token the request goes out without it. The callback
 * runs on one of OkHttp's threads.
 */
public class HttpHelper {

    /** The one client of all calls; a run may replace it (its resolver, its timeouts). */
    public static OkHttpClient client = new OkHttpClient();

    public void doHttpGet(String uri, String verb, Callback callback) {
        send(uri, verb, "GET", null, callback);
    }

    public void doHttpPost(String uri, String verb, FormBody.Builder builder, Callback callback) {
        // POST and PUT always send the built form, even an empty one, because OkHttp rejects those
        // methods without a body, while GET must go without one.
        send(uri, verb, "POST", builder.build(), callback);
    }

    public void doHttpPut(String uri, String verb, FormBody.Builder builder, Callback callback) {
        send(uri, verb, "PUT", builder.build(), callback);
    }

    public void doHttpDelete(String uri, String verb, Callback callback) {
        send(uri, verb, "DELETE", null, callback);
    }

    private void send(String uri, String verb, String method, RequestBody body, Callback callback) {
        Request.Builder builder = new Request.Builder().url(uri).method(method, body)
                .addHeader("Accept", "application/json");
        if (verb != null && verb.length() > 0) {
            builder.addHeader("Authorization", "Bearer " + verb);
        }
        // The static client is read when the call is made, so replacing it affects later requests
        // only.
        client.newCall(builder.build()).enqueue(callback);
    }
}
