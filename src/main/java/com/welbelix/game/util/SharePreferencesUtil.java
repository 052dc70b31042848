/*
 * Tracks the app's first launch with one boolean in a private preferences file: the first
 * getIsFirstOpenApp call returns true and stores the flag, so every later call returns false.
 */
package com.welbelix.game.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesUtil {

    private static String SHARED_PREFS = "mk_txt";

    /**
     * commit writes synchronously, so the flag is saved before the caller continues.
     */
    public static void setIsFirstOpenApp(SharedPreferences sharedPrefs, boolean isFirstOpenApp) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("First_Open_App", isFirstOpenApp);
        editor.commit();
    }
    /**
     * 用于标记是否第一次打开app
     */
    public static boolean getIsFirstOpenApp(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        boolean isFirstOpenApp = sharedPrefs.getBoolean("First_Open_App", false);
        // A stored true means an earlier call already ran.
        if (isFirstOpenApp) {
            return false;
        } else {
            //第一次打开
            setIsFirstOpenApp(sharedPrefs, true);
            return true;
        }
    }
}
