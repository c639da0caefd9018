/*
 * Logs messages at error level under a tag built from a fixed prefix.
 */
package com.jh.health2.myutils;

import android.util.Log;

public class LogPrintUtils {

    public static void printMsg(String msgtag, String msg) {
        Log.e("蓝牙模块-" + msgtag, msg);
    }
}
