/*
 * checkInstallPermission tells whether this app may install packages, and requestInstallPermission
 * opens the settings page where the user can allow it.
 */
package com.jh.health2.myutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 安装未知来源应用的权限
 */
public class InstallPermissionUtil {

    public static boolean checkInstallPermission(Activity activity) {
        // Before API 26 there is no per-app grant, so this reports true. From API 26 on, the
        // PackageManager decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 打开本应用的"安装未知应用"设置页，结果回到 onActivityResult
     */
    public static void requestInstallPermission(Activity activity, int requestCode) {
        // This settings action exists only from API 26, which matches the only case where the
        // check can return false.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
