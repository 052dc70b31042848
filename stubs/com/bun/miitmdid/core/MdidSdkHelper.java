/*
 * Stand-in for the OAID SDK of the Mobile Security Alliance (移动安全联盟 MSA SDK).
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // isLogOn is ignored here; the real SDK uses it to switch logging.
        return new MdidSdk().InitSdk(context, listener);
    }
}
