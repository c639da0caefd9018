/*
 * Sets the given activity window's status bar to the app's colorPrimaryDark color, resolved
 * through ContextCompat.
 */
package com.jh.health2.myutils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.jh.health2.R;

/**
 * 状态栏设置
 */
public class BarUtils {

    public static void initBar(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
}
