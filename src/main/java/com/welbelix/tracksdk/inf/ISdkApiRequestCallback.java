/*
 * Receives one ApiManager report's result code, request type and message.
 */
package com.welbelix.tracksdk.inf;

import java.util.Map;

/**
 * 接口请求回调
 */
public interface ISdkApiRequestCallback {
    void onRequestCallback(int resultCode, int requestType, String resultMessage, Map<String, Object> keyValues);
}
