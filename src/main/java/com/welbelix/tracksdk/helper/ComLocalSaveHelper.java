/*
 * Process-wide singleton that keeps the init params, OAID, GAID and logged-in user in plain
 * fields. sdkInit stores the params and trackLogin stores the user, and nothing here writes to
 * storage. Fields start as empty strings or default objects, so a getter called before its setter
 * returns that default. Setters store whatever they are given, including null.
 */
package com.welbelix.tracksdk.helper;

import com.welbelix.tracksdk.entity.InitParams;
import com.welbelix.tracksdk.entity.UserInfo;

public class ComLocalSaveHelper {
    private static ComLocalSaveHelper instance;

    private InitParams initParams = new InitParams();
    private String devicesOaid = ""; //本地存储oaid

    private String gaid = ""; //本地存储gaid
    private UserInfo userInfo = new UserInfo();

    public static ComLocalSaveHelper getInstance() {
        if (instance == null)
            instance = new ComLocalSaveHelper();
        return instance;
    }

    public InitParams getInitParams() {
        return initParams;
    }

    public void setInitParams(InitParams initParams) {
        this.initParams = initParams;
    }

    public String getDevicesOaid() {
        return devicesOaid;
    }

    public void setDevicesOaid(String devicesOaid) {
        this.devicesOaid = devicesOaid;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
