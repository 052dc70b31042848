/*
 * Public surface of the tracking SDK: sdkInit starts up and answers through its listener, and each
 * track method sends one report with the user, order or role data it takes.
 */
package com.welbelix.tracksdk.inf;

import android.app.Activity;

import com.welbelix.tracksdk.entity.GameRoleInfo;
import com.welbelix.tracksdk.entity.InitParams;
import com.welbelix.tracksdk.entity.OrderInfo;
import com.welbelix.tracksdk.entity.UserInfo;

public interface IMkTrackSdk {
    void sdkInit(Activity context, InitParams initParams, SdkInitListener initListener);

    void trackInit(Activity context);

    void trackInstall(Activity context);

    void trackLogin(Activity context, UserInfo userInfo);

    void trackRecharge(Activity context, OrderInfo orderInfo, GameRoleInfo roleInfo);

    void trackRoleInfo(Activity context, GameRoleInfo roleInfo);

    void extend(Activity context);
}
