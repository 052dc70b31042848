/*
 * Does the work behind MkTrackSdk. sdkInit saves the params and hands off to SdkInitHelper. Each
 * track method first asks SdkInitHelper for the init state, then passes its data to ApiManager
 * along with one shared callback. That callback only logs the outcome, so callers get no result
 * from tracking calls. sdkInit and the track methods catch and log their own exceptions, so
 * failures never reach the game; only sdkInit also reports a failure back, through the listener.
 */
package com.welbelix.tracksdk.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbelix.tracksdk.constant.ComConstant;
import com.welbelix.tracksdk.constant.ComStateCode;
import com.welbelix.tracksdk.entity.GameRoleInfo;
import com.welbelix.tracksdk.entity.InitParams;
import com.welbelix.tracksdk.entity.OrderInfo;
import com.welbelix.tracksdk.entity.UserInfo;
import com.welbelix.tracksdk.inf.IMkTrackSdk;
import com.welbelix.tracksdk.inf.ISdkApiRequestCallback;
import com.welbelix.tracksdk.inf.SdkInitListener;
import com.welbelix.tracksdk.net.ApiManager;
import com.welbelix.tracksdk.util.CommonLog;

import java.util.Map;

public class MkTrackHelper implements IMkTrackSdk {
    private static MkTrackHelper instance;

    public static MkTrackHelper getInstance() {
        if (instance == null)
            instance = new MkTrackHelper();
        return instance;
    }

    public MkTrackHelper() {

    }

    @Override
    public void sdkInit(Activity context, InitParams initParams, SdkInitListener initListener) {
        try {
            // Throwing sends a null context or listener down the same failure path as an init
            // error, so the catch below handles both cases.
            if (context == null || initListener == null)
                throw new IllegalArgumentException("Sdk init failed, context or initListener can't be empty!");
            // Saved before init runs, so the params stay stored even if SdkInitHelper then fails.
            ComLocalSaveHelper.getInstance().setInitParams(initParams);
            SdkInitHelper.getInstance().init(context, initParams, initListener);
        } catch (Exception e) {
            // Checked again because the listener may itself be the null that caused the exception.
            // With no listener, the failure is only logged.
            if (initListener != null)
                initListener.onInitFailed(ComStateCode.SDK_INIT_FAILED, getClass().getSimpleName() + "初始化失败，" + e.getMessage());
            CommonLog.e(e.getMessage(), e);
        }

    }

    @Override
    public void trackInit(Activity context) {
        try {
            // Until SdkInitHelper reports success, the call logs a debug hint and returns without
            // sending anything.
            if (!SdkInitHelper.getInstance().getInitState()) {
                printInitFailedStateLog();
                return;
            }
            ApiManager.getInstance().callSdkSubmitInit(context, apiRequestCallback);
        } catch (Exception e) {
            CommonLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void trackInstall(Activity context) {
        try {
            if (!SdkInitHelper.getInstance().getInitState()) {
                printInitFailedStateLog();
                return;
            }
            ApiManager.getInstance().callSdkSubmitInstall(context, apiRequestCallback);
        } catch (Exception e) {
            CommonLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void trackLogin(Activity context, UserInfo userInfo) {
        try {
            if (!SdkInitHelper.getInstance().getInitState()) {
                printInitFailedStateLog();
                return;
            }
            // Stored before the request, so the user stays saved locally even if the request then
            // throws.
            ComLocalSaveHelper.getInstance().setUserInfo(userInfo);
            ApiManager.getInstance().callSdkSubmitLogin(context, userInfo, apiRequestCallback);
        } catch (Exception e) {
            CommonLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void trackRecharge(Activity context, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        try {
            if (!SdkInitHelper.getInstance().getInitState()) {
                printInitFailedStateLog();
                return;
            }
            ApiManager.getInstance().callSdkSubmitRecharge(context, orderInfo, roleInfo, apiRequestCallback);
        } catch (Exception e) {
            CommonLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void trackRoleInfo(Activity context, GameRoleInfo roleInfo) {
        try {
            if (!SdkInitHelper.getInstance().getInitState()) {
                printInitFailedStateLog();
                return;
            }
            ApiManager.getInstance().callSdkSubmitRoleInfo(context, roleInfo, apiRequestCallback);
        } catch (Exception e) {
            CommonLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void extend(Activity context) {

    }

    /**
     * 回调只打印请求消息
     */
    private ISdkApiRequestCallback apiRequestCallback = new ISdkApiRequestCallback() {
        @Override
        public void onRequestCallback(int resultCode, int requestType, String resultMessage,
                                      Map<String, Object> keyValues) {
            // Uses the errorMsg entry of keyValues when present, and resultMessage when the map is
            // null or the entry is empty. The fallback sits inside the try, so if reading the
            // entry throws, the logged message stays empty.
            String errorMsg = "";
            try {
                if (keyValues != null) {
                    errorMsg = keyValues.get("errorMsg").toString();
                }

                if (TextUtils.isEmpty(errorMsg))
                    errorMsg = resultMessage;
            } catch (Exception e) {
                CommonLog.e(e.getMessage(), e);
            }
            // requestType is turned into a readable name through ComConstant's map. resultCode is
            // not read, so successes and failures are logged the same way.
            CommonLog.i("report " + ComConstant.requestAPiMethodValMap.get(requestType) + "：" + errorMsg);
        }
    };


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes activity results on to SdkImeiHelper without any init check.
        SdkImeiHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    private void printInitFailedStateLog() {
        CommonLog.d("Sdk未成功初始化，请初始化成功后再调用！");
    }
}
