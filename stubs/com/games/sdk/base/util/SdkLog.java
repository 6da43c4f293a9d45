/*
 * Small working replacement for the game platform SDK's log, over android.util.Log.
 */
package com.games.sdk.base.util;

import android.util.Log;

public class SdkLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
