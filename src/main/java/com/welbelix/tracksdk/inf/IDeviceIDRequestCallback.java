/*
 * Reports one device-ID lookup: a success flag, a message and the ID.
 */
package com.welbelix.tracksdk.inf;

/**
 * 设备标识获取回调
 */
public interface IDeviceIDRequestCallback {
    void onRequestCallback(boolean isSuccess, String msg, String id);
}
