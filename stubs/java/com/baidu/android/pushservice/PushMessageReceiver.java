package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the push service SDK's receiver base class, which no registry serves. It does not
 * talk to any push service: whatever delivers the push (a test, or a tool sending a broadcast)
 * sends one broadcast per callback, with action {@link #ACTION} and these extras:
 * <ul>
 * <li>{@link #EXTRA_EVENT} (String): which callback runs: "bind", "unbind", "message",
 * "notification_arrived", "notification_clicked", "set_tags", "del_tags" or "list_tags";</li>
 * <li>{@link #EXTRA_ERROR_CODE} (int, 0 = success) and {@link #EXTRA_REQUEST_ID} (String): bind,
 * unbind and the tag callbacks;</li>
 * <li>{@link #EXTRA_APP_ID}, {@link #EXTRA_USER_ID}, {@link #EXTRA_CHANNEL_ID} (String): bind;</li>
 * <li>{@link #EXTRA_MESSAGE} (String): message;</li>
 * <li>{@link #EXTRA_TITLE}, {@link #EXTRA_DESCRIPTION} (String): the notification callbacks;</li>
 * <li>{@link #EXTRA_CUSTOM_CONTENT} (String, may be absent): message and the notification
 * callbacks;</li>
 * <li>{@link #EXTRA_SUCCESS_TAGS}, {@link #EXTRA_FAIL_TAGS} (String ArrayList): set_tags and
 * del_tags; {@link #EXTRA_TAGS} (String ArrayList): list_tags.</li>
 * </ul>
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.baidu.android.pushservice.PUSH_CALLBACK";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    public static final String EXTRA_TAGS = "tags";

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String description = intent.getStringExtra(EXTRA_DESCRIPTION);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if ("bind".equals(event)) {
            onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
                    intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
        } else if ("unbind".equals(event)) {
            onUnbind(context, errorCode, requestId);
        } else if ("message".equals(event)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), customContent);
        } else if ("notification_arrived".equals(event)) {
            onNotificationArrived(context, title, description, customContent);
        } else if ("notification_clicked".equals(event)) {
            onNotificationClicked(context, title, description, customContent);
        } else if ("set_tags".equals(event)) {
            onSetTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
                    intent.getStringArrayListExtra(EXTRA_FAIL_TAGS), requestId);
        } else if ("del_tags".equals(event)) {
            onDelTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
                    intent.getStringArrayListExtra(EXTRA_FAIL_TAGS), requestId);
        } else if ("list_tags".equals(event)) {
            onListTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_TAGS), requestId);
        }
    }
}
