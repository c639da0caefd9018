/*
 * Shows a reminder about a home-screen shortcut and stores whether the user asked not to see it
 * again.
 */
package com.jh.health2.myutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

public class ShortcutDialog {
    /**
     * Because setCancelable(false) is set, the dialog closes only through a button. The positive
     * button stores false and the negative button stores true.
     */
    public static void showCheckDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("快捷方式创建提示")
                .setMessage("请在桌面查看是否添加成功\n若未添加成功，可在桌面手动长按应用图标添加")
                .setPositiveButton("我知道了", (dialog, which) -> {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("shortcut_pref", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("dont_show_again", false);
                    editor.apply();
                })
                .setNegativeButton("不再提示", (dialog, which) -> {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("shortcut_pref", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("dont_show_again", true);
                    editor.apply();
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Returns true until the negative button has been pressed, because a missing flag reads as
     * false.
     */
    public static boolean shouldShowDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("shortcut_pref", Context.MODE_PRIVATE);
        return !prefs.getBoolean("dont_show_again", false);
    }
}
