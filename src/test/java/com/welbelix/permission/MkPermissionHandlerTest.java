/*
 * Checks MkPermissionHandler under Robolectric by playing the user's side. A runtime request shows
 * up as a started activity carrying EXTRA_REQUEST_PERMISSIONS_NAMES. answer grants some
 * permissions and feeds the results straight into the handler's fragment, found by the activity's
 * class name as its tag. Install and overlay permissions go through settings screens instead, and
 * the return from those is simulated with onActivityResult. The shared callback writes each call
 * into answers, so tests compare the exact order and content of the callbacks as one string.
 */
package com.welbelix.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.welbelix.permission.constant.PermissionConstant;
import com.welbelix.permission.inf.IMkPermissionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shadow below replaces the package manager for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MkPermissionHandlerTest.DevicePackageManager.class)
public class MkPermissionHandlerTest {
    /** 如真机一样, PackageManager.checkPermission 回答应用自己运行时权限的授权状态 */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class DevicePackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected int checkPermission(String permName, String pkgName) {
            // pkgName is ignored, so any package gets the app's own grant state, which follows
            // grantPermissions on the application shadow.
            return RuntimeEnvironment.getApplication().checkPermission(permName, Process.myPid(), Process.myUid());
        }
    }

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity activity;
    /**
     * Fresh for each test, since JUnit makes a new instance per test method.
     */
    private final List<String> answers = new ArrayList<>();
    private final IMkPermissionCallback callback = new IMkPermissionCallback() {
        @Override
        public void onGranted(List<String> permissions) {
            answers.add("granted " + permissions);
        }

        @Override
        public void onRefused(List<String> permissions) {
            answers.add("refused " + permissions);
        }

        @Override
        public void onAllGranted() {
            answers.add("all granted");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** 碎片弹出的系统权限框 */
    private ShadowActivity.IntentForResult lastRequest() {
        // Requests are posted to the main looper, so it is drained before looking;
        // getNextStartedActivityForResult also removes the intent, so each call sees the next one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String[] permissionsOf(ShadowActivity.IntentForResult request) {
        return request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /** 用户对系统权限框的回答: 授予 granted 中的权限, 其余拒绝 */
    private void answer(ShadowActivity.IntentForResult request, String... granted) {
        // Granting first means checkSelfPermission below reports 0 for granted names and -1 for
        // the rest, unless they were granted earlier; e.g. request [PHONE, STORAGE] with PHONE
        // granted gives results [0, -1].
        shadowOf(activity.getApplication()).grantPermissions(granted);
        String[] permissions = permissionsOf(request);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = activity.checkSelfPermission(permissions[i]);
        // This is the fragment the handler added under the activity's class name; calling it
        // directly stands in for the system's reply.
        MkPermissionHandlerFragment fragment = (MkPermissionHandlerFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getClass().getName());
        fragment.onRequestPermissionsResult(request.requestCode, permissions, results);
    }

    @Test
    public void createPermissionHandlerAsksForManifestDangerousPermissions() {
        MkPermissionHandler.getInstance().createPermissionHandler(activity, null, callback);
        ShadowActivity.IntentForResult request = lastRequest();
        assertEquals(PermissionConstant.REQUEST_MULTI_PERMISSION_CODE, request.requestCode);
        // Both dangerous permissions the app requests are asked for in one dialog, in this order.
        assertArrayEquals(new String[]{PHONE, STORAGE}, permissionsOf(request));
        answer(request, PHONE);
        // One granted and one refused yields both lists but no all-granted call.
        assertEquals("[granted [" + PHONE + "], refused [" + STORAGE + "]]", answers.toString());

        // 已全部授权时不再弹框
        answers.clear();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // With both granted no dialog appears and the answer is posted, hence the idle; on this
        // path no refused call with an empty list comes first.
        MkPermissionHandler.getInstance().createPermissionHandler(activity, null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[granted [" + PHONE + ", " + STORAGE + "], all granted]", answers.toString());
    }

    @Test
    public void refusedPermissionIsAskedAgainThenShowsItsTip() {
        Map<String, String> tips = new HashMap<>();
        tips.put(STORAGE, "存档需要存储权限");
        // With tips given and both flags true, a refused permission is asked a second time before
        // any callback runs.
        MkPermissionHandler.getInstance().createPermissionHandler(activity, tips, true, true, callback);
        answer(lastRequest(), PHONE);
        ShadowActivity.IntentForResult second = lastRequest();
        assertEquals(PermissionConstant.REQUEST_SECOND_PERMISSION_CODE, second.requestCode);
        assertArrayEquals(new String[]{STORAGE}, permissionsOf(second));
        assertTrue(answers.isEmpty());

        answer(second);
        // After the second refusal the toast shows "Tips", the permission and its tip on separate
        // lines, and PHONE, granted in round one, is still reported.
        assertEquals("Tips\n" + STORAGE + "\n存档需要存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals("[granted [" + PHONE + "], refused [" + STORAGE + "]]", answers.toString());
    }

    @Test
    public void requestSelfPermissionAsksOnlyForDeclaredAndNotGranted() {
        MkPermissionHandler.getInstance().requestSelfPermission(activity,
                new String[]{PHONE, Manifest.permission.CAMERA}, null, callback);
        ShadowActivity.IntentForResult request = lastRequest();
        // Only permissions that are declared and not yet granted are asked, so CAMERA is left out
        // here and is missing from the refused list too.
        assertArrayEquals(new String[]{PHONE}, permissionsOf(request));
        answer(request, PHONE);
        // This path calls onRefused even with an empty list, before onAllGranted, which is why
        // SdkImeiHelper skips empty lists.
        assertEquals("[granted [" + PHONE + "], refused [], all granted]", answers.toString());

        // 权限框被打断: 系统返回空数组, 未授权的权限算作拒绝
        answers.clear();
        MkPermissionHandler.getInstance().requestSelfPermission(activity, new String[]{STORAGE}, null, callback);
        request = lastRequest();
        ((MkPermissionHandlerFragment) activity.getFragmentManager().findFragmentByTag(activity.getClass().getName()))
                .onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        // There is also no all-granted call after an interrupted dialog.
        assertEquals("[granted [], refused [" + STORAGE + "]]", answers.toString());

        // 全部已授权: 立即回调
        answers.clear();
        // The six-argument form with both flags false also answers at once when everything is
        // granted, again without a refused call.
        MkPermissionHandler.getInstance().requestSelfPermission(activity, new String[]{PHONE}, null,
                false, false, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[granted [" + PHONE + "], all granted]", answers.toString());

        // 空列表: 不申请, 打印错误
        answers.clear();
        MkPermissionHandler.getInstance().requestSelfPermission(activity, new String[0], null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list gets no callback at all.
        assertTrue(answers.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MkPermission").stream()
                .anyMatch(log -> log.msg.equals("request error, permissions is empty")));
    }

    @Test
    public void installPermissionGoesThroughSettingsScreen() {
        PackageManager pm = activity.getPackageManager();
        // The install permission is checked with canRequestPackageInstalls, so false here forces
        // the settings screen.
        shadowOf(pm).setCanRequestPackageInstalls(false);
        MkPermissionHandler.getInstance().requestInstallPermission4OverOs8(activity, callback);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        MkPermissionHandler.getInstance().onActivityResult(activity,
                PermissionConstant.REQUEST_INSTALL_PACKAGES_CODE, Activity.RESULT_CANCELED, null);
        // Coming back still without permission reports INSTALL_PACKAGES as refused, with no
        // granted call.
        assertEquals("[refused [" + Manifest.permission.INSTALL_PACKAGES + "]]", answers.toString());

        answers.clear();
        shadowOf(pm).setCanRequestPackageInstalls(true);
        MkPermissionHandler.getInstance().requestInstallPermission4OverOs8(activity, callback);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // When already allowed, no screen opens and onAllGranted comes before onGranted, the
        // reverse of the runtime path.
        assertEquals("[all granted, granted [" + Manifest.permission.INSTALL_PACKAGES + "]]", answers.toString());

        // 没有回调时从设置页返回不崩溃
        shadowOf(pm).setCanRequestPackageInstalls(false);
        MkPermissionHandler.getInstance().requestInstallPermission4OverOs8(activity, null);
        MkPermissionHandler.getInstance().onActivityResult(activity,
                PermissionConstant.REQUEST_INSTALL_PACKAGES_CODE, Activity.RESULT_OK, null);
    }

    @Test
    public void overlayPermissionGoesThroughSettingsScreen() {
        // Overlay state comes from Settings.canDrawOverlays, shadowed here.
        ShadowSettings.setCanDrawOverlays(false);
        MkPermissionHandler.getInstance().requestOverlaysPermission4OverOs6(activity, callback);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The request code of the started screen is reused for the return, so the test needs no
        // constant for it.
        MkPermissionHandler.getInstance().onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null);
        assertEquals("[granted [" + Manifest.permission.SYSTEM_ALERT_WINDOW + "], all granted]", answers.toString());

        // 没有回调时从设置页返回不崩溃
        ShadowSettings.setCanDrawOverlays(false);
        MkPermissionHandler.getInstance().requestOverlaysPermission4OverOs6(activity, null);
        MkPermissionHandler.getInstance().onActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void specialPermissionMissingFromManifestIsRefusedWithLog() throws Exception {
        // Leaves PHONE as the only declared permission, so SYSTEM_ALERT_WINDOW appears undeclared.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{PHONE};
        MkPermissionHandler.getInstance().requestOverlaysPermission4OverOs6(activity, callback);
        // An undeclared special permission is rejected before any screen opens, with no callback
        // and only a log naming it.
        assertTrue(answers.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowLog.getLogsForTag("MkPermission").stream()
                .anyMatch(log -> log.msg.contains(Manifest.permission.SYSTEM_ALERT_WINDOW + ", 没有在清单文件中声明")));
    }

    @Test
    public void checkSelfPermissionFollowsEachKindOfPermission() {
        MkPermissionHandler handler = MkPermissionHandler.getInstance();
        assertFalse(handler.checkSelfPermission(activity, PHONE));
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        assertTrue(handler.checkSelfPermission(activity, PHONE));

        // INSTALL_PACKAGES and SYSTEM_ALERT_WINDOW follow their own system checks rather than the
        // runtime grant state.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(handler.checkSelfPermission(activity, Manifest.permission.INSTALL_PACKAGES));
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(handler.checkSelfPermission(activity, Manifest.permission.SYSTEM_ALERT_WINDOW));
    }

    @Test
    public void getVersion() {
        assertEquals(PermissionConstant.SDK_VERSION, MkPermissionHandler.getInstance().getVersion());
    }
}
