/*
 * Integer status codes passed to callbacks, grouped by range: the 10000s for API requests, 11000s
 * for init, 12000s for business steps and 40000s for errors. MkTrackHelper reports an init failure
 * with SDK_INIT_FAILED.
 */
package com.welbelix.tracksdk.constant;

public class ComStateCode {
    ///=================================10000开始为接口请求code
    //接口请求成功
    public static final int API_REQUEST_SUCCESS = 10000;
    //接口请求错误
    public static final int API_REQUEST_ERROR = 10001;
    //接口请求取消
    public static final int API_REQTEST_CANCEL = 10002;
    
    //=================================11000开始为初始化code
    //初始化失败
    public static final int SDK_INIT_FAILED = 11002;
    
    //=================================12000开始为业务code
    //登录失败
    public static final int SDK_LOGIN_FAILED = 12002;
    
    //=================================40000开始为错误码code
    //未知
    public static final int UNKNOW = 40001;
}
