/*
 * Obtains the OAID, VAID and AAID device identifiers through MdidSdkHelper and passes them to an
 * AppIdsUpdater. getDeviceIds starts the SDK with this object as its listener. Depending on the
 * return code, the result either arrives later through OnSupport or is reported at once as
 * "unknown" for all three. The isCallbackAgain flag, reset at the start of each getDeviceIds, lets
 * onCallback deliver at most one result per request.
 */
package com.welbelix.tracksdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.welbelix.tracksdk.util.CommonLog;

import java.util.HashMap;
import java.util.Map;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener; //匿名标识符监听

    private boolean isCallbackAgain = false;

    public MiitHelper(AppIdsUpdater callback) {
        this._listener = callback;
    }

    public void getDeviceIds(Context context) {
        // Cleared first so a flag left set by an earlier request does not suppress this one's
        // callback.
        isCallbackAgain = false;
        long timeCost = System.currentTimeMillis();
        // 通过反射调用
        int errCode = CallFromReflect(context);

        timeCost = System.currentTimeMillis() - timeCost;
        // Codes 1008611, 1008612, 1008613 and 1008615 mean no identifiers will arrive, so
        // "unknown" is sent now; 1008614 defers to OnSupport, and any other code, including 0,
        // sends nothing here.
        switch (errCode) {
            case 1008611:
                // 不支持的设备厂商
                onCallback("unknown", "unknown", "unknown");
                break;
            case 1008612:
                // 不支持的设备
                onCallback("unknown", "unknown", "unknown");
                break;
            case 1008613:
                // 加载配置文件出错
                onCallback("unknown", "unknown", "unknown");
                break;
            case 1008614:
                // 结果在回调中返回
                break;
            case 1008615:
                // 反射调用出错
                onCallback("unknown", "unknown", "unknown");
                break;
            default:
                break;
        }

        printLog("consume time:" + timeCost + "ms");
        printLog("return value: " + errCode + " " + getInitResultMsg(errCode));
    }

    /**
     * 以反射的方式调用sdk获取匿名设备标识符
     */
    private int CallFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    /**
     * 直接调用sdk获取匿名设备标识符
     */
    private int DirectCall(Context context) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(context, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier returns without calling onCallback, so the listener hears nothing for
        // this request.
        if (_supplier == null) {
            return;
        }
        String oaid = getDevicesInfo(_supplier.getOAID()); //获取OAID
        String vaid = getDevicesInfo(_supplier.getVAID()); //获取VAID
        String aaid = getDevicesInfo(_supplier.getAAID()); //获取AAID
        printLog("_supplier " + _supplier.isSupported() + ", oaid:" + oaid);
        // The supplier is shut down after its three values are read and before the listener runs.
        _supplier.shutDown();
        onCallback(oaid, vaid, aaid);
    }

    private String getDevicesInfo(String value) {
        return TextUtils.isEmpty(value) ? "unknown" : value;
    }

    /**
     * Used only for logging; codes not in the map give null.
     */
    private String getInitResultMsg(int code) {
        Map<Integer, String> errormsgs = new HashMap<>();
        errormsgs.put(0, "获取成功");
        errormsgs.put(1008612, "不支持的设备");
        errormsgs.put(1008613, "加载配置文件出错");
        errormsgs.put(1008611, "不支持的设备厂商");
        errormsgs.put(1008614, "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        errormsgs.put(1008615, "反射调用出错");
        return errormsgs.get(code);
    }

    private void printLog(String message) {
        CommonLog.d("MiitHelper " + message);
    }

    /**
     * The flag is set even with no listener, so a later result for the same request is still
     * dropped.
     */
    private void onCallback(String oaid, String vaid, String aaid) {
        if (_listener != null && !isCallbackAgain) {
            _listener.onIdsAvalid(oaid, vaid, aaid);
        }
        isCallbackAgain = true;
    }

    /**
     * sdk执行完毕后回调此接口
     */
    public interface AppIdsUpdater {
        void onIdsAvalid(String oaid, String vaid, String aaid);
    }
}
