/*
 * Keeps the callbacks and tip texts for a permission request in progress in one lazily created
 * shared instance. The code that starts a request stores them here, and the code that handles the
 * result reads them back. Separate slots hold the runtime-permission callback, a tip map, and
 * callbacks for the install-unknown-apps and overlay permissions. Each setter overwrites its slot,
 * so a store must happen before the read it serves.
 */
package com.welbelix.permission.helper;

import com.welbelix.permission.inf.IMkPermissionCallback;

import java.util.Map;

/**
 * 保存权限申请期间的回调与提示
 */
public class PermissionHelper {
    private static PermissionHelper instance;

    private IMkPermissionCallback mkPermissionCallback;
    private Map<String, String> permissionTipMap;
    private IMkPermissionCallback permissionInstallCallback; //安装未知应用权限回调
    private IMkPermissionCallback permissionWindowCallback; //悬浮窗权限回调

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PermissionHelper getInstance() {
        if (instance == null)
            instance = new PermissionHelper();
        return instance;
    }

    public IMkPermissionCallback getMkPermissionCallback() {
        return mkPermissionCallback;
    }

    public void setMkPermissionCallback(IMkPermissionCallback mkPermissionCallback) {
        this.mkPermissionCallback = mkPermissionCallback;
    }

    public Map<String, String> getPermissionTipMap() {
        return permissionTipMap;
    }

    public void setPermissionTipMap(Map<String, String> permissionTipMap) {
        this.permissionTipMap = permissionTipMap;
    }

    public IMkPermissionCallback getPermissionInstallCallback() {
        return permissionInstallCallback;
    }

    public void setPermissionInstallCallback(IMkPermissionCallback permissionInstallCallback) {
        this.permissionInstallCallback = permissionInstallCallback;
    }

    public IMkPermissionCallback getPermissionWindowCallback() {
        return permissionWindowCallback;
    }

    public void setPermissionWindowCallback(IMkPermissionCallback permissionWindowCallback) {
        this.permissionWindowCallback = permissionWindowCallback;
    }
}
