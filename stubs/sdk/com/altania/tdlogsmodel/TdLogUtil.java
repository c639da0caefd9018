package com.altania.tdlogsmodel;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the wearable SDK's logger: writes to Logcat.
 */
public class TdLogUtil {

    public static void i(String tag, Object... msg) {
        Log.i(tag, Arrays.toString(msg));
    }

    public static void w(String tag, Object... msg) {
        Log.w(tag, Arrays.toString(msg));
    }
}
