/*
 * Serializable settings passed to sdkInit and stored in ComLocalSaveHelper. The public fields
 * start at the defaults shown.
 */
package com.welbelix.tracksdk.entity;

import java.io.Serializable;

public class InitParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public int logLevel = 1;//Debug日志等级
    public boolean forceImeiPermission = true;//强制获取IMEI权限
    public int gameID = 0;
    public int subGameID = 0;
    public String apiKey = "";
    public int networkErrorReconnectType = 2;//网络错误重连提示类型
    
}
