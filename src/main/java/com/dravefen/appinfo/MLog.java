/*
 * Writes error-level log lines through android.util.Log, but only while isEnableLog is true.
 */
package com.dravefen.appinfo;

import android.util.Log;

public class MLog {
    public static boolean isEnableLog=false;

    public static void e(String tag, String str) {
        if (isEnableLog) {
            Log.e(tag, str);
        }
    }
}
