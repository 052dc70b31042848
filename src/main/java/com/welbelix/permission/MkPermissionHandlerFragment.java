/*
 * Headless fragment that carries out one runtime-permission request for MkPermissionHandler.
 * onActivityCreated reads the arguments and takes either the manifest's dangerous permissions or
 * the caller's array, skips those already held, and asks the system for the rest.
 * onRequestPermissionsResult re-checks each permission, optionally repeats the request once for
 * refused ones, then reports granted and refused lists to the callback held in PermissionHelper
 * and removes the fragment. The granted list is static and shared by all instances; the refused
 * and current-granted lists belong to each instance.
 */
package com.welbelix.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbelix.permission.constant.PermissionConstant;
import com.welbelix.permission.entity.MkPermission;
import com.welbelix.permission.helper.PermissionHelper;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.permission.utils.LogUtil;
import com.welbelix.permission.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MkPermissionHandlerFragment extends Fragment {

    /**
     * Static, so all fragment instances share it. Each request path clears it first; it then holds
     * the permissions already held before the request plus those granted by the dialogs.
     */
    private static List<String> grantedPermissionList = new ArrayList<>();// 已获取的权限用于回调
    /**
     * Filled by mkCheckSelfPermission and cleared before the second round, so the final onRefused
     * list holds only what the retry left refused.
     */
    private List<String> refusedPermissionList = new ArrayList<>();// 被拒绝的权限
    /**
     * Accumulates across the first and second request rounds, so permissions granted in either
     * round reach onGranted.
     */
    private List<String> curGrantedPermissionList = new ArrayList<>();// 当前已获取的权限用于权限再次申请
    private boolean isShowPermissionTips = false;//是否弹出拒绝权限后的提示
    private boolean isRequestAgain = false;// 如果有权限被拒绝了，是否进行二次请求
    /**
     * Holds the manifest-filtered array most recently passed to requestPermissions;
     * mkCheckSelfPermission falls back to it when the result arrays are empty.
     */
    private String[] requestingPermissions = new String[0];// 正在申请的权限

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // onActivityCreated runs once the fragment is attached, so getActivity() is available for
        // the work below. Flags absent from the bundle read as false.
        Bundle bundle = getArguments();
        if (null != bundle) {
            int type = bundle.getInt("request_type");
            String[] permissions = bundle.getStringArray("permissions");

            isShowPermissionTips = bundle.getBoolean("is_show_permission_tips");
            isRequestAgain = bundle.getBoolean("is_request_again");
            // The AUTO path requests from the manifest and ignores the permissions key; the SELF
            // path needs a non-empty array.
            if (type == PermissionConstant.AUTO_REQUEST_CODE) {//自动
                mkCreatePermissionHandler();
            }
            if (type == PermissionConstant.SELF_REQUEST_CODE) {//手动
                // 如果申请的权限有为空的直接退出
                if (null != permissions && permissions.length >= 1) {
                    requestSelfPermission(getActivity(), permissions);
                } else {
                    LogUtil.e("request error, permissions is empty");
                }
            }
        } else {
            LogUtil.e("request error, bundle is null");
        }
    }

    /**
     * Copies the list into a new array of the same size, keeping its order; an empty list gives an
     * empty array.
     */
    private String[] getStrings4List(List<String> list) {
        String[] permissions = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            permissions[i] = list.get(i);
        }
        return permissions;
    }

    /**
     * 权限请求
     *
     * @param activity    Activity
     * @param permissions permissions
     */
    private void requestSelfPermission(Activity activity, String[] permissions) {
        try {
            // All three lists are reset so results from an earlier request, including another
            // instance's entries in the static granted list, do not carry into this one.
            grantedPermissionList.clear();
            refusedPermissionList.clear();
            curGrantedPermissionList.clear();
            List<String> tempRequestPermissionList = new ArrayList<>();
            for (int j = 0; j < permissions.length; j++) {
                // Permissions already held, including the install and overlay special cases, are
                // counted as granted without a dialog; only the rest are requested. Example: for
                // [CAMERA, RECORD_AUDIO] with CAMERA held, only RECORD_AUDIO is requested, and
                // CAMERA is reported later alongside the dialog's outcome.
                if (MkPermissionHandler.getInstance().checkSelfPermission(activity, permissions[j])) {
                    grantedPermissionList.add(permissions[j]);
                } else {
                    tempRequestPermissionList.add(permissions[j]);
                }
            }
            String[] realPermissions = getStrings4List(tempRequestPermissionList);
            if (realPermissions.length > 0) {
                // 请求权限
                mkRequestPermission(realPermissions);
                LogUtil.e("MkPermissionHandler");
                LogUtil.e("------申请的权限 START------");
                for (int i = 0; i < permissions.length; i++) {
                    LogUtil.d(permissions[i]);
                }
                LogUtil.e("------申请的权限 END------");
            } else {
                // Everything is already held, so no dialog is shown and the callback receives the
                // whole requested list at once.
                IMkPermissionCallback callback = PermissionHelper.getInstance().getMkPermissionCallback();
                callback.onGranted(grantedPermissionList);
                callback.onAllGranted();
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * 权限请求(根据清单文件来申请权限)
     *
     * @param activity Activity
     */
    private void requestPermission4Manifest(Activity activity) {
        try {
            // Each MkPermission pairs a declared dangerous permission with whether it is currently
            // allowed. The loop splits them into held and to-request lists and keeps the full list
            // for the all-granted report.
            List<MkPermission> permissions = PermissionUtils.getManifestDangerousPermission(activity);
            List<String> permissionDec4Manifest = new ArrayList<>();// 清单文件中的危险权限集合
            List<String> permissionDecList = new ArrayList<>();// 需要申请的权限集合
            boolean isAllGranted = true;
            grantedPermissionList.clear();
            for (int i = 0; i < permissions.size(); i++) {
                MkPermission permission = permissions.get(i);
                String permissionDec = permission.getPermissionDec();
                permissionDec4Manifest.add(permissionDec);
                if (permission.isAllow()) {
                    grantedPermissionList.add(permissionDec);
                } else {
                    permissionDecList.add(permissionDec);
                    isAllGranted = false;
                }
            }
            // Taken when every declared dangerous permission is held, and also when the manifest
            // declares none, since the flag starts true. The callback is then answered here and
            // the fragment removed at once.
            if (isAllGranted) {//已经获得所有权限
                LogUtil.d("已经获得所有权限");
                IMkPermissionCallback callback = PermissionHelper.getInstance().getMkPermissionCallback();
                if (null != callback) {
                    callback.onGranted(permissionDec4Manifest);
                    callback.onAllGranted();
                }

                onPermissionHandleComplete(activity);
            } else {
                // 请求权限
                String[] tempPermissions = new String[permissionDecList.size()];
                for (int i = 0; i < permissionDecList.size(); i++) {
                    tempPermissions[i] = permissionDecList.get(i);
                }
                mkRequestPermission(tempPermissions);
                LogUtil.e("MkPermissionHandler");
                LogUtil.e("------需要申请的权限 START------");
                // Logs every declared dangerous permission, not only the ones being requested.
                for (int i = 0; i < permissions.size(); i++) {
                    LogUtil.d(permissions.get(i).toString());
                }
                LogUtil.e("------需要申请的权限 END------");
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * 回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two codes this fragment issues are handled; the second-round code comes from
        // the retry in mkCheckSelfPermission.
        if (requestCode == PermissionConstant.REQUEST_MULTI_PERMISSION_CODE ||
                requestCode == PermissionConstant.REQUEST_SECOND_PERMISSION_CODE) {
            // The callback is fetched when the result arrives, so it is whichever one the most
            // recent MkPermissionHandler call stored.
            IMkPermissionCallback callback = PermissionHelper.getInstance().getMkPermissionCallback();
            mkCheckSelfPermission(getActivity(), permissions, grantResults, requestCode, callback);
        }
    }


    /**
     * 权限申请完毕后的后续处理
     * <p>
     * 移除当前申请框架
     **/
    private void onPermissionHandleComplete(Activity activity) {
        try {
            // Removal ends this request. The static granted list is not reset here but at the
            // start of the next request.
            activity.getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    //-----------------------------------------------------------------------------
    // 以下代码为：根据清单（AndroidManifest）文件自动申请权限所用方法
    //-----------------------------------------------------------------------------

    /**
     * 安卓6，7，8，9动态权限申请
     * <p>
     * callback：代表权限申请结果的回调列表;
     * <p>
     * 权限申请必须在AndroidManifest文件中声明
     * <p>
     * 需要申请权限的代码方法中调用
     */
    public void mkCreatePermissionHandler() {
        refusedPermissionList.clear();
        curGrantedPermissionList.clear();

        requestPermission4Manifest(getActivity());
    }

    //-----------------------------------------------------------------------------
    // 以下代码为：动态权限申请所用方法
    //-----------------------------------------------------------------------------

    /**
     * 单个权限动态申请
     *
     * @param permission  permission
     * @param requestCode requestCode
     */

    private void mkRequestPermission(String permission, int requestCode) {
        String[] permissions = {permission};
        mkRequestPermission(permissions, requestCode);
    }

    /**
     * 多权限动态申请：
     * <p>
     * @param permissions permissions
     */
    private void mkRequestPermission(String[] permissions) {
        // One-round requests use REQUEST_MULTI_PERMISSION_CODE, which is the code that allows one
        // retry for refused permissions.
        mkRequestPermission(permissions, PermissionConstant.REQUEST_MULTI_PERMISSION_CODE);
    }

    /**
     * 多权限动态申请：
     * <p>
     * @param permissions permissions
     * @param requestCode requestCode
     */
    private void mkRequestPermission(String[] permissions, int requestCode) {
        // Below API 23 (Android 6.0) there are no runtime permissions, so no dialog is shown and
        // no result arrives through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.d("当前版本不需要动态申请权限");
            return;
        }

        //根据清单文件申请权限
        printContainsPermissionLog(getActivity());
        // Permissions missing from the manifest are dropped. If none remain, requestPermissions is
        // skipped and requestingPermissions keeps its previous value.
        String[] tempPermissions = realPermissionDecs4ManifestFile(getActivity(), permissions);
        if (tempPermissions.length > 0) {
            // 进行权限请求
            requestingPermissions = tempPermissions;
            // The system shows its dialog and replies through this fragment's
            // onRequestPermissionsResult with the same requestCode.
            requestPermissions(tempPermissions, requestCode);
        }
    }

    /**
     * 自动申请权限时，防止同时申请清单尚未声明的权限和清单文件中没有字段造成闪退的问题
     *
     * @param context     Context
     * @param permissions permissions
     * @return permissionsSet
     */
    private String[] realPermissionDecs4ManifestFile(Context context, String[] permissions) {
        try {
            // Returns one flag per input permission in the same order, so index i here matches
            // permissions[i] below.
            Boolean[] isExistsPermissions = PermissionUtils.permissionIsExistsManifestFile(context, permissions);

            // An empty flag array is logged for the whole set; the loop then yields an empty
            // result.
            if (isExistsPermissions.length <= 0) {
                LogUtil.e("当前权限" + Arrays.toString(permissions) + "没有在AndroidManifest文件中声明，不进行申请！！！");
            }

            List<String> permissionsSet = new ArrayList<>();
            for (int i = 0; i < isExistsPermissions.length; i++) {
                if (isExistsPermissions[i]) {
                    permissionsSet.add(permissions[i]);
                } else {
                    LogUtil.e("当前权限" + permissions[i] + "没有在AndroidManifest文件中声明，不进行申请！！！");
                }
            }
            permissions = new String[permissionsSet.size()];
            permissionsSet.toArray(permissions);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
        // permissions is reassigned only at the end of the try block, so if an exception
        // interrupts the filtering, the unfiltered input array is returned.
        return permissions;
    }

    /**
     * 打印已声明但未获得授权的特殊权限
     *
     * @param context Context
     */
    private void printContainsPermissionLog(Context context) {
        // 权限=android.permission.REQUEST_INSTALL_PACKAGES
        boolean isInstallsBool = PermissionUtils.permissionIsExistsManifestFile(context, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // 权限=android.permission.SYSTEM_ALERT_WINDOW
        boolean isWindowBool = PermissionUtils.permissionIsExistsManifestFile(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
        // Both checks run only for permissions the manifest declares, so undeclared special
        // permissions produce no log.
        if (isInstallsBool) {
            if (!PermissionUtils.isHasInstallPermission(context)) {
                // 没有获取到权限，需要在使用的地方申请该权限
                LogUtil.e("权限=" + Manifest.permission.INSTALL_PACKAGES + ", 未获得授权，需要在使用时进行申请");
            }
        }
        if (isWindowBool) {
            if (!PermissionUtils.isHasOverlaysPermission(context)) {
                // 没有获取到权限，需要在使用的地方申请该权限
                LogUtil.e("权限=" + Manifest.permission.SYSTEM_ALERT_WINDOW + ", 未获得授权，需要在使用时进行申请");
            }
        }
    }

    //-----------------------------------------------------------------------------
    // 以下代码为：处理回调所用方法
    //-----------------------------------------------------------------------------

    /**
     * 权限弹框提示
     */
    private static void showPermissionTip(Activity activity, String permission) {
        // Builds a toast reading "Tips", a newline, the permission name, a newline, then its tip
        // text; the trailing semicolon is removed before showing.
        Map<String, String> permissionTipMap = PermissionHelper.getInstance().getPermissionTipMap();
        StringBuilder tipsBuilder = new StringBuilder();
        tipsBuilder.append("Tips").append("\n");

        // With no tips configured there is nothing to show.
        if (null == permissionTipMap || permissionTipMap.size() <= 0) {
            return;
        }

        boolean isShowTips = false;
        // Every pass looks up the same permission. After the first append its entry is set to an
        // empty string, so later passes find an empty tip and add nothing. Example: in a
        // three-entry map with a tip for CAMERA, the CAMERA tip is appended once.
        for (int i = 0; i < permissionTipMap.size(); i++) {
            String tip = permissionTipMap.get(permission);
            if (!TextUtils.isEmpty(tip)) {
                if (!MkPermissionHandler.getInstance().checkSelfPermission(activity, permission)) {
                    tipsBuilder.append(permission).append("\n")
                            .append(tip).append(";");
                    // Blanking the entry in the stored map also means this permission's tip is
                    // shown at most once while the map remains in PermissionHelper.
                    permissionTipMap.put(permission, "");
                    isShowTips = true;
                }
            }
        }
        if (isShowTips) {
            // Removes the ";" appended after the tip.
            tipsBuilder.deleteCharAt(tipsBuilder.length() - 1);
            Toast.makeText(activity, tipsBuilder.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断权限集合
     *
     * @param permissions  . 权限名称
     * @param grantResults . 权限结果，对应上面的权限名
     * @param requestCode  . 请求码
     * @param callback     . 回调
     */
    private void mkCheckSelfPermission(Activity activity, String[] permissions, int[] grantResults, int requestCode, IMkPermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (grantResults.length == 0) {// 申请被打断时系统返回空数组，按正在申请的权限检查
            permissions = requestingPermissions;
        }
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            // The state is re-read instead of taken from grantResults, so install and overlay
            // permissions also go through their special checks.
            boolean isHasPermission = MkPermissionHandler.getInstance().checkSelfPermission(activity, permission);
            if (!isHasPermission) {// 权限是否已经 授权 GRANTED ---授权  DINIED---拒绝
                // After a denial this returns false when the user chose not to be asked again, or
                // when device policy forbids asking, so tips are limited to permanent refusals.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    // 用户选择了不再询问
                    if (isShowPermissionTips) {
                        showPermissionTip(activity, permission);
                    }
                }
                // Each refused permission is recorded whether or not a tip was shown.
                refusedPermissionList.add(permission);
            } else {
                curGrantedPermissionList.add(permission);
            }
        }

        // A retry happens only after the first round, when something was refused and
        // isRequestAgain is set. The retry uses REQUEST_SECOND_PERMISSION_CODE, so its result goes
        // to the reporting branch. Example: A, B, C requested and B, C refused, so round two asks
        // for B and C. If B is granted, onGranted gets A and B (plus any already held) and
        // onRefused gets C.
        if (requestCode == PermissionConstant.REQUEST_MULTI_PERMISSION_CODE && refusedPermissionList.size() != 0 && isRequestAgain) {

            if (refusedPermissionList.size() > 0) {
                String tempPermissions[] = new String[refusedPermissionList.size()];
                for (int i = 0; i < refusedPermissionList.size(); i++) {
                    tempPermissions[i] = refusedPermissionList.get(i);
                }
                // Cleared before the retry so the second round fills it with only its own
                // refusals.
                refusedPermissionList.clear();
                //  进行第二次申请
                mkRequestPermission(tempPermissions, PermissionConstant.REQUEST_SECOND_PERMISSION_CODE);
            }
        } else {
            if (null != callback) {
                // Adds this request's dialog grants to the permissions that were already held;
                // that same list object is passed to the callback.
                grantedPermissionList.addAll(curGrantedPermissionList);
                callback.onGranted(grantedPermissionList);
                callback.onRefused(refusedPermissionList);

                // onAllGranted comes after onGranted and onRefused, and only when the refused list
                // is empty.
                if (refusedPermissionList.size() == 0) {
                    callback.onAllGranted();
                }
            }
            // The fragment is removed whether or not a callback was present.
            onPermissionHandleComplete(activity);
        }
    }
}
