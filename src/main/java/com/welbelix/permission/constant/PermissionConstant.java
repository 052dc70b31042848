/*
 * Holds the SDK version string and the request codes that tell permission, install-package and
 * overlay-window results apart. Each is a mutable public static field.
 */
package com.welbelix.permission.constant;

public class PermissionConstant {
    public static String SDK_VERSION = "1.4.1";
    
    public static int REQUEST_INSTALL_PACKAGES_CODE = 40000;  //8.0以上安装app未知应用权限需要该权限
    public static int REQUEST_MULTI_PERMISSION_CODE = 20000;
    public static int REQUEST_SECOND_PERMISSION_CODE = 30000;
    public static int REQUEST_SYSTEM_ALERT_WINDOW_CODE = 50000;  //Android M 申请悬浮窗权限
    public static int AUTO_REQUEST_CODE = 1; //分配唯一请求码
    public static int SELF_REQUEST_CODE = 2; //分配唯一请求码
}
