/*
 * Reads the installed app's version code and shows a dialog offering an update. On confirmation,
 * the fixed download URL is written into the caller's MyOnClickListener before its onClick runs.
 */
package com.jh.health2.myutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.PackageInfoCompat;

/**
 * 版本号与更新提示
 */
public class UpdateDialogHelper {
    /**
     * 应用下载地址（与 MainActivity 中的下载链接一致）
     */
    public static final String APP_DOWNLOAD_URL = "https://downloads.example/download/app";

    public static int getCurrentAppVersion(Context context) {
        try {
            // getLongVersionCode puts the major version code in the high 32 bits. The int cast
            // keeps only the low 32 bits, which equal the plain versionCode.
            return (int) PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 signals that the package lookup failed.
            return 0;
        }
    }

    public static void checkUpdate(Activity activity, MyOnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("版本更新")
                .setMessage("发现新版本，是否立即更新？")
                .setPositiveButton("立即更新", (dialog, which) -> {
                    // appUrl must be set before onClick, because onClick receives a null View and
                    // has only this field to tell it what to download.
                    listener.appUrl = APP_DOWNLOAD_URL;
                    listener.onClick(null);
                })
                .setNegativeButton("稍后再说", null)
                .show();
    }
}
