/*
 * Stand-in for the OAID SDK of the Mobile Security Alliance (移动安全联盟 MSA SDK).
 * It answers as a device that supports OAID: the OAID is made once per run, VAID and AAID are empty.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdk {
    /**
     * 结果在回调中返回
     */
    private static final int INIT_INFO_RESULT_DELAY = 1008614;

    private static final String OAID = UUID.randomUUID().toString();

    public int InitSdk(Context context, IIdentifierListener listener) {
        // Calls the listener before returning, unlike the real SDK, which answers later.
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return OAID;
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }

            @Override
            public void shutDown() {
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }
}
