/*
 * Sends this install's push ids to the mapping server. register, mapping and unmapping all go
 * through post, which builds the form and queues it on the class's own client. post reads the id
 * fields at call time, so values set later apply only to later requests.
 */
package com.melvirex.baidu;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the ids the push service gave this install and tells the app's push-mapping server where
 * to send each camera's events. Requests are form POSTs with user_id, channel_id and, for the
 * mapping calls, uid; they run off the calling thread and their answers are only logged.
 */
public class BaiduPush {

    private static final String TAG = BaiduPush.class.getSimpleName();

    /** Base address of the push-mapping server: system property "push.server". */
    public static String PUSH_SERVER = System.getProperty("push.server", "http://localhost:8088");

    /**
     * Set from outside this class; until then the forms carry empty user_id and channel_id fields.
     */
    public static String BAIDU_USERID = "";
    public static String BAIDU_CHANNELID = "";

    private static final OkHttpClient client = new OkHttpClient();

    public static void register(Context context) {
        // No uid is passed, so the form carries only user_id and channel_id.
        post("/register", null);
    }

    public static void mapping(Context context, String uid) {
        post("/mapping", uid);
    }

    public static void unmapping(Context context, String uid) {
        post("/unmapping", uid);
    }

    private static void post(final String path, String uid) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("user_id", BAIDU_USERID)
                .add("channel_id", BAIDU_CHANNELID);
        if (uid != null) {
            builder.add("uid", uid);
        }
        Request request = new Request.Builder().url(PUSH_SERVER + path).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are logged with their path, as in "/mapping failed: ...".
                Log.d(TAG, path + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, path + ": " + response.code() + " " + response.body().string());
                // Closing releases the connection once the body has been read for the log line.
                response.close();
            }
        });
    }
}
