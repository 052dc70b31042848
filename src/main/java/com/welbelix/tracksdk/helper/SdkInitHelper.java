/*
 * Starts the SDK. init resets the done flag, keeps the listener and sets the log level. It then
 * asks for the OAID and the Google ad ID, each stored in ComLocalSaveHelper when its callback
 * arrives, and finally hands over to the IMEI step. Only that step calls onInitSuccess, so the
 * OAID and GAID callbacks do not hold up completion.
 */
package com.welbelix.tracksdk.helper;

import android.app.Activity;

import com.welbelix.tracksdk.constant.ComConstant;
import com.welbelix.tracksdk.entity.InitParams;
import com.welbelix.tracksdk.inf.IDeviceIDRequestCallback;
import com.welbelix.tracksdk.inf.SdkInitListener;
import com.welbelix.tracksdk.util.CommonLog;

public class SdkInitHelper {
    private static SdkInitHelper instance;

    private boolean initState = false;
    private SdkInitListener initListener;

    public static SdkInitHelper getInstance() {
        if (instance == null)
            instance = new SdkInitHelper();
        return instance;
    }

    public boolean getInitState() {
        return initState;
    }

    public void init(Activity context, InitParams initParams, SdkInitListener initListener) {
        // Reset so that, on a repeated start-up, getInitState reads false until the IMEI step ends
        // again.
        initState = false;
        this.initListener = initListener;
        ComConstant.LOG_LEVEL = initParams.logLevel;

        // 获取OAID
        new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void onIdsAvalid(String oaid, String vaid, String aaid) {
                ComLocalSaveHelper.getInstance().setDevicesOaid(oaid);
            }
        }).getDeviceIds(context);

        // 获取谷歌广告ID
        SdkGoogleADIDHelper.getInstance().getGoogleADID(context, new IDeviceIDRequestCallback() {
            @Override
            public void onRequestCallback(boolean isSuccess, String msg, String id) {
                CommonLog.d("gaid " + msg + ": " + id);
                ComLocalSaveHelper.getInstance().setGaid(id);
            }
        });

        // 获取IMEI，结束后初始化完成
        SdkImeiHelper.getInstance().requestImei(context, initParams);
    }

    /**
     * IMEI 步骤结束后调用
     */
    void onInitSuccess(Activity context) {
        initState = true;
        CommonLog.i("Sdk初始化成功");
        // Whatever thread the IMEI step ends on, a permission callback or an activity result, the
        // listener is run on the UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initListener.onInitSuccess();
            }
        });
    }
}
