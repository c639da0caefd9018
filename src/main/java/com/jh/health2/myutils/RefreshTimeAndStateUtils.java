/*
 * Builds per-user, per-device-family preference keys for sync timestamps and works out where each
 * sync window starts. It also resets the shared refresh state. Keys from getRefreshKey feed the
 * sync-time entries in PreferencesUtils. getLastSyncDateByKey turns a stored timestamp into a
 * start time clamped to the last 30 days, defaulting to the last 7.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.util.Log;

import com.jh.health2.network.ConfigUtil;

import java.util.Calendar;

public class RefreshTimeAndStateUtils {
    /**
     * Thirty days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
     */
    public static Long MAX_SYNC_DATE = 30 * 60 * 60 * 24 * 1000L;

    public static String REFRESH_TYPE_BLOOD_PRESSURE = "REFRESH_TYPE_BLOOD_PRESSURE";
    public static String REFRESH_TYPE_STEP = "REFRESH_TYPE_STEP";
    public static String REFRESH_TYPE_HEALTH_DATA = "REFRESH_TYPE_HEALTH_DATA";
    public static String REFRESH_TYPE_ECG = "REFRESH_TYPE_ECG";
    public static String REFRESH_TYPE_STRESS = "REFRESH_TYPE_STRESS";
    public static String REFRESH_TYPE_SLEEP = "REFRESH_TYPE_SLEEP";
    public static String REFRESH_TYPE_TD = "REFRESH_TYPE_TD";

    public static Long last_sync_time = 0L;
    /**
     * Five minutes in milliseconds (300,000), used by RefreshDataUtils.refreshData as its throttle
     * window.
     */
    public static Long sync_time_space = 5 * 60 * 1000L;


    /**
     * Any proName containing BLE_NAME_SH maps to BLE_NAME_SH, and every other name maps to
     * BLE_NAME_SB. The key becomes type_family_phone, for example REFRESH_TYPE_STEP_ then the SH
     * family name, an underscore and the phone. Because the phone is part of the key, each
     * logged-in user keeps separate sync times.
     */
    public static String getRefreshKey(Context context, String type, String proName) {
        String phone = PreferencesUtils.getPhone(context);
        if (proName.contains(ConfigUtil.BLE_NAME_SH) || proName.equals(ConfigUtil.BLE_NAME_SH)) {
            proName = ConfigUtil.BLE_NAME_SH;
        } else {
            proName = ConfigUtil.BLE_NAME_SB;
        }
        return type + "_" + proName + "_" + phone;
    }


    public static void initTime(Context context) {
        PreferencesUtils.saveRefreshState(context, "0");
    }


    /**
     * Writes 0 for all seven data types, so the next getLastSyncDateByKey for each type falls back
     * to the last seven days.
     */
    public static void  initLastSyncTime(Context context,String proName){

        PreferencesUtils.saveSyncTime(context, getRefreshKey(context, REFRESH_TYPE_BLOOD_PRESSURE, proName), 0L);
        PreferencesUtils.saveSyncTime(context, getRefreshKey(context, REFRESH_TYPE_STEP, proName), 0L);
        PreferencesUtils.saveSyncTime(context, getRefreshKey(context, REFRESH_TYPE_HEALTH_DATA, proName), 0L);
        PreferencesUtils.saveSyncTime(context, getRefreshKey(context, REFRESH_TYPE_ECG, proName), 0L);
        PreferencesUtils.saveSyncTime(context, getRefreshKey(context, REFRESH_TYPE_STRESS, proName), 0L);
        PreferencesUtils.saveSyncTime(context, getRefreshKey(context, REFRESH_TYPE_SLEEP, proName), 0L);
        PreferencesUtils.saveSyncTime(context, getRefreshKey(context, REFRESH_TYPE_TD, proName), 0L);

    }


    public static String getRefreshState(Context context) {
        return PreferencesUtils.getRefreshState(context);
    }

    public static void saveRefreshIng(Context context, String state) {
        PreferencesUtils.saveRefreshState(context, state);
    }

    /**
     * Same reset as initTime: both write "0" to the refresh state.
     */
    public static void initTimeForBind(Context context) {
        PreferencesUtils.saveRefreshState(context, "0");
    }


    /**
     * 获取最近同步时间
     */
    public static Long getLastSyncDateByKey(Context context, String key, String sn) {
        // The sn argument is passed as getRefreshKey's proName, so it is reduced to a device
        // family rather than kept as a serial number.
        Long syncTime = PreferencesUtils.getSyncTime(context, getRefreshKey(context, key, sn));
        if (syncTime.longValue() == 0) {
            // A stored 0 means never synced; seven days is 604,800,000 ms before now.
            syncTime = System.currentTimeMillis() - 7 * 60 * 60 * 24 * 1000L;
            Log.e("蓝牙模块", "获取最近同步时间,不存在,取最近7天;" + key + "_" + sn + "_" + DateUtils.getYYYYMMDDSS(syncTime));
        } else {
            Log.e("蓝牙模块", "获取最近同步时间;" + key + "_" + sn + "_" + DateUtils.getYYYYMMDDSS(syncTime));
        }
        //如果syncTime少于30天之前
        if (syncTime < (System.currentTimeMillis() - MAX_SYNC_DATE)) {
            syncTime = System.currentTimeMillis() - MAX_SYNC_DATE;
            Log.e("蓝牙模块", "获取最近同步时间;间隔超过30天了，设置最长30天" + key + "_" + sn);
        }

        return syncTime;
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so the result is local midnight of
     * the day containing time.
     */
    public static long getStartOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0); // 设置小时为0（午夜12点）
        calendar.set(Calendar.MINUTE, 0); // 设置分钟为0
        calendar.set(Calendar.SECOND, 0); // 设置秒数为0
        calendar.set(Calendar.MILLISECOND, 0); // 设置毫秒为0
        return calendar.getTimeInMillis(); // 返回时间戳
    }

    /**
     * Stamps the current time under the same composite key, so the next getLastSyncDateByKey for
     * this type and device family starts from here.
     */
    public static void saveLastSyncDateByKey(Context context, String key, String sn) {
        Long time = System.currentTimeMillis();
        Log.e("蓝牙模块", "保存最近同步时间;" + key + "_" + sn + "_" + DateUtils.getYYYYMMDDSS(time));
        PreferencesUtils.saveSyncTime(context, getRefreshKey(context, key, sn), time);
    }
}
