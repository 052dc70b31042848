/*
 * Told when start-up ends: success after the IMEI step, or failure with a code.
 */
package com.welbelix.tracksdk.inf;

/**
 * 初始化回调
 */
public interface SdkInitListener {
    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
