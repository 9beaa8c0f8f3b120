// Small replacement for the OkSocket library class of that name: the library's log, on or off.
package com.brilevex.motioncamera.oksocket.core.utils;

import android.util.Log;

public class SLog {
    private static final String TAG = "OkSocket";
    private static volatile boolean isDebug;

    public static void setIsDebug(boolean isDebug) {
        SLog.isDebug = isDebug;
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }
}
