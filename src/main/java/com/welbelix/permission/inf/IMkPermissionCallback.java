package com.welbelix.permission.inf;

import java.util.List;

/**
 * 权限申请结果回调
 */
public interface IMkPermissionCallback {
    /**
     * 已获得的权限
     */
    void onGranted(List<String> permissions);

    /**
     * 被拒绝的权限
     */
    void onRefused(List<String> permissions);

    /**
     * 所有权限都已获得
     */
    void onAllGranted();
}
