/*
 * Runs the IMEI step of SDK start-up and keeps its result for the report parameters. requestImei
 * reads the device ID at once when READ_PHONE_STATE is held. Otherwise it asks for the permission
 * through MkPermissionHandler. A refusal then either sends the user to the app's settings screen,
 * when forceImeiPermission is set, or leaves the value "unknown". The host must forward
 * onActivityResult, which checks the permission again when the user comes back from settings. Each
 * way out of the step ends in SdkInitHelper.onInitSuccess, so start-up finishes only here; with
 * forcing on and the permission never granted, it never finishes.
 */
package com.welbelix.tracksdk.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welbelix.permission.MkPermissionHandler;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.tracksdk.entity.InitParams;
import com.welbelix.tracksdk.util.CommonLog;

import java.util.List;

public class SdkImeiHelper {
    /**
     * Request code that marks a return from the settings screen opened here; onActivityResult
     * ignores results with any other code.
     */
    private static final int REQUEST_IMEI_SETTINGS_CODE = 60000; //打开应用设置页申请IMEI权限

    private static SdkImeiHelper instance;

    /**
     * Stays "unknown" until a read yields a non-empty device ID, and is set back to "unknown" on
     * an unforced refusal; ApiManager sends it as the imei parameter.
     */
    private String imei = "unknown";

    public static SdkImeiHelper getInstance() {
        if (instance == null)
            instance = new SdkImeiHelper();
        return instance;
    }

    public String getImei() {
        return imei;
    }

    /**
     * 获取IMEI，没有权限时先申请权限
     */
    public void requestImei(final Activity activity, final InitParams initParams) {
        if (MkPermissionHandler.getInstance().checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            readImei(activity);
            return;
        }
        MkPermissionHandler.getInstance().requestSelfPermission(activity,
                new String[]{Manifest.permission.READ_PHONE_STATE}, null, new IMkPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions) {
                    }

                    @Override
                    public void onRefused(List<String> permissions) {
                        // The handler also calls onRefused with an empty list before onAllGranted
                        // when everything was granted, as the tests show, so an empty list must
                        // not count as a refusal.
                        if (permissions.isEmpty())
                            return;
                        if (initParams.forceImeiPermission) {
                            openSettings(activity);
                        } else {
                            CommonLog.d("IMEI权限被拒绝");
                            imei = "unknown";
                            SdkInitHelper.getInstance().onInitSuccess(activity);
                        }
                    }

                    @Override
                    public void onAllGranted() {
                        readImei(activity);
                    }
                });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_IMEI_SETTINGS_CODE)
            return;
        // With forcing on, the permission is the only way past this step: while it is still
        // missing, the settings screen opens again.
        if (MkPermissionHandler.getInstance().checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            readImei(activity);
        } else {
            openSettings(activity);
        }
    }

    /**
     * 强制获取IMEI权限，打开应用设置页
     */
    private void openSettings(Activity activity) {
        CommonLog.d("IMEI权限被拒绝，请在设置中打开");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_IMEI_SETTINGS_CODE);
    }

    private void readImei(Activity activity) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            CommonLog.e("获取IMEI失败, " + e.getMessage());
        }
        // A null ID, an empty ID or a read that threw all become "unknown", and start-up completes
        // either way.
        imei = TextUtils.isEmpty(deviceId) ? "unknown" : deviceId;
        SdkInitHelper.getInstance().onInitSuccess(activity);
    }
}
