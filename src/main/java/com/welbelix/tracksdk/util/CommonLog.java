/*
 * Writes SDK logs under one tag. Info and debug lines appear only while ComConstant.LOG_LEVEL is
 * above 0, which SdkInitHelper.init sets from InitParams; errors are always written.
 */
package com.welbelix.tracksdk.util;

import android.util.Log;

import com.welbelix.tracksdk.constant.ComConstant;

public class CommonLog {
    private static final String TAG = "MkTrackSdk";

    public static void i(String message) {
        if (ComConstant.LOG_LEVEL > 0)
            Log.i(TAG, message);
    }

    public static void d(String message) {
        if (ComConstant.LOG_LEVEL > 0)
            Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
