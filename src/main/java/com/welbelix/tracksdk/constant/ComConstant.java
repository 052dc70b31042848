/*
 * Holds the SDK's shared settings: dialog modes for network errors, logging switches, preference
 * and metadata names, the reporting endpoint and text encoding, and five request kinds, each with
 * an int code and an API method name linked through requestAPiMethodValMap.
 */
package com.welbelix.tracksdk.constant;

import java.util.HashMap;

public class ComConstant {
    /*
    错误提示，0-无；1-OK和取消；2-只显示确定；
     */
    public static final int API_NERWORK_ERR_RECONN_NONE = 0;
    public static final int API_NERWORK_ERR_RECONN_OKCANCEL = 1;
    public static final int API_NERWORK_ERR_RECONN_ONLYOK = 2;
    
    /**
     * Not final, so the level and the callback-log switch can be changed at runtime and are seen
     * by every reader.
     */
    public static int LOG_LEVEL = 1;
    public static boolean isPrintNetRequestCallbackLog = true;
    
    /**
     * These strings are also non-final statics; any assignment changes them for all later readers
     * in the process.
     */
    public static String SHARED_PREFS = "mk_track_sdk_info";
    public static String META_FILE_NAME = "MKspkgId";
    public static String SDK_VERSION = "1.0.0";
    public static String REQUEST_URL = "http://track.example";
    public static String STRING_FORMAT = "utf-8";
    
    public static final String REQUEST_STR_INSTALL = "install";
    public static final String REQUEST_STR_INIT = "init";
    public static final String REQUEST_STR_LOGIN = "login";
    public static final String REQUEST_STR_RECHARGE = "recharge";
    public static final String REQUEST_STR_ROLE = "reportRole";
    
    /**
     * Codes run consecutively from 10000 to 10004 and serve as the keys of the map below.
     */
    public static final int REQUEST_INSTALL = 10000;
    public static final int REQUEST_INIT = 10001;
    public static final int REQUEST_LOGIN = 10002;
    public static final int REQUEST_RECHARGE = 10003;
    public static final int REQUEST_ROLE = 10004;
    
    /**
     * 请求类型与接口方法名的对应关系
     */
    public static HashMap<Integer, String> requestAPiMethodValMap = new HashMap<>();
    
    static {
        // Filled once when the class loads; get(10003) yields "recharge", and an unlisted code
        // yields null.
        requestAPiMethodValMap.put(REQUEST_INSTALL, ComConstant.REQUEST_STR_INSTALL);
        requestAPiMethodValMap.put(REQUEST_INIT, ComConstant.REQUEST_STR_INIT);
        requestAPiMethodValMap.put(REQUEST_LOGIN, ComConstant.REQUEST_STR_LOGIN);
        requestAPiMethodValMap.put(REQUEST_RECHARGE, ComConstant.REQUEST_STR_RECHARGE);
        requestAPiMethodValMap.put(REQUEST_ROLE, ComConstant.REQUEST_STR_ROLE);
    }
}
