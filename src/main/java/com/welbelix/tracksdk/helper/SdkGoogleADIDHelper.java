/*
 * Fetches the Google advertising ID on a new thread through Play services' AdvertisingIdClient and
 * reports it to an IDeviceIDRequestCallback. It passes true and the ID on success, or false and
 * "unknown" when one of the caught exceptions occurs. The callback runs on that worker thread, not
 * the caller's, and getInstance hands out one shared instance.
 */
package com.welbelix.tracksdk.helper;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.welbelix.tracksdk.inf.IDeviceIDRequestCallback;
import com.welbelix.tracksdk.util.CommonLog;

import java.io.IOException;

public class SdkGoogleADIDHelper {
    private static SdkGoogleADIDHelper instance;

    public static SdkGoogleADIDHelper getInstance() {
        if (instance == null)
            instance = new SdkGoogleADIDHelper();
        return instance;
    }

    public void getGoogleADID(final Context context, final IDeviceIDRequestCallback callback) {
        // getAdvertisingIdInfo blocks and cannot run on the main thread, hence the separate
        // thread; getGoogleADID itself returns at once.
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        // Exceptions other than the four caught below end the thread without any
                        // callback.
                        getGoogleADIDSuccess(true, adInfo.getId(), callback);
                    } catch (IllegalStateException e) {
                        printErrorLog(e);
                        getGoogleADIDFailed(false, "unknown", callback);
                    } catch (GooglePlayServicesRepairableException e) {
                        printErrorLog(e);
                        getGoogleADIDFailed(false, "unknown", callback);
                    } catch (IOException e) {
                        printErrorLog(e);
                        getGoogleADIDFailed(false, "unknown", callback);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        printErrorLog(e);
                        getGoogleADIDFailed(false, "unknown", callback);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            CommonLog.e(e.getMessage(), e);
            getGoogleADIDFailed(false, "unknown", callback);
        }
    }

    private void printErrorLog(Throwable e) {
        CommonLog.e("获取谷歌广告ID失败, " + e.getClass().getSimpleName() + ", " + e.getMessage());
    }

    private void getGoogleADIDSuccess(boolean isSuccess, String id, IDeviceIDRequestCallback callback) {
        if (callback != null) {
            callback.onRequestCallback(isSuccess, "获取成功", id);
        }
    }

    private void getGoogleADIDFailed(boolean isSuccess, String id, IDeviceIDRequestCallback callback) {
        if (callback != null) {
            callback.onRequestCallback(isSuccess, "获取失败", id);
        }
    }
}
