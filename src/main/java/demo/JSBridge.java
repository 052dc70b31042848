/*
 * Keeps a static reference to the activity that MainActivity.onCreate stores.
 */
package demo;

import android.app.Activity;

/**
 * 游戏脚本调用的桥
 */
public class JSBridge {
    public static Activity mMainActivity;
}
