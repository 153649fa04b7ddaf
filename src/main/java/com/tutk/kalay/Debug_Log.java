/*
 * Passes debug messages to Android's Log.d under the caller's tag; it cannot be instantiated.
 */
package com.tutk.kalay;

import android.util.Log;

/**
 * Debug output of the app.
 */
public class Debug_Log {

    private Debug_Log() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
