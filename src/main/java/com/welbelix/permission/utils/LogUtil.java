/*
 * Wraps android.util.Log so every debug and error message is written under the one fixed tag
 * MkPermission.
 */
package com.welbelix.permission.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MkPermission";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
