/*
 * Entry point for runtime permission requests. Each request method builds an argument Bundle,
 * stores the caller's callback and tip map in the shared PermissionHelper singleton, and attaches
 * a new headless MkPermissionHandlerFragment to the activity; that fragment then performs the
 * request and reports back. The install-packages and overlay permissions take a different route:
 * this class opens the matching system settings screen with startActivityForResult. The host
 * activity must forward its onActivityResult here so the stored callback can be answered.
 * checkSelfPermission is also used by the fragment to re-read each permission's state after the
 * system dialog closes.
 */
package com.welbelix.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.welbelix.permission.constant.PermissionConstant;
import com.welbelix.permission.helper.PermissionHelper;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.permission.utils.LogUtil;
import com.welbelix.permission.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 权限处理类.
 */
public class MkPermissionHandler {

    /**
     * Created lazily on the first getInstance call and reused afterwards; per-request state is
     * kept in PermissionHelper and the fragments, not in this object.
     */
    private static MkPermissionHandler instance = null;
    /**
     * 单例模式
     * @return
     */
    public static MkPermissionHandler getInstance() {
        if (instance == null) {
            instance = new MkPermissionHandler();
        }
        return instance;
    }

    /**
     * 获取Mk权限版本号
     *
     * @return
     */
    public String getVersion() {
        return PermissionConstant.SDK_VERSION;
    }

    /**
     * 初始化框架
     *
     * @param activity             Activity
     * @param callback             回调
     */
    public void createPermissionHandler(Activity activity,
                                        Map<String, String> permissionTipMap,
                                        IMkPermissionCallback callback) {
        // A fresh fragment is created per call. It has no view and is added by tag only, and it
        // reads these arguments in its onActivityCreated. AUTO_REQUEST_CODE makes it request every
        // dangerous permission declared in the manifest. The tip and retry flags are absent from
        // this Bundle, so the fragment reads both as false.
        MkPermissionHandlerFragment fragment = new MkPermissionHandlerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", PermissionConstant.AUTO_REQUEST_CODE);
        fragment.setArguments(bundle);
        // The callback and tip map must be stored before the fragment is committed, since the
        // fragment reads them from PermissionHelper when results arrive. A later create or request
        // call replaces them for any fragment still waiting.
        PermissionHelper.getInstance().setMkPermissionCallback(callback);
        PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
        // commit() is asynchronous, so the request starts only after the transaction runs and the
        // fragment reaches onActivityCreated. The tag is the activity's class name, so every
        // fragment added from the same activity shares it.
        activity.getFragmentManager().beginTransaction().add(fragment, activity.getClass().getName()).commit();
    }

    /**
     * 初始化框架
     *
     * @param activity             Activity
     * @param isShowPermissionTips 是否弹出拒绝权限后的提示
     * @param isRequestAgain       如果有权限被拒绝了，是否进行二次请求
     * @param callback             回调
     */
    public void createPermissionHandler(Activity activity,
                                        Map<String, String> permissionTipMap,
                                        boolean isShowPermissionTips, boolean isRequestAgain,
                                        IMkPermissionCallback callback) {
        MkPermissionHandlerFragment fragment = new MkPermissionHandlerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", PermissionConstant.AUTO_REQUEST_CODE);
        // Both flags are read by the fragment's result handling. Tips show a toast for permissions
        // refused with "don't ask again", and request-again repeats the request once for the
        // refused permissions.
        bundle.putBoolean("is_show_permission_tips", isShowPermissionTips);
        bundle.putBoolean("is_request_again", isRequestAgain);
        fragment.setArguments(bundle);
        PermissionHelper.getInstance().setMkPermissionCallback(callback);
        PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
        activity.getFragmentManager().beginTransaction().add(fragment, activity.getClass().getName()).commit();
    }

    /**
     * 手动请求权限
     * <p>
     * permission：代表需要申请的权限;
     * <p>
     * callback：代表权限申请结果的回调列表;
     *
     * @param activity   Activity
     * @param permission 权限
     * @param callback   回调
     */
    public void requestSelfPermission(Activity activity, String[] permission,
                                      Map<String, String> permissionTipMap,
                                      IMkPermissionCallback callback) {
        MkPermissionHandlerFragment fragment = new MkPermissionHandlerFragment();
        Bundle bundle = new Bundle();
        // SELF_REQUEST_CODE makes the fragment request only the given array. A null or empty array
        // is only logged there, so nothing is requested and the callback is not called.
        bundle.putInt("request_type", PermissionConstant.SELF_REQUEST_CODE);
        bundle.putStringArray("permissions", permission);
        fragment.setArguments(bundle);
        PermissionHelper.getInstance().setMkPermissionCallback(callback);
        PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
        activity.getFragmentManager().beginTransaction().add(fragment, activity.getClass().getName()).commit();
    }

    /**
     * 手动请求权限
     * <p>
     * permission：代表需要申请的权限;
     * <p>
     * callback：代表权限申请结果的回调列表;
     *
     * @param activity             Activity
     * @param permission           权限
     * @param isShowPermissionTips 是否弹出拒绝权限后的提示
     * @param isRequestAgain       如果有权限被拒绝了，是否进行二次请求
     * @param callback             回调
     */
    public void requestSelfPermission(Activity activity, String[] permission,
                                      Map<String, String> permissionTipMap,
                                      boolean isShowPermissionTips, boolean isRequestAgain,
                                      IMkPermissionCallback callback) {
        // Same as the four-argument overload, plus the two flags described for the auto-request
        // overload.
        MkPermissionHandlerFragment fragment = new MkPermissionHandlerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", PermissionConstant.SELF_REQUEST_CODE);
        bundle.putBoolean("is_show_permission_tips", isShowPermissionTips);
        bundle.putBoolean("is_request_again", isRequestAgain);
        bundle.putStringArray("permissions", permission);
        fragment.setArguments(bundle);
        PermissionHelper.getInstance().setMkPermissionCallback(callback);
        PermissionHelper.getInstance().setPermissionTipMap(permissionTipMap);
        activity.getFragmentManager().beginTransaction().add(fragment, activity.getClass().getName()).commit();
    }

    /**
     * 安装权限(8.0以上的系统)
     * <p>
     * callback：代表安装权限申请结果的回调列表;
     * <p>
     * 权限申请必须在AndroidManifest文件中声明
     * <p>
     * 需要申请权限的代码方法中调用
     *
     * @param activity Activity
     * @param callback 回调
     */
    public void requestInstallPermission4OverOs8(Activity activity, IMkPermissionCallback callback) {
        // The settings screen is opened only when REQUEST_INSTALL_PACKAGES is declared in the
        // manifest; otherwise the call logs and returns without invoking the callback.
        if (!PermissionUtils.permissionIsExistsManifestFile(
                activity, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            LogUtil.e("权限=" + Manifest.permission.REQUEST_INSTALL_PACKAGES
                    + ", 没有在清单文件中声明，请先在清单文件中声明后再重新申请！");
            return;
        } else {
            if (PermissionUtils.isHasInstallPermission(activity)) {
                // 获取到权限，作自己该作的事情
                if (null != callback) {
                    List<String> permission = new ArrayList<>();
                    // The callback receives INSTALL_PACKAGES as the name, even though the manifest
                    // check uses REQUEST_INSTALL_PACKAGES. onActivityResult reports the same name,
                    // so callers see one key for this flow.
                    permission.add(Manifest.permission.INSTALL_PACKAGES);
                    // On this immediate path onAllGranted fires before onGranted, the reverse of
                    // the order used after the settings screen returns.
                    callback.onAllGranted();
                    callback.onGranted(permission);
                }
            } else {
                // Stored in a slot separate from the runtime-permission callback, so an install
                // request and a fragment-driven request can be outstanding together. The slot is
                // read back in onActivityResult.
                PermissionHelper.getInstance().setPermissionInstallCallback(callback);
                // 没有获取到权限，需要申请该权限
                Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                // The result is delivered to the host activity, which must pass requestCode on to
                // onActivityResult here; REQUEST_INSTALL_PACKAGES_CODE selects the
                // install-permission recheck.
                activity.startActivityForResult(intent, PermissionConstant.REQUEST_INSTALL_PACKAGES_CODE);
            }
        }
    }

    /**
     * 显示在应用上面的权限(6.0以上的系统)
     * <p>
     * callback：代表显示在应用上面的申请结果的回调列表;
     * <p>
     * 权限申请必须在AndroidManifest文件中声明
     * <p>
     * 需要申请权限的代码方法中调用
     */
    public void requestOverlaysPermission4OverOs6(Activity activity, IMkPermissionCallback callback) {
        if (!PermissionUtils.permissionIsExistsManifestFile(
                activity, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            LogUtil.e("权限=" + Manifest.permission.SYSTEM_ALERT_WINDOW
                    + ", 没有在清单文件中声明，请先在清单文件中声明后再重新申请！");
            return;
        } else {
            // Mirrors the install flow: if drawing over other apps is already allowed, the
            // callback is answered at once with SYSTEM_ALERT_WINDOW.
            if (PermissionUtils.isHasOverlaysPermission(activity)) {
                // 获取到权限，作自己该作的事情
                if (null != callback) {
                    List<String> permission = new ArrayList<>();
                    permission.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
                    callback.onAllGranted();
                    callback.onGranted(permission);
                }
            } else {
                // Kept in its own slot and read back when REQUEST_SYSTEM_ALERT_WINDOW_CODE returns
                // through onActivityResult.
                PermissionHelper.getInstance().setPermissionWindowCallback(callback);
                // 没有获取到权限，需要申请该权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, PermissionConstant.REQUEST_SYSTEM_ALERT_WINDOW_CODE);
            }
        }
    }

    /**
     * 检查是否拥有某项权限
     *
     * @param activity   Activity
     * @param permission 权限参数
     */
    @SuppressLint("InlinedApi")
    public boolean checkSelfPermission(Activity activity, String permission) {
        boolean isGranted = false;
        try {
            // Install and overlay permissions are not granted through the runtime dialog, so they
            // are answered by the PermissionUtils special checks instead of PermissionChecker.
            if (permission.equals(Manifest.permission.INSTALL_PACKAGES)) {
                return PermissionUtils.isHasInstallPermission(activity);
            } else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                return PermissionUtils.isHasOverlaysPermission(activity);
            } else {
                // Checks against this process's pid and uid and the app's package name.
                // PermissionChecker also reports a denied app-op as not granted, so this can be
                // false even when the manifest permission is held.
                if (PermissionChecker.checkPermission(
                        activity, permission, Process.myPid(), Process.myUid(),
                        activity.getPackageName()) == PermissionChecker.PERMISSION_GRANTED) {
                    isGranted = true;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the method returns false. This includes the
            // NullPointerException a null permission raises at the equals call.
            LogUtil.e(e.getMessage(), e);
        }
        return isGranted;
    }

    /**
     * Activity #onActivityResult 时调用
     *
     * @param activity    Activity
     * @param requestCode 请求码REQUEST_INSTALL_PACKAGES_CODE，REQUEST_SYSTEM_ALERT_WINDOW_CODE
     * @param resultCode  请求结果
     * @param data        Intent
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The outcome is taken from the permission state at this moment rather than from
        // resultCode, so leaving settings with back still reports whatever the user toggled. A
        // requestCode matching neither constant does nothing.
        if (requestCode == PermissionConstant.REQUEST_INSTALL_PACKAGES_CODE) {
            onParticularPerCallback2(activity, Manifest.permission.INSTALL_PACKAGES,
                    PermissionHelper.getInstance().getPermissionInstallCallback());
        }
        if (requestCode == PermissionConstant.REQUEST_SYSTEM_ALERT_WINDOW_CODE) {
            onParticularPerCallback(activity, Manifest.permission.SYSTEM_ALERT_WINDOW,
                    PermissionHelper.getInstance().getPermissionWindowCallback());
        }
    }

    /**
     * 显示在应用上面的权限(6.0以上的系统)
     *
     * @param permission 权限
     * @param callback   回调
     */
    private void onParticularPerCallback(Activity activity, String permission,
                                         IMkPermissionCallback callback) {
        // With no stored callback there is nobody to notify, so nothing is reported.
        if (null == callback) {
            return;
        }
        List<String> ps = new ArrayList<>();
        ps.add(permission);
        // If granted, onGranted then onAllGranted are called with the single permission. If
        // refused, only onRefused is called.
        if (PermissionUtils.isHasOverlaysPermission(activity)) {
            callback.onGranted(ps);
            callback.onAllGranted();
        } else {
            callback.onRefused(ps);
        }
    }

    /**
     * 安装应用的权限(8.0以上的系统)
     *
     * @param permission 权限
     * @param callback   回调
     */
    private void onParticularPerCallback2(Activity activity, String permission,
                                          IMkPermissionCallback callback) {
        if (null == callback) {
            return;
        }
        List<String> ps = new ArrayList<>();
        ps.add(permission);
        // Same decision as the overlay variant, using the install-permission check.
        if (PermissionUtils.isHasInstallPermission(activity)) {
            callback.onGranted(ps);
            callback.onAllGranted();
        } else {
            callback.onRefused(ps);
        }
    }

}
