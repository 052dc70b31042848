/*
 * Public entry point that a game calls. Each tracking method logs its own name, then passes the
 * same arguments to the MkTrackHelper singleton, which does the init check and sends the network
 * report. Callers should run sdkInit first, because until init has succeeded the helper's track
 * methods only log and return. Of the activity lifecycle callbacks, only onActivityResult does any
 * work: it forwards the result through the helper.
 */
package com.welbelix.tracksdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.welbelix.tracksdk.constant.ComConstant;
import com.welbelix.tracksdk.entity.GameRoleInfo;
import com.welbelix.tracksdk.entity.InitParams;
import com.welbelix.tracksdk.entity.OrderInfo;
import com.welbelix.tracksdk.entity.UserInfo;
import com.welbelix.tracksdk.helper.MkTrackHelper;
import com.welbelix.tracksdk.inf.IActivitySDK;
import com.welbelix.tracksdk.inf.IMkTrackSdk;
import com.welbelix.tracksdk.inf.SdkInitListener;
import com.welbelix.tracksdk.util.CommonLog;

public class MkTrackSdk implements IMkTrackSdk, IActivitySDK {
    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static MkTrackSdk instance;
    
    public static MkTrackSdk getInstance() {
        if (instance == null)
            instance = new MkTrackSdk();
        
        return instance;
    }
    
    /**
     * 获取sdk版本号
     */
    public static String getSdkVersion() {
        // Reads the version from ComConstant, not from PermissionConstant's separate SDK_VERSION
        // field.
        return ComConstant.SDK_VERSION;
    }
    
    /**
     * 初始化方法
     *
     * @param context      context
     * @param initListener 初始化回调,用于判断是否初始化成功
     * @param initParams   初始化参数
     */
    @Override
    public void sdkInit(Activity context, InitParams initParams, final SdkInitListener initListener) {
        printCallLog("sdkInit");
        // Null checks, saving the params and the failure callback all happen in the helper, which
        // catches its own exceptions, so a null context or listener does not throw here.
        MkTrackHelper.getInstance().sdkInit(context, initParams, initListener);
    }
    
    /**
     * tracker 统计初始化
     */
    @Override
    public void trackInit(Activity context) {
        printCallLog("trackInit");
        // If sdkInit has not yet succeeded, the helper only logs a debug line and returns.
        MkTrackHelper.getInstance().trackInit(context);
    }
    
    /**
     * tracker 统计安装
     */
    @Override
    public void trackInstall(Activity context) {
        printCallLog("trackInstall");
        MkTrackHelper.getInstance().trackInstall(context);
    }
    
    /**
     * 登录事件
     *
     * @param context  context
     * @param userInfo 登录用户信息
     */
    @Override
    public void trackLogin(Activity context, UserInfo userInfo) {
        printCallLog("trackLogin");
        MkTrackHelper.getInstance().trackLogin(context, userInfo);
    }
    
    /**
     * 充值事件
     *
     * @param context   context
     * @param orderInfo 订单信息
     * @param roleInfo  角色信息
     */
    @Override
    public void trackRecharge(Activity context, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        printCallLog("trackRecharge");
        // Order and role info reach the helper unchanged, and no field is checked at this layer.
        MkTrackHelper.getInstance().trackRecharge(context, orderInfo, roleInfo);
    }
    
    /**
     * 角色信息上报
     *
     * @param context  context
     * @param roleInfo 角色信息
     */
    @Override
    public void trackRoleInfo(Activity context, GameRoleInfo roleInfo) {
        printCallLog("trackRoleInfo");
        MkTrackHelper.getInstance().trackRoleInfo(context, roleInfo);
    }
    
    /**
     * 扩展
     *
     * @param context context
     */
    @Override
    public void extend(Activity context) {
        printCallLog("extend");
        MkTrackHelper.getInstance().extend(context);
    }
    
    private void printCallLog(String message) {
        // getSimpleName gives the runtime class, so a call to trackLogin logs as "MkTrackSdk:
        // trackLogin".
        CommonLog.i(getClass().getSimpleName() + ": " + message);
    }
    
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        
    }
    
    @Override
    public void onStart(Activity activity) {
    
    }
    
    @Override
    public void onResume(Activity activity) {
    
    }
    
    @Override
    public void onRestart(Activity activity) {
    
    }
    
    @Override
    public void onPause(Activity activity) {
    
    }
    
    @Override
    public void onStop(Activity activity) {
    
    }
    
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    
    }
    
    @Override
    public void onDestroy(Activity activity) {
    
    }
    
    @Override
    public void onBackPressed() {
    
    }
    
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwarded through MkTrackHelper to SdkImeiHelper. This is the only lifecycle hook here
        // with a body.
        MkTrackHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
    
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    
    }
}
