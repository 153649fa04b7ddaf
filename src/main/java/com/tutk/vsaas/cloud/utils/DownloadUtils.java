/*
 * Downloads one recording in two HTTP steps. The first response is JSON whose code must be 1 and
 * whose m3u8_URL field, URL-decoded, gives the file address. The second request fetches that
 * address and streams the body to the file. The listener must be set before downloadVideo, since
 * every outcome calls it: onFail on a bad code, an HTTP error or any exception, otherwise
 * onSuccess after the media scanner is told.
 */
package com.tutk.vsaas.cloud.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a cloud recording: asks the playback-URL service for the file's address, saves the
 * file in the public Movies folder as "uid_time.mp4" and reports the result on the calling thread.
 * Blocking, so call it off the UI thread.
 */
public class DownloadUtils {

    private static final String TAG = DownloadUtils.class.getSimpleName();

    private Context context;
    private OnDownloadVideoListener listener;

    public DownloadUtils(Context context) {
        this.context = context;
    }

    public void setOnDownloadVideoListener(OnDownloadVideoListener listener) {
        this.listener = listener;
    }

    /**
     * url is the playback-URL service request for this recording; channel is not part of it.
     */
    public void downloadVideo(String url, String uid, long eventTime, int channel) {
        OkHttpClient client = new OkHttpClient();
        // The name depends only on the UID and event time, so downloading the same recording again
        // overwrites the earlier file.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), uid + "_" + eventTime + ".mp4");
        try {
            String fileUrl;
            // try-with-resources closes each response on every path, including the early returns.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                // A missing code or m3u8_URL key throws a JSONException, which the outer catch
                // turns into onFail.
                if (json.getInt("code") != 1) {
                    VsaasLogUtils.logI(TAG, "downloadVideo: no file, " + json);
                    listener.onFail();
                    return;
                }
                fileUrl = URLDecoder.decode(json.getString("m3u8_URL"), "UTF-8");
            }
            try (Response response = client.newCall(new Request.Builder().url(fileUrl).build()).execute()) {
                if (!response.isSuccessful()) {
                    VsaasLogUtils.logI(TAG, "downloadVideo: HTTP " + response.code() + " for " + fileUrl);
                    listener.onFail();
                    return;
                }
                // Creates the Movies folder if it is absent; if it cannot be made, opening the
                // file throws and the catch reports failure.
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the body.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            VsaasLogUtils.logE(TAG, "downloadVideo: " + e);
            // Removes any partly written file, so a failed download leaves no file behind.
            file.delete();
            listener.onFail();
            return;
        }
        // Lets the gallery see the new video.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        listener.onSuccess();
    }

    public interface OnDownloadVideoListener {
        void onSuccess();

        void onFail();
    }
}
