/*
 * Sends info and error messages to Android's Log under the caller's tag.
 */
package com.tutk.vsaas.cloud.utils;

import android.util.Log;

/**
 * Log output of the cloud screens.
 */
public class VsaasLogUtils {

    private VsaasLogUtils() {
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
