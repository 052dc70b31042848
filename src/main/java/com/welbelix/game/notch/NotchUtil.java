/*
 * Static facade that forwards each notch and full-screen query to AndroidNotchUtil. Every call
 * passes whatever activity JSBridge.mMainActivity holds at that moment, so callers need no
 * activity reference of their own.
 */
package com.welbelix.game.notch;

import android.graphics.Rect;
import android.os.Build;

import demo.JSBridge;

import java.util.List;

public class NotchUtil {

    public static boolean isNotchSupported() {
        // The check is strictly greater than O (API 26), so it holds only from API 27 upward, and
        // API 26 itself returns false.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
    }

    //判断是否有刘海屏，综合各厂商接口判断
    public static boolean hasNotchInScreen() {
        return AndroidNotchUtil.hasNotchInScreen(JSBridge.mMainActivity);
    }

    //是否能取到DisplayCutout
    public static boolean hasCutout() {
        // Only tests whether a DisplayCutout object was obtained, separately from the combined
        // check in hasNotchInScreen.
        return AndroidNotchUtil.getDisplayCutout(JSBridge.mMainActivity) != null;
    }

    //两个元素的数组[0]:width, [1]:height
    public static int[] getNotchSize() {
        return AndroidNotchUtil.getNotchSize(JSBridge.mMainActivity);
    }

    //设置全面屏
    public static boolean setFullScreen(boolean fullScreen) {
        return AndroidNotchUtil.setFullScreen(JSBridge.mMainActivity, fullScreen);
    }

    //判断当前是否全面屏
    public static boolean isFullScreen() {
        return AndroidNotchUtil.isFullScreen(JSBridge.mMainActivity);
    }

    //获取刘海区域范围rect
    public static List<Rect> getInsetRects() {
        return AndroidNotchUtil.getInsetRects(JSBridge.mMainActivity);
    }

    // 获取安全范围
    public static Rect getSafeInsetRect() {
        return AndroidNotchUtil.getSafeInsetRect(JSBridge.mMainActivity);
    }

}
