/*
 * Receives callbacks from the Baidu push service SDK and turns incoming event messages into system
 * notifications whose tap opens NewMultiViewActivity. A successful bind stores the user and
 * channel IDs in BaiduPush, then registers and checks the mapping list. A message is parsed for
 * uid, alert and event_type, then checked against the local device table. A uid with no matching
 * row is unmapped; otherwise the row's dev_type picks one of two notification builders. Both
 * builders look up the matching camera in NewMultiViewActivity.CameraList and change their output
 * when that camera is live; the dev_type 1 path also checks whether the app's task is on top, and
 * may send a "pushReceiver" broadcast instead of or beside the notification.
 */
package com.melvirex.baidu;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.tutk.IOTC.R;
import com.tutk.kalay.DatabaseManager;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.NewMultiViewActivity;
import com.tutk.kalay.camera.MyCamera;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();

    /**
     * Static and shared by all receiver instances; each call to the five-argument showNotification
     * overwrites it from the "tone_shpreference" preferences before it picks the sound and fills
     * the broadcast.
     */
    static String soundName = "";
    String cachedUid = "";
    String cachedAlert = "";
    String cachedEventType = "";

    /**
     * Only errorCode 0 counts as success. The IDs go into BaiduPush's static fields before
     * register and check_mapping_list are called. On any other code nothing is stored or
     * registered.
     */
    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
        Log.d(TAG, "onBind: errorCode=" + errorCode + "; appid=" + appId + "; userId=" + userId + "; channelId=" + channelId + "; requestId=" + requestId);

        if (errorCode == 0) {
            BaiduPush.BAIDU_USERID = userId;
            BaiduPush.BAIDU_CHANNELID = channelId;
            BaiduPush.register(context);
            InitCamActivity.check_mapping_list(context);
        }
    }

    /**
     * Only logs; unbinding changes no stored IDs here.
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        Log.d(TAG, "onUnbind: errorCode=" + errorCode + "; requestId = " + requestId);

    }

    /**
     * Opens and closes its own readable database on every call. The uid is compared
     * case-insensitively with column 2 of the projection, dev_uid. The order clause "_id LIMIT 4"
     * means only the four rows with the lowest _id are scanned, so a uid stored in a fifth row
     * reports false. An empty table also gives false.
     */
    public boolean isUIDExist(Context context, String uid) {
        boolean isUidExist = false;
        DatabaseManager manager = new DatabaseManager(context);
        // Open database
        SQLiteDatabase db = manager.getReadableDatabase();

        // Query data
        Cursor c = db.query("device",
                new String[]{"_id", "dev_nickname", "dev_uid", "dev_name", "dev_pwd", "view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard"},
                /* Which columns to return */
                null,   /* Columns for the WHERE clause */
                null,   /* The values for the WHERE clause */
                null,   /* don't group the rows */
                null,   /* don't filter by row groups */
                "_id LIMIT 4"
        );
        while (c.moveToNext()) {
            if (uid.equalsIgnoreCase(c.getString(2))) {
                isUidExist = true;
                break;
            }
        }

        c.close();
        db.close();
        return isUidExist;

    }

    /**
     * Uses the same four-row scan as isUIDExist, but reads column 12 of this projection, dev_type,
     * from the first row whose dev_uid matches case-insensitively. When no row matches it returns
     * 0, which onMessage treats like any non-1 type and sends down the camera path. For example, a
     * matching row with dev_type 1 returns 1.
     */
    public int getDevType(Context context, String uid) {
        int type = 0;
        DatabaseManager manager = new DatabaseManager(context);
        // Open database
        SQLiteDatabase db = manager.getReadableDatabase();

        // Query data
        Cursor c = db.query("device",
                new String[]{"_id",
                        "dev_nickname",
                        "dev_uid",
                        "dev_name",
                        "dev_pwd",
                        "view_acc",
                        "view_pwd",
                        "event_notification",
                        "camera_channel", "snapshot", "ask_format_sdcard", "audioformat", "dev_type", "debug_mode", "notification_mode"},
                /* Which columns to return */
                null,   /* Columns for the WHERE clause */
                null,   /* The values for the WHERE clause */
                null,   /* don't group the rows */
                null,   /* don't filter by row groups */
                "_id LIMIT 4"
        );
        while (c.moveToNext()) {
            if (uid.equalsIgnoreCase(c.getString(2))) {
                type = c.getInt(12);
                break;
            }
        }

        c.close();
        db.close();
        return type;

    }

    /**
     * The payload comes from one of two places. When customContentString is null it is the
     * "custom_content" object inside message; otherwise customContentString itself is parsed.
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Log.d(TAG, "onMessage: message=\"" + message + "\"; customContentString=" + customContentString);

        // uid, alert, event_type and event_time must all be present. getString throws
        // JSONException for a missing key, and the catch below only logs it, so no notification is
        // shown.
        try {
            JSONObject json = null;
            String uid = "";
            String alert = "";
            String event_type = "";
            if (customContentString == null) {
                json = new JSONObject(message).getJSONObject("custom_content");
                uid = json.getString("uid");
                alert = json.getString("alert");
                event_type = json.getString("event_type");
                // event_time is read only so that a message without it fails. Its value is
                // discarded.
                json.getString("event_time");


            } else {
                json = new JSONObject(customContentString);
                uid = json.getString("uid");
                alert = json.getString("alert");
                event_type = json.getString("event_type");
                json.getString("event_time");

            }
            // The uid must match one of the device rows that isUIDExist scans. If it doesn't,
            // BaiduPush.unmapping is called with it and nothing is shown to the user.
            boolean uidExists = isUIDExist(context, uid);
            Debug_Log.d(TAG, "isExitsUID = " + uidExists);
            if (!uidExists) {
                BaiduPush.unmapping(context, uid);
            } else {
                // dev_type 1 takes the static path, which uses the tone preference and foreground
                // checks. Every other value, including the 0 returned for no match, takes
                // showCameraNotification.
                if (getDevType(context, uid) == 1) {
                    showNotification(context, uid, alert, event_type, null);
                } else {
                    showCameraNotification(context, uid, alert, event_type, null);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Debug_Log.d(TAG, "---" + e.getMessage());
        }

    }

    /**
     * Forwards the custom content when present, else the description, to the one-argument
     * showNotification. That method needs a JSON string, so a plain-text description ends in a
     * caught JSONException and shows nothing.
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        Log.d(TAG, "onNotificationArrived: title=\"" + title + "\"; description=\"" + description + "\"; customContent=" + customContentString);

        if (customContentString == null) {
            showNotification(context, description);
        } else {
            showNotification(context, customContentString);
        }
    }

    /**
     * Only logs; taps are handled by the content intents the notification builders attach.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        Log.d(TAG, "onNotificationClicked: title=\"" + title + "\"; description=\"" + description + "\"; customContent=" + customContentString);
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        Log.d(TAG, "onSetTags: errorCode=" + errorCode + "; successTags=" + successTags + "; failTags=" + failTags + "; requestId=" + requestId);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
        Log.d(TAG, "onDelTags: errorCode=" + errorCode + "; successTags=" + successTags + "; failTags=" + failTags + "; requestId=" + requestId);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        Log.d(TAG, "onListTags: errorCode=" + errorCode + "; tags=" + tags);
    }

    /**
     * Does nothing for an empty string or when "uid" is missing or JSON null. alert and event_type
     * are also required, or the JSONException is caught and printed. Posts with notification ID 0,
     * so each call replaces the previous one from this method. It does not touch the ID 1
     * notifications posted by the other two builders.
     */
    public static void showNotification(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject json = new JSONObject(message);
                if (!json.isNull("uid")) {
                    String uid = json.getString("uid");
                    String alert = json.getString("alert");
                    String event_type = json.getString("event_type");
                    String msg = null;
                    if (null != null) {
                        msg = null + " Warning:" + alert + "!";
                    } else {
                        // The uid is upper-cased only for display and the extras. For example, uid
                        // "abc123" with alert "Motion" gives "Warning:Motion(ABC123)" and dev_uid
                        // "ABC123".
                        uid = uid.toUpperCase();
                        msg = "Warning:" + alert + "(" + uid + ")";
                    }
                    Log.d(TAG, "showNotification: msg=\"" + msg + "\"");

                    Intent intent = new Intent(context, NewMultiViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", null);
                    bundle.putString("dev_uid", uid);
                    bundle.putString("event_type", event_type);
                    bundle.putString("action", "notification");
                    intent.putExtras(bundle);
                    // With SINGLE_TOP, an already-top NewMultiViewActivity receives the intent
                    // through onNewIntent instead of a new instance being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras. An older notification that is still shown therefore
                    // opens with the newest uid and event_type.
                    PendingIntent pi = PendingIntent.getActivity(context, 0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.
                            setContentIntent(pi).
                            setSmallIcon(com.tutk.kalay.R.drawable.ic_launcher_s).
                            setLargeIcon(BitmapFactory.decodeResource(
                                    context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l))
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setTicker(msg)
                            .setContentTitle(context.getText(R.string.app_name))
                            .setContentText(msg);
                    // getNotification is used below JELLY_BEAN because build() only exists from
                    // API 16.
                    Notification notification = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? builder.getNotification() : builder.build();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(0, notification);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the dev_type 1 notification. Whether it is posted, and whether a broadcast is sent,
     * depends on the foreground state and the live state of the camera.
     */
    public static void showNotification(Context context,
                                        String uid, String alert, String event_type, Bitmap bmp) {

        SharedPreferences sp = context.getSharedPreferences("tone_shpreference", Context.MODE_PRIVATE);
        // Defaults to the empty string, which later falls through to the dingling sound.
        soundName = sp.getString("sound", "");
        Debug_Log.d(TAG, " sound = " + soundName);
        try {
            Debug_Log.d(TAG, "baidu push");
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", uid);
            bundle.putString("event_type", event_type);
            Intent firstIntent = new Intent(context, NewMultiViewActivity.class);
            firstIntent.putExtras(bundle);
            firstIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 0,
                    firstIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);
            // From LOLLIPOP on, a white small icon and an accent color are used; earlier releases
            // get the launcher small icon. The large icon is the same in both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(-14011064);
                builder.setSmallIcon(com.tutk.kalay.R.drawable.ic_push_white_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            } else {
                builder.setSmallIcon(com.tutk.kalay.R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            }

            builder.setContentIntent(pi)
                    .setTicker(alert)
                    .setAutoCancel(true)
                    .setContentTitle(context.getText(R.string.app_name))
                    .setContentText(alert)
                    .setFullScreenIntent(null, true);
            Notification notification = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? builder.getNotification() : builder.build();
            // Event type "2000" gets a bundled raw sound picked by the stored name, compared
            // without case. Every other type gets the system defaults. For example, "RING02.MP3"
            // selects ring02, while an empty or unknown name selects dingling. event_type must not
            // be null here, or the NullPointerException is caught below and nothing is posted.
            if (!event_type.equals("2000")) {
                notification.defaults = Notification.DEFAULT_ALL;
            } else {
                if (soundName.equalsIgnoreCase("dingling.mp3")) {
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + com.tutk.kalay.R.raw.dingling);
                } else if (soundName.equalsIgnoreCase("ring01.mp3")) {
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + com.tutk.kalay.R.raw.ring01);
                } else if (soundName.equalsIgnoreCase("ring02.mp3")) {
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + com.tutk.kalay.R.raw.ring02);
                } else if (soundName.equalsIgnoreCase("ring03.wav")) {
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + com.tutk.kalay.R.raw.ring03);
                } else {
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + com.tutk.kalay.R.raw.dingling);
                }

            }


            // Only the first camera whose mUID matches case-insensitively is checked. The loop
            // stops at that match whether or not the camera is live.
            Boolean isInlive = false;
            for (MyCamera camera : NewMultiViewActivity.CameraList) {
                Debug_Log.d(TAG, "uid = " + camera.mUID + " camera.bIsInLive = " + camera.bIsInLive);
                if (camera.mUID.equalsIgnoreCase(uid)) {
                    if (camera.bIsInLive) {
                        isInlive = true;
                    }
                    break;
                }
            }
            Boolean mIsForeground = isAppForeground(context);
            Debug_Log.d(TAG, "mIsForeground = " + mIsForeground);
            // The rules are: foreground with type "2000" posts nothing; otherwise the notification
            // is posted with ID 1 unless the camera is live. For example, a backgrounded app with
            // type "1" and a non-live camera posts it. A foreground app with "2000" and a non-live
            // camera posts nothing but still broadcasts below.
            if (mIsForeground && event_type.equals("2000")) {
                Debug_Log.d(TAG, "mIsForeground = " + mIsForeground + " et =" + "2000");
            } else {
                if (!isInlive) {
                    notificationManager.notify(1, notification);
                } else {
                    Debug_Log.d(TAG, "isInlive = " + isInlive);
                }
            }
            // While the app is on top and the camera is not live, the event also goes out as a
            // "pushReceiver" broadcast. It reuses the bundle that already holds dev_uid and
            // event_type, adding the push_* keys and the chosen sound name.
            if (mIsForeground && !isInlive) {
                Intent intent = new Intent("pushReceiver");
                bundle.putString("push_dev_uid", uid);
                bundle.putString("push_dev_alert", alert);
                bundle.putString("push_event_type", event_type);
                bundle.putString("push_sound", soundName);
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the notification for every device type other than 1. Unlike the static path, it
     * always posts with ID 1, whatever the foreground state, so it replaces any ID 1 notification
     * still shown. When the matching camera is live, the defaults shrink to lights only instead of
     * sound and vibration.
     */
    private void showCameraNotification(Context context,
                                        String uid, String alert, String event_type, Bitmap bmp) {

        try {
            Debug_Log.d(TAG, "baidu push");
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", uid);
            bundle.putString("event_type", event_type);
            Intent firstIntent = new Intent(context, NewMultiViewActivity.class);
            firstIntent.putExtras(bundle);
            firstIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 0,
                    firstIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(-14011064);
                builder.setSmallIcon(com.tutk.kalay.R.drawable.ic_push_white_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            } else {
                builder.setSmallIcon(com.tutk.kalay.R.drawable.ic_launcher_s)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), com.tutk.kalay.R.drawable.ic_launcher_l));
            }

            builder.setContentIntent(pi)
                    .setTicker(alert)
                    .setAutoCancel(true)
                    .setContentTitle(context.getText(R.string.app_name))
                    .setContentText(alert)
                    .setFullScreenIntent(null, true);
            Notification notification = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? builder.getNotification() : builder.build();
            notification.defaults = Notification.DEFAULT_ALL;

            for (MyCamera camera : NewMultiViewActivity.CameraList) {
                Debug_Log.d(TAG, "uid = " + camera.mUID + " camera.bIsInLive = " + camera.bIsInLive);
                if (camera.mUID.equalsIgnoreCase(uid)) {
                    if (camera.bIsInLive) {
                        // Only blink the lights while the camera is being watched live
                        notification.defaults = Notification.DEFAULT_LIGHTS;
                    }
                    break;
                }
            }
            // The foreground result is only logged and does not change what is posted.
            Boolean mIsForeground = isAppForeground(context);
            Debug_Log.d(TAG, "mIsForeground = " + mIsForeground);
            notificationManager.notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isAppForeground(Context context) {
        boolean isForeground = false;
        // A null context gives false without querying the ActivityManager.
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top activity of the first running task is checked. The app counts as
            // foreground only when that activity belongs to this package; with no running task it
            // does not.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            String currentPackageName = tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
                isForeground = true;
            }
        }
        return isForeground;
    }


}
