/*
 * Sends the SDK's reports to the tracking server as signed form posts. Each callSdkSubmit method
 * builds a key-sorted parameter map, the base fields plus any role or order fields. request then
 * posts it on a new thread to REQUEST_URL followed by the method name. post signs the values with
 * the stored apiKey, and a JSON reply with code 0 counts as success. If the post throws,
 * onNetworkError either reports an error at once or shows a dialog whose OK button repeats the
 * same request; every outcome reaches the caller through onCallback on the main thread.
 */
package com.welbelix.tracksdk.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.welbelix.tracksdk.constant.ComConstant;
import com.welbelix.tracksdk.constant.ComStateCode;
import com.welbelix.tracksdk.entity.GameRoleInfo;
import com.welbelix.tracksdk.entity.InitParams;
import com.welbelix.tracksdk.entity.OrderInfo;
import com.welbelix.tracksdk.entity.UserInfo;
import com.welbelix.tracksdk.helper.ComLocalSaveHelper;
import com.welbelix.tracksdk.helper.SdkImeiHelper;
import com.welbelix.tracksdk.inf.ISdkApiRequestCallback;
import com.welbelix.tracksdk.util.CommonLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 上报接口
 */
public class ApiManager {
    private static ApiManager instance;

    public static ApiManager getInstance() {
        if (instance == null)
            instance = new ApiManager();
        return instance;
    }

    public void callSdkSubmitInstall(Activity context, ISdkApiRequestCallback callback) {
        request(context, ComConstant.REQUEST_INSTALL, getBaseParams(), callback);
    }

    public void callSdkSubmitInit(Activity context, ISdkApiRequestCallback callback) {
        request(context, ComConstant.REQUEST_INIT, getBaseParams(), callback);
    }

    public void callSdkSubmitLogin(Activity context, UserInfo userInfo, ISdkApiRequestCallback callback) {
        request(context, ComConstant.REQUEST_LOGIN, getBaseParams(), callback);
    }

    public void callSdkSubmitRecharge(Activity context, OrderInfo orderInfo, GameRoleInfo roleInfo,
                                      ISdkApiRequestCallback callback) {
        // getRoleParams returns a TreeMap, so the fields added here still fall into key order for
        // signing and for the body.
        Map<String, String> params = getRoleParams(roleInfo);
        params.put("orderId", orderInfo.orderId);
        params.put("amount", String.valueOf(orderInfo.amount));
        request(context, ComConstant.REQUEST_RECHARGE, params, callback);
    }

    public void callSdkSubmitRoleInfo(Activity context, GameRoleInfo roleInfo, ISdkApiRequestCallback callback) {
        Map<String, String> params = getRoleParams(roleInfo);
        params.put("type", roleInfo.type);
        request(context, ComConstant.REQUEST_ROLE, params, callback);
    }

    /**
     * 每个请求都带的参数，按参数名排序
     */
    private Map<String, String> getBaseParams() {
        ComLocalSaveHelper localSave = ComLocalSaveHelper.getInstance();
        InitParams initParams = localSave.getInitParams();
        // A TreeMap keeps keys in natural String order, e.g. gaid, gameId, imei, oaid, sdkVersion,
        // subGameId, time, userId; sign joins the values in this order, so the signed string
        // depends on it.
        Map<String, String> params = new TreeMap<>();
        params.put("gameId", String.valueOf(initParams.gameID));
        params.put("subGameId", String.valueOf(initParams.subGameID));
        params.put("sdkVersion", ComConstant.SDK_VERSION);
        params.put("imei", SdkImeiHelper.getInstance().getImei());
        params.put("oaid", localSave.getDevicesOaid());
        params.put("gaid", localSave.getGaid());
        params.put("userId", localSave.getUserInfo().userID);
        // Whole seconds since the epoch: the milliseconds are divided by 1000 and the remainder
        // dropped.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    private Map<String, String> getRoleParams(GameRoleInfo roleInfo) {
        Map<String, String> params = getBaseParams();
        params.put("serverId", roleInfo.serverId);
        params.put("serverName", roleInfo.serverName);
        params.put("roleId", roleInfo.roleId);
        params.put("roleName", roleInfo.roleName);
        params.put("roleLevel", roleInfo.roleLevel);
        return params;
    }

    /**
     * sign = md5(各参数值按参数名排序拼接 + apiKey)
     */
    private String sign(Map<String, String> params) throws Exception {
        // Only values are joined, with no keys or separators; e.g. {gameId=7, time=100} with
        // apiKey "key" gives "7100key".
        StringBuilder builder = new StringBuilder();
        for (String value : params.values())
            builder.append(value);
        builder.append(ComLocalSaveHelper.getInstance().getInitParams().apiKey);
        StringBuilder hex = new StringBuilder();
        // The raw values are hashed, not their URL-encoded form; each digest byte, negative ones
        // included, prints as two lowercase hex digits, so MD5's 16 bytes give 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(ComConstant.STRING_FORMAT)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private void request(final Activity context, final int requestType, final Map<String, String> params,
                         final ISdkApiRequestCallback callback) {
        // Each call gets its own thread because the connection blocks, so separate reports are not
        // ordered against each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request type picks the path segment; REQUEST_URL is read again on every run,
                // so a retry after a URL change goes to the new address.
                String method = ComConstant.requestAPiMethodValMap.get(requestType);
                String result;
                // Anything post throws goes to the network-error path rather than to parsing. That
                // includes a refused connection, a failed signature, or a reply whose status makes
                // getInputStream throw.
                try {
                    result = post(ComConstant.REQUEST_URL + "/" + method, params);
                } catch (Exception e) {
                    CommonLog.e("report " + method + " failed, " + e.getMessage(), e);
                    onNetworkError(context, requestType, params, callback);
                    return;
                }
                // These defaults hold when the reply is not JSON or has no numeric code: the
                // result is an error and the message is the raw reply, e.g. a body "oops" gives
                // API_REQUEST_ERROR with "oops".
                int resultCode = ComStateCode.API_REQUEST_ERROR;
                String resultMessage = result;
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0)
                        resultCode = ComStateCode.API_REQUEST_SUCCESS;
                    // optString gives "" when msg is absent; on a signature mismatch the tests see
                    // "sign error" here.
                    resultMessage = json.optString("msg");
                } catch (Exception e) {
                    CommonLog.e(e.getMessage(), e);
                }
                if (ComConstant.isPrintNetRequestCallbackLog)
                    CommonLog.d(method + " callback: " + result);
                onCallback(callback, resultCode, requestType, resultMessage);
            }
        }).start();
    }

    private String post(String url, Map<String, String> params) throws Exception {
        // The body is key=value pairs in the map's sorted order, with values encoded in
        // STRING_FORMAT and keys left as they are. sign is appended last, so no trailing '&'
        // remains, e.g. gameId=7&time=100&sign=….
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue(), ComConstant.STRING_FORMAT)).append('&');
        }
        body.append("sign=").append(sign(params));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + ComConstant.STRING_FORMAT);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(ComConstant.STRING_FORMAT));
            out.close();
            // getInputStream waits for the reply; the whole body is read into memory 1024 bytes at
            // a time and decoded with the same charset as the request.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1)
                result.write(buffer, 0, length);
            in.close();
            return result.toString(ComConstant.STRING_FORMAT);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 网络错误，按 networkErrorReconnectType 处理：0-无；1-OK和取消；2-只显示确定
     */
    private void onNetworkError(final Activity context, final int requestType, final Map<String, String> params,
                                final ISdkApiRequestCallback callback) {
        // Read from the stored InitParams on each failure, so changing networkErrorReconnectType
        // on that object affects the next failure.
        final int reconnectType = ComLocalSaveHelper.getInstance().getInitParams().networkErrorReconnectType;
        if (reconnectType == ComConstant.API_NERWORK_ERR_RECONN_NONE) {
            onCallback(callback, ComStateCode.API_REQUEST_ERROR, requestType, "网络错误");
            return;
        }
        // This runs on the worker thread, and the dialog has to be built on the UI thread, so it
        // is posted to the activity.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so back or an outside tap cannot dismiss it; the caller hears
                // back only through one of its buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setMessage("网络连接失败，请检查网络后重试")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK repeats the request with the same map, so the same time value
                                // and a matching sign are sent; if it fails again, another dialog
                                // appears.
                                request(context, requestType, params, callback);
                            }
                        });
                // Any reconnect type other than NONE and OKCANCEL gets the OK button alone, so the
                // caller hears nothing until a retry gets through.
                if (reconnectType == ComConstant.API_NERWORK_ERR_RECONN_OKCANCEL) {
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCallback(callback, ComStateCode.API_REQTEST_CANCEL, requestType, "取消");
                        }
                    });
                }
                builder.show();
            }
        });
    }

    /**
     * 在主线程回调结果
     */
    private void onCallback(final ISdkApiRequestCallback callback, final int resultCode, final int requestType,
                            final String resultMessage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> keyValues = new HashMap<>();
                // errorMsg repeats the message for callers that read keyValues, even when the
                // request succeeded.
                keyValues.put("errorMsg", resultMessage);
                callback.onRequestCallback(resultCode, requestType, resultMessage, keyValues);
            }
        });
    }
}
