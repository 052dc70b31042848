/*
 * Answers permission questions for the running app from the Android platform. The
 * install-unknown-apps and draw-over-apps checks report true whenever the device or the app's
 * targetSdkVersion is below the API level where those gates exist. The manifest readers fetch the
 * package's requested permissions from PackageManager and wrap each in an MkPermission holding its
 * manifest index and current grant state, optionally keeping only those listed in
 * MkManifest.permissionGroup. The existence checks build on the full list to test, name by name,
 * whether a permission is declared.
 */
package com.welbelix.permission.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.welbelix.permission.entity.MkManifest;
import com.welbelix.permission.entity.MkPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限判断
 */

public class PermissionUtils {

    /**
     * 检测是否大于等于安卓6.0版本
     *
     * @return boolean
     */
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 检测是否大于等于安卓8.0版本
     *
     * @return boolean
     */
    public static boolean isOverOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 判断安装权限
     * Api26及以上且targetSdkVersion为26及以上时，返回是否允许安装未知应用
     * 其他情况返回true
     */
    public static boolean isHasInstallPermission(Context context) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // canRequestPackageInstalls exists only from API 26, so the device check also keeps the
        // call off older releases; an app targeting 25 on an API 30 device skips the query and
        // gets true.
        if (isOverOreo() && targetSdkVersion >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 判断是否拥有展示到其他 app 上层的能力
     * Api23及以上且targetSdkVersion为23及以上时检测，其他情况返回true
     *
     * @param context context
     * @return 是否拥有展示到其他 app 上层的能力
     */
    public static boolean isHasOverlaysPermission(Context context) {
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Settings.canDrawOverlays exists from API 23; below that, or when the app targets under
        // 23, the method returns true without asking the system.
        if (isOverMarshmallow() && targetSdkVersion >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 检测Manifest中的危险权限
     *
     * @param context Context
     */
    public static List<MkPermission> getManifestDangerousPermission(Context context) {
        return getManifestPermission(context, false);
    }

    /**
     * 检测Manifest中的所有权限
     *
     * @param context Context
     */
    public static List<MkPermission> getManifestAllPermission(Context context) {
        return getManifestPermission(context, true);
    }

    /**
     * When ignoreDangerous is true every requested permission is kept; when false only those with
     * a non-empty entry in MkManifest.permissionGroup are kept.
     */
    private static List<MkPermission> getManifestPermission(Context context, boolean ignoreDangerous) {
        List<MkPermission> permissionLists = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager(); // 获得PackageManager对象
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in; a
            // NameNotFoundException is only logged, and the list is still empty at that point.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS); // 获得所有权限
            String[] permissions = packageInfo.requestedPermissions; //从packageInfo中将权限保存在一个数组中

            // requestedPermissions is null when the manifest requests no permissions, giving an
            // empty result.
            if (permissions != null) {
                boolean isGranted;
                for (int i = 0; i < permissions.length; i++) {
                    String permissionDec = permissions[i];
                    if (packageManager.checkPermission(permissionDec, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                        isGranted = true;
                    } else {
                        isGranted = false;
                    }
                    if (ignoreDangerous) {
                        // The loop index is stored as the permission's position in the requested
                        // array, so a filtered list can carry gaps such as 0, 2, 5.
                        permissionLists.add(new MkPermission(permissionDec, i, isGranted));
                    } else {
                        // A permission absent from the map yields null, which TextUtils.isEmpty
                        // treats as empty, so it is skipped.
                        if (!TextUtils.isEmpty(MkManifest.permissionGroup.get(permissionDec))) {
                            permissionLists.add(new MkPermission(permissionDec, i, isGranted));
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.getMessage(), e);
        }
        return permissionLists;
    }

    /**
     * 检测权限是否存在Manifest中
     *
     * @param context        上下文
     * @param permissionName 权限
     * @return 是否存在
     */
    public static boolean permissionIsExistsManifestFile(Context context, String permissionName) {
        // The array form returns zero length if the manifest read throws before its result is
        // allocated; otherwise element 0 is true only for an exact, case-sensitive match.
        Boolean[] returnBooleans = permissionIsExistsManifestFile(context, new String[]{permissionName});
        if (returnBooleans.length <= 0) {
            return false;
        } else {
            return returnBooleans[0];
        }
    }

    /**
     * 检测权限是否存在Manifest中
     *
     * @param context        上下文
     * @param permissionName 权限
     * @return 是否存在
     */
    public static Boolean[] permissionIsExistsManifestFile(Context context, String[] permissionName) {
        // Starts at length zero, so a null or empty input returns an empty array rather than null;
        // callers must check the length before indexing.
        Boolean[] isExistsPermissions = new Boolean[0];
        if (permissionName != null && permissionName.length > 0) {
            try {
                List<MkPermission> checkPermissions = getManifestAllPermission(context);
                // Entries are preset to false so unmatched names, and any left unvisited after an
                // exception mid-loop, read false instead of null.
                isExistsPermissions = new Boolean[permissionName.length];
                for (int i = 0; i < permissionName.length; i++) {
                    isExistsPermissions[i] = false;
                }

                // Each name is scanned against every declared permission, up to n×m comparisons,
                // stopping at the first match; a null name throws at equals, is caught, and stays
                // false.
                for (int i = 0; i < permissionName.length; i++) {
                    String checkPermission = permissionName[i];
                    for (int j = 0; j < checkPermissions.size(); j++) {
                        if (checkPermission.equals(checkPermissions.get(j).getPermissionDec())) {
                            isExistsPermissions[i] = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        return isExistsPermissions;
    }
}
