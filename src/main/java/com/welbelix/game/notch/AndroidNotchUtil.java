/*
 * Detects a display cutout (notch), measures it, and switches a window between cutout-aware
 * full-screen layout and normal layout. Each public entry point tries several device-specific
 * reflection probes before the standard Android DisplayCutout APIs, and stops at the first probe
 * that succeeds. Every probe catches its own exceptions, logs them and reports failure, so a
 * missing class, method or field moves control to the next probe. getNotchSize chains
 * isFullScreen, hasNotchInScreen and the size probes. getInsetRects, getSafeInsetRect and
 * _COMMON_hasNotchInScreen all depend on getDisplayCutout. The class keeps no state and reads
 * everything from the Context or Activity passed in.
 */
package com.welbelix.game.notch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AndroidNotchUtil {
    public static final String TAG = "AndroidNotchUtil";


    /**
     * 判断是否有刘海屏，依次尝试各厂商接口和原生接口
     */
    public static boolean hasNotchInScreen(Context ctx) {
        boolean ret = false;
        // The do/while(false) block is a breakable scope: each probe's result is stored in ret,
        // and the first true ends the search, so later probes never run once an earlier one
        // reports a notch.
        do {
            if (ret = _Samsung_hasNotchInScreen(ctx))
                break;
            if (ret = _Huawei_hasNotchInScreen(ctx))
                break;
            if (ret = _VIVO_hasNotchInScreen(ctx))
                break;
            if (ret = _Xiaomi_hasNotchInScreen(ctx))
                break;
            if (ret = _OPPO_hasNotchInScreen(ctx))
                break;
            // _COMMON_hasNotchInScreen only reports true for an Activity context, so a plain
            // application context relies entirely on the probes above.
            if (ret = _COMMON_hasNotchInScreen(ctx))
                break;
        } while (false);
        return ret;
    }

    private static boolean _Samsung_hasNotchInScreen(Context ctx) {
        boolean ret = false;
        do {
            try {
                Resources res = ctx.getResources();
                // getIdentifier returns 0 when the named framework string does not exist;
                // cutoutSpec then stays null and the result is false without logging.
                int id = res.getIdentifier("config_mainBuiltInDisplayCutout",
                        "string", "android");
                String cutoutSpec = null;
                if (id > 0) {
                    cutoutSpec = res.getString(id);
                }
                // True only when the resource exists and holds a non-empty string; the break skips
                // the error log, which is reached only when a lookup throws.
                ret = cutoutSpec != null && !TextUtils.isEmpty(cutoutSpec);
                break;
            } catch (Exception e) {
            }
            Log.e(TAG, "Samsung :: Can not update hasDisplayCutout");
        } while (false);
        return ret;
    }

    private static boolean _Huawei_hasNotchInScreen(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            // Loading by name through the context's class loader means a device without this class
            // throws ClassNotFoundException, which is logged and leaves the result false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The reflective result is unboxed to boolean; a non-Boolean return would throw
            // ClassCastException, which is caught by the generic handler below.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Huawei :: hasNotchInScreen ClassNotFoundException > " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Huawei :: hasNotchInScreen NoSuchMethodException > " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "Huawei :: hasNotchInScreen Exception > " + e.toString());
        }
        return ret;
    }

    private static boolean _VIVO_hasNotchInScreen(Context ctx) {
        boolean ret = false;
        try {
            ClassLoader cl = ctx.getClassLoader();
            Class aClass = cl.loadClass("android.util.FtFeature");
            Method method = aClass.getMethod("isFeatureSupport", int.class);
            // Passes the feature id 0x00000020 to isFeatureSupport; a failure in loading, lookup
            // or invocation is logged by exception type and yields false.
            ret = (boolean) method.invoke(aClass, 0x00000020);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "VIVO :: hasNotchInScreen ClassNotFoundException > " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "VIVO :: hasNotchInScreen NoSuchMethodException > " + e.toString());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "VIVO :: hasNotchInScreen IllegalAccessException > " + e.toString());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "VIVO :: hasNotchInScreen InvocationTargetException > " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "VIVO :: hasNotchInScreen Exception > " + e.toString());
        }
        return ret;
    }

    /**
     * 读取系统属性ro.miui.notch，仅在SDK 26及以下尝试
     */
    private static boolean _Xiaomi_hasNotchInScreen(Context ctx) {
        boolean ret = false;
        do {
            // An SDK_INT above O (API 26) skips the probe, so on newer releases this returns false
            // and detection falls through to the later probes.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                Log.w(TAG, "Xiaomi :: hasNotchInScreen in P/Q");
                break;
            }
            try {
                ClassLoader cl = ctx.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = "ro.miui.notch";
                params[1] = 0;
                // Calls the static getInt with a null receiver and a default of 0, so a missing
                // property reads as 0; only the exact value 1 counts as a notch, and 2, for
                // example, still returns false.
                int hasNotch = (int) getInt.invoke(null, params);
                if (hasNotch == 1)
                    ret = true;
            } catch (Exception e) {
                Log.e(TAG, "Xiaomi :: hasNotchInScreen Exception > " + e.toString());
            }
        } while (false);
        return ret;
    }

    private static boolean _OPPO_hasNotchInScreen(Context ctx) {
        boolean ret = false;
        try {
            PackageManager pm = ctx.getPackageManager();
            String fea = "com.oppo.feature.screen.heteromorphism";
            // hasSystemFeature reports whether the package manager lists this named feature, so no
            // reflection is needed here.
            ret = pm.hasSystemFeature(fea);
        } catch (Exception e) {
            Log.e(TAG, "OPPO :: hasNotchInScreen Exception > " + e.toString());
        }
        return ret;
    }

    private static boolean _COMMON_hasNotchInScreen(Context ctx) {
        boolean ret = false;
        do {
            if (!(ctx instanceof Activity))
                break;
            // Any non-null cutout object counts as a notch; no bounding rects are inspected.
            if (getDisplayCutout((Activity) ctx) != null)
                ret = true;
        } while (false);
        return ret;
    }

    /**
     * 获取刘海区域范围rect
     */
    public static List<Rect> getInsetRects(Activity ctx) {
        try {
            Object cutout = getDisplayCutout(ctx);
            if (cutout != null) {
                Class displayCutout = cutout.getClass();
                Method getBoundingRects = displayCutout.getMethod("getBoundingRects");
                // Unchecked cast of the returned list. Callers get null both when there is no
                // cutout and when any reflective step throws, so they must null-check before
                // indexing.
                return (List<Rect>) getBoundingRects.invoke(cutout);
            }
        } catch (Exception e) {
            Log.e(TAG, "get inset rects error > " + e.toString());
        }
        return null;
    }

    /**
     * 获取安全区
     */
    public static Rect getSafeInsetRect(Activity ctx) {
        Rect ret = null;
        do {
            try {
                Object cutout = getDisplayCutout(ctx);
                if (cutout == null)
                    break;
                Class displayCutout = cutout.getClass();
                Method getSafeInsetBottom = displayCutout.getMethod("getSafeInsetBottom");
                Method getSafeInsetLeft = displayCutout.getMethod("getSafeInsetLeft");
                Method getSafeInsetRight = displayCutout.getMethod("getSafeInsetRight");
                Method getSafeInsetTop = displayCutout.getMethod("getSafeInsetTop");

                // The four insets are packed into Rect's left, top, right and bottom fields, so
                // ret.right is the right inset in pixels, not a right-edge coordinate; a top-only
                // cutout gives, for example, (0, 80, 0, 0).
                ret = new Rect((int) getSafeInsetLeft.invoke(cutout),
                        (int) getSafeInsetTop.invoke(cutout),
                        (int) getSafeInsetRight.invoke(cutout),
                        (int) getSafeInsetBottom.invoke(cutout));

            } catch (Exception e) {
                Log.e(TAG, "get safe inset rect error > " + e.toString());
            }
        } while (false);
        return ret;
    }

    public static Object getDisplayCutout(Activity ctx) {
        Object ret = null;
        do {
            //版本限制，以反射方式实现
            try {
                // getRootWindowInsets returns null before the decor view is attached;
                // insets.getClass() then throws NullPointerException, which is caught, so the
                // method returns null until the window is attached.
                View decorView = ctx.getWindow().getDecorView();
                Method getRootWindowInsets = decorView.getClass().getMethod("getRootWindowInsets");
                Object insets = getRootWindowInsets.invoke(decorView);
                Class windowInsets = insets.getClass();
                Method getDisplayCutout = windowInsets.getMethod("getDisplayCutout");
                // ret can also be null when the insets carry no cutout, and callers treat that the
                // same as a failed lookup.
                ret = getDisplayCutout.invoke(insets);
            } catch (Exception e) {
                Log.e(TAG, "get DisplayCutout error > " + e.toString());
            }
        } while (false);
        return ret;
    }

    public static int[] getNotchSize(Activity ctx) {
        // These are the defaults returned when a gate below fails; the final ordering step leaves
        // {10000000, 0} unchanged because the width is already the larger value.
        int width = 10000000;
        int height = 0;

        int[] ret = new int[]{width, height};

        do {
            // 非全面屏，不计算刘海
            if (!isFullScreen(ctx))
                break;

            // Both gates must pass before any size probe runs, so a window without cutout layout
            // enabled reports the default size even on a notched device.
            if (!hasNotchInScreen(ctx))
                break;

            // Each size probe writes into ret in place and returns true only on success; the first
            // success ends the chain.
            if (_Huawei_getNotchSize(ctx, ret))
                break;

            if (_Xiaomi_getNotchSize(ctx, ret))
                break;

            List<Rect> rects = getInsetRects(ctx);
            if (rects != null && rects.size() > 0) {
                // Only the first bounding rect is used, so with several cutouts just that one's
                // size is reported.
                ret[0] = rects.get(0).width();
                ret[1] = rects.get(0).height();
            } else {//如果接口没有数据，可以尝试这里
                // The status bar height becomes the notch height, and ret[0] keeps the 10000000
                // default.
                ret[1] = _getStatusHeight(ctx);
            }
        } while (false);
        //横竖适配逻辑
        width = ret[0];
        height = ret[1];
        // Orders the pair so ret[0] holds the larger side and ret[1] the smaller, making the
        // result independent of orientation; a rect 80 wide and 900 tall becomes {900, 80}.
        ret[0] = width > height ? width : height;
        ret[1] = width > height ? height : width;

        Log.e(TAG, "getNotchSize > width = " + ret[0] + ", height = " + ret[1]);
        return ret;
    }

    private static boolean _Huawei_getNotchSize(Context ctx, int[] ret) {
        boolean ok = true;
        try {
            ClassLoader cl = ctx.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Returning false on any exception lets getNotchSize fall through to
            // _Xiaomi_getNotchSize and then to the standard cutout rects.
            int[] rets = (int[]) get.invoke(HwNotchSizeUtil);
            ret[0] = rets[0];
            ret[1] = rets[1];
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
            ok = false;
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
            ok = false;
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
            ok = false;
        }
        return ok;
    }

    private static boolean _Xiaomi_getNotchSize(Context ctx, int[] ret) {
        boolean ok = true;
        do {
            // Uses the same API 26 cutoff as _Xiaomi_hasNotchInScreen; above it, this reports
            // failure without touching ret.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                Log.w(TAG, "Xiaomi :: getNotchSize in P/Q");
                ok = false;
                break;
            }
            Resources resources = ctx.getResources();
            int resourceId = 0;
            do {
                resourceId = resources.getIdentifier("notch_width", "dimen", "android");
                if (resourceId <= 0) {
                    ok = false;
                    break;
                }
                // Both identifiers are resolved before anything is written, so a missing width or
                // height resource leaves ret untouched.
                int heightId = resources.getIdentifier("notch_height", "dimen", "android");
                if (heightId <= 0) {
                    ok = false;
                    break;
                }
                // getDimensionPixelSize converts each dimension resource to whole pixels for the
                // current display.
                int width = resources.getDimensionPixelSize(resourceId);
                ret[0] = width;
                int height = resources.getDimensionPixelSize(heightId);
                ret[1] = height;
            } while (false);
        } while (false);
        return ok;
    }

    private static int _getStatusHeight(Context ctx) {
        int resourceId = 0;
        int statusHeight = 0;
        Resources resources = ctx.getResources();
        do {
            // When the resource is absent this returns 0, which getNotchSize then reports as the
            // notch height.
            resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                statusHeight = resources.getDimensionPixelSize(resourceId);
        } while (false);
        return statusHeight;
    }

    /**
     * 设置全面屏
     */
    public static boolean setFullScreen(Activity ctx, boolean fullScreen) {
        boolean ret = false;
        do {
            // Success here means the variant's reflective setup worked; the actual window update
            // is queued on the UI thread afterwards, and later variants are not tried.
            if (ret = _Huawei_setFullScreen(ctx, fullScreen))
                break;
            if (ret = _Xiaomi_setFullScreen(ctx, fullScreen))
                break;

            //尝试用原生安卓接口
            ret = _COMMON_setFullScreen(ctx, fullScreen);
        } while (false);
        return ret;
    }

    private static boolean _Huawei_setFullScreen(final Activity ctx, boolean fullScreen) {
        boolean ret = true;
        final WindowManager.LayoutParams lp = ctx.getWindow().getAttributes();
        try {
            Class clx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = clx.getConstructor(WindowManager.LayoutParams.class);
            // Wraps the window's attributes in LayoutParamsEx and adds or clears the mask
            // 0x00010000 through it; a missing class, constructor or method throws, and the result
            // is false.
            Object obj = con.newInstance(lp);

            Method method = clx.getMethod((fullScreen ? "addHwFlags" : "clearHwFlags"), int.class);
            method.invoke(obj, 0x00010000);

            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reapplies the window's current attributes on the UI thread so the window
                    // picks up changed flags; this runs after the method has already returned.
                    ctx.getWindow().setAttributes(ctx.getWindow().getAttributes());
                }
            });
        } catch (Exception e) {
            ret = false;
            Log.e(TAG, "call _Huawei_setFullScreen fail > " + e.toString());
        }
        return ret;
    }

    private static boolean _Xiaomi_setFullScreen(final Activity ctx, boolean fullScreen) {
        boolean ret = true;
        do {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                Log.w(TAG, "Xiaomi :: setFullScreen in P/Q");
                ret = false;
                break;
            }
            try {
                // Only the existence of addExtraFlags or clearExtraFlags on Window is checked
                // here; a missing method makes this variant fail, so _COMMON_setFullScreen runs.
                final Method method = Window.class.getMethod(fullScreen ? "addExtraFlags" : "clearExtraFlags", int.class);
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Errors from this call occur later on the UI thread and are only
                            // logged, because the enclosing method has already returned true.
                            method.invoke(ctx.getWindow(), 0x00000100 | 0x00000400 | 0x00000200);
                        } catch (Exception e) {
                            Log.e(TAG, "call _Xiaomi_setFullScreen fail 2 > " + e.toString());
                        }
                    }
                });

            } catch (Exception e) {
                ret = false;
                Log.e(TAG, "call _Xiaomi_setFullScreen fail > " + e.toString());
            }
        } while (false);

        return ret;
    }

    private static boolean _COMMON_setFullScreen(final Activity ctx, boolean fullScreen) {
        boolean ret = true;

        final Window window = ctx.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();

        try {
            // The reflective lookup fails with NoSuchFieldException on SDKs without
            // layoutInDisplayCutoutMode, which is reported as false.
            Field field = lp.getClass().getField("layoutInDisplayCutoutMode");
            field.setAccessible(true);
            int value = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;

            if (fullScreen) {
                value = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } else {
                value = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }

            // Sets the mode on lp, then posts setAttributes to the UI thread so the window applies
            // it there.
            field.setInt(lp, value);

            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    window.setAttributes(lp);
                }
            });
        } catch (Exception e) {
            ret = false;
            Log.e(TAG, "call _COMMON_setFullScreen fail > " + e.toString());
        }
        return ret;
    }

    /**
     * 判断当前是否全面屏
     */
    public static boolean isFullScreen(Activity ctx) {
        // Returns true as soon as any variant reports full-screen; a false from one check lets the
        // next check run.
        do {
            if (_Huawei_isFullScreen(ctx))
                return true;
            if (_Xiaomi_isFullScreen(ctx))
                return true;

            //尝试原生安卓接口
            boolean isFull = _COMMON_isFullScreen(ctx);
            if (isFull)
                return true;
        } while (false);
        return false;
    }

    private static boolean _Huawei_isFullScreen(Activity ctx) {
        boolean ret = false;

        final WindowManager.LayoutParams lp = ctx.getWindow().getAttributes();
        try {
            Class clx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = clx.getConstructor(WindowManager.LayoutParams.class);
            Object obj = con.newInstance(lp);

            Method method = clx.getMethod("getHwFlags");
            int bit = (int) method.invoke(obj);
            // Tests the same 0x00010000 mask that _Huawei_setFullScreen adds or clears.
            bit = bit & 0x00010000;
            ret = (bit != 0);
        } catch (Exception e) {
            ret = false;
            Log.e(TAG, "call _Huawei_isFullScreen fail > " + e.toString());
        }
        return ret;
    }

    private static boolean _Xiaomi_isFullScreen(Activity ctx) {
        boolean ret = false;
        do {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                Log.w(TAG, "Xiaomi :: isFullScreen in P/Q");
                break;
            }
            try {
                Field field = WindowManager.LayoutParams.class.getField("extraFlags");
                int extraFlags = field.getInt(ctx.getWindow().getAttributes());
                // Masks with the same three bits that _Xiaomi_setFullScreen sets or clears; any
                // one of them counts, so extraFlags of 0x100 gives true.
                extraFlags = extraFlags & (0x00000100 | 0x00000400 | 0x00000200);
                ret = (extraFlags != 0);
            } catch (Exception e) {
                ret = false;
                Log.e(TAG, "call _Xiaomi_isFullScreen fail > " + e.toString());
            }
        } while (false);
        return ret;
    }

    private static boolean _COMMON_isFullScreen(Activity ctx) {
        boolean ret = false;
        final WindowManager.LayoutParams lp = ctx.getWindow().getAttributes();
        int mode = 0;
        try {
            Field field = lp.getClass().getField("layoutInDisplayCutoutMode");
            field.setAccessible(true);
             // If the field lookup throws, mode stays 0 and the check below yields false.
             mode = field.getInt(lp);
        } catch (Exception e) {
            ret = false;
            Log.e(TAG, "call _COMMON_isFullScreen fail > " + e.toString());
        }

        // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES is 1, so this tests bit 0: SHORT_EDGES (1) and
        // ALWAYS (3) give true, and DEFAULT (0) and NEVER (2) give false.
        int val = mode & WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        ret = (val != 0);
        return ret;
    }

}
