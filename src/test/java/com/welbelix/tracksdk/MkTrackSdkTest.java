/*
 * Runs MkTrackSdk end to end under Robolectric against a local TrackServer built with the key
 * "key". The server puts each report it receives into its events queue as a map with a "method"
 * entry. Reports are sent on worker threads and answered on the main looper, so waitFor polls
 * while draining that looper and nextEvent blocks on the queue. The telephony shadow supplies a
 * fixed device ID, and refuseImeiPermission plays the user denying the system dialog. Tests cover
 * start-up with and without the phone permission, the fields each report carries, signature
 * rejection and the three reconnect behaviours.
 */
package com.welbelix.tracksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welbelix.permission.MkPermissionHandlerFragment;
import com.welbelix.tracksdk.constant.ComConstant;
import com.welbelix.tracksdk.constant.ComStateCode;
import com.welbelix.tracksdk.entity.GameRoleInfo;
import com.welbelix.tracksdk.entity.InitParams;
import com.welbelix.tracksdk.entity.OrderInfo;
import com.welbelix.tracksdk.entity.UserInfo;
import com.welbelix.tracksdk.helper.ComLocalSaveHelper;
import com.welbelix.tracksdk.helper.SdkImeiHelper;
import com.welbelix.tracksdk.inf.SdkInitListener;
import com.welbelix.tracksdk.net.ApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import trackserver.TrackServer;

@RunWith(RobolectricTestRunner.class)
public class MkTrackSdkTest {
    private static final String IMEI = "860000000000001";

    private TrackServer server;
    private Activity activity;
    private final List<String> answers = new ArrayList<>();
    private final SdkInitListener listener = new SdkInitListener() {
        @Override
        public void onInitSuccess() {
            answers.add("success");
        }

        @Override
        public void onInitFailed(int code, String msg) {
            answers.add("failed " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed and the URL is built from whatever getPort reports; REQUEST_URL is
        // static, so every request goes here until a test changes it.
        server = new TrackServer(0, "key");
        ComConstant.REQUEST_URL = "http://127.0.0.1:" + server.getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // readImei gets this value whenever the permission is granted.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; each round drains the main looper so posted
        // callbacks and dialogs run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static InitParams params(String apiKey, boolean forceImei, int reconnectType) {
        InitParams initParams = new InitParams();
        initParams.gameID = 7;
        // The server checks signatures with "key", so any other apiKey makes every report fail.
        initParams.apiKey = apiKey;
        initParams.forceImeiPermission = forceImei;
        initParams.networkErrorReconnectType = reconnectType;
        return initParams;
    }

    private void initGranted(InitParams initParams) throws InterruptedException {
        // Granting first lets requestImei read at once, with no dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MkTrackSdk.getInstance().sdkInit(activity, initParams, listener);
        waitFor(() -> answers.contains("success"));
    }

    private Map<String, String> nextEvent(String method) throws InterruptedException {
        // Events are taken one at a time in arrival order; each test waits for one before sending
        // the next, so the order is fixed.
        Map<String, String> event = server.events.poll(10, TimeUnit.SECONDS);
        assertEquals(method, event.get("method"));
        return event;
    }

    /** 系统权限框: 用户拒绝 */
    private void refuseImeiPermission() {
        // The permission request is posted, so the looper is drained before the dialog intent can
        // be taken.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        MkPermissionHandlerFragment fragment = (MkPermissionHandlerFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getClass().getName());
        // -1 is the denied result, so READ_PHONE_STATE comes back refused.
        fragment.onRequestPermissionsResult(request.requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
    }

    @Test
    public void getSdkVersion() {
        assertEquals(ComConstant.SDK_VERSION, MkTrackSdk.getSdkVersion());
    }

    @Test
    public void sdkInitReadsImeiAndStoresDeviceIds() throws Exception {
        initGranted(params("key", true, 0));
        assertEquals(IMEI, SdkImeiHelper.getInstance().getImei());
        String oaid = ComLocalSaveHelper.getInstance().getDevicesOaid();
        // The OAID must be present and not "unknown", while the GAID is only waited for because it
        // arrives later.
        assertFalse(oaid.isEmpty() || oaid.equals("unknown"));
        // Robolectric 没有谷歌服务
        waitFor(() -> ComLocalSaveHelper.getInstance().getGaid().equals("unknown"));
    }

    @Test
    public void sdkInitFailsWithoutContextOrListener() {
        MkTrackSdk.getInstance().sdkInit(null, new InitParams(), listener);
        // A null context fails at once, with no looper idle needed; the null-listener call below
        // passes as long as it does not throw.
        assertEquals("[failed " + ComStateCode.SDK_INIT_FAILED + "]", answers.toString());
        MkTrackSdk.getInstance().sdkInit(activity, new InitParams(), null);
    }

    @Test
    public void forcedImeiPermissionGoesThroughSettingsScreen() throws Exception {
        MkTrackSdk.getInstance().sdkInit(activity, params("key", true, 0), listener);
        // With forcing on, a refusal opens the app's settings screen instead of completing
        // start-up.
        refuseImeiPermission();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // 初始化未完成: 不上报
        MkTrackSdk.getInstance().trackInit(activity);
        assertNull(server.events.poll(500, TimeUnit.MILLISECONDS));

        // 回来时仍未授权: 再次打开设置; 其它请求码忽略
        MkTrackSdk.getInstance().onActivityResult(activity, settings.requestCode, Activity.RESULT_CANCELED, null);
        // Each return without the permission opens settings again with the same request code.
        assertEquals(settings.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        MkTrackSdk.getInstance().onActivityResult(activity, 1, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(answers.isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once granted, the next return with the settings code reads the device ID and completes
        // start-up; the listener runs after the looper is drained.
        MkTrackSdk.getInstance().onActivityResult(activity, settings.requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success]", answers.toString());
        assertEquals(IMEI, SdkImeiHelper.getInstance().getImei());
    }

    @Test
    public void refusedImeiWithoutForceStillInits() {
        MkTrackSdk.getInstance().sdkInit(activity, params("key", false, 0), listener);
        refuseImeiPermission();
        shadowOf(Looper.getMainLooper()).idle();
        // Without forcing, a refusal still completes start-up and leaves the IMEI as "unknown".
        assertEquals("[success]", answers.toString());
        assertEquals("unknown", SdkImeiHelper.getInstance().getImei());
    }

    @Test
    public void trackEventsReachServerWithTheirFields() throws Exception {
        initGranted(params("key", true, 0));
        MkTrackSdk sdk = MkTrackSdk.getInstance();
        sdk.trackInstall(activity);
        assertEquals(IMEI, nextEvent("install").get("imei"));
        sdk.trackInit(activity);
        // gameId comes from the InitParams given at start-up, which ApiManager reads back from
        // ComLocalSaveHelper.
        assertEquals("7", nextEvent("init").get("gameId"));

        UserInfo user = new UserInfo();
        user.userID = "u1";
        sdk.trackLogin(activity, user);
        // ApiManager fills userId from ComLocalSaveHelper's stored user info, and this value also
        // appears in the later recharge report.
        assertEquals("u1", nextEvent("login").get("userId"));

        GameRoleInfo role = new GameRoleInfo();
        role.roleId = "r1";
        role.roleLevel = "12";
        role.type = GameRoleInfo.TYPE_LEVEL_UP;
        OrderInfo order = new OrderInfo();
        order.orderId = "o1";
        order.amount = 600;
        sdk.trackRecharge(activity, order, role);
        Map<String, String> recharge = nextEvent("recharge");
        // Order fields, role fields and the base userId all travel in one recharge report, with
        // 600 sent as "600".
        assertEquals("o1 600 r1 u1", recharge.get("orderId") + " " + recharge.get("amount") + " "
                + recharge.get("roleId") + " " + recharge.get("userId"));
        sdk.trackRoleInfo(activity, role);
        Map<String, String> reportRole = nextEvent("reportRole");
        // Role level and the role's type string are sent as they were set.
        assertEquals("12 2", reportRole.get("roleLevel") + " " + reportRole.get("type"));

        // Waits for the SDK's own log of a successful role report, under CommonLog's tag.
        waitFor(() -> ShadowLog.getLogsForTag("MkTrackSdk").stream()
                .anyMatch(log -> log.msg.equals("report reportRole：success")));
    }

    @Test
    public void serverRefusesWrongApiKey() throws Exception {
        initGranted(params("wrong", true, 0));
        List<String> results = new ArrayList<>();
        ApiManager.getInstance().callSdkSubmitInit(activity, (resultCode, requestType, resultMessage, keyValues) ->
                results.add(resultCode + " " + resultMessage + " " + keyValues.get("errorMsg")));
        waitFor(() -> !results.isEmpty());
        // On a signature mismatch the server answers with a non-zero code and "sign error", which
        // also fills errorMsg, hence the message twice.
        assertEquals(ComStateCode.API_REQUEST_ERROR + " sign error sign error", results.get(0));
        // A rejected report is not recorded as an event.
        assertTrue(server.events.isEmpty());
    }

    @Test
    public void serverDownFollowsReconnectType() throws Exception {
        String liveUrl = ComConstant.REQUEST_URL;
        // A stopped server leaves a port with no listener, so each post fails and takes the
        // network-error path.
        TrackServer down = new TrackServer(0, "key");
        down.stop();
        ComConstant.REQUEST_URL = "http://127.0.0.1:" + down.getPort();
        List<Integer> results = new ArrayList<>();

        // 无提示: 直接回调错误
        initGranted(params("key", true, ComConstant.API_NERWORK_ERR_RECONN_NONE));
        ApiManager.getInstance().callSdkSubmitInit(activity, (code, type, msg, keyValues) -> results.add(code));
        waitFor(() -> !results.isEmpty());
        assertEquals(ComStateCode.API_REQUEST_ERROR, (int) results.get(0));

        // OK 和取消: 取消回调 API_REQTEST_CANCEL
        results.clear();
        // The stored InitParams object is changed in place; onNetworkError reads it on each
        // failure.
        ComLocalSaveHelper.getInstance().getInitParams().networkErrorReconnectType = ComConstant.API_NERWORK_ERR_RECONN_OKCANCEL;
        ApiManager.getInstance().callSdkSubmitInit(activity, (code, type, msg, keyValues) -> results.add(code));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ComStateCode.API_REQTEST_CANCEL, (int) results.get(0));

        // 只有确定: 服务器恢复后确定重新发送
        ShadowAlertDialog.reset();
        ComLocalSaveHelper.getInstance().getInitParams().networkErrorReconnectType = ComConstant.API_NERWORK_ERR_RECONN_ONLYOK;
        MkTrackSdk.getInstance().trackInstall(activity);
        // reset cleared the earlier dialog, so this wait ends only on the dialog from the install
        // report.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // Restoring the live URL before pressing OK works because request reads REQUEST_URL again
        // on the retry.
        ComConstant.REQUEST_URL = liveUrl;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nextEvent("install");
    }
}
