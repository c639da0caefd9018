/*
 * Stores login details, consent and tip flags, device records, sync bookkeeping and user profile
 * values as key/value pairs. Most values go through a matching save and get method, and every call
 * reopens the same preferences file. Getters return a fixed default when a key was never written.
 * RefreshTimeAndStateUtils builds composite keys on top of the sync-time pair. getEqSn is the only
 * method here that reads another getter and parses its result.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

/**
 * All values live in the private "MyWidgetData" preferences file. apply() writes asynchronously,
 * so a read right after a save in another process may not see it.
 */
public class PreferencesUtils {

    public static void saveCid(Context context, String cid) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("pu_cid", cid).apply();
    }

    public static String getCid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getString("pu_cid", "");
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("pu_token", token).apply();
    }

    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getString("pu_token", "");
    }

    public static void savePhone(Context context, String phone) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("pu_phone", phone).apply();
    }

    /**
     * Cid, token and phone each default to an empty string when unset. RefreshDataUtils.connectEq
     * relies on this, treating an empty phone as not logged in.
     */
    public static String getPhone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getString("pu_phone", "");
    }

    /**
     * Only ever stores "1". getAgreeStatus returns "-1" until this has been called once, so
     * comparing against "1" separates agreed from never saved.
     */
    public static void saveAgreeStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("agree_status", "1").apply();
    }

    public static String getAgreeStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getString("agree_status", "-1");
    }

    /**
     * press_tip and press_tip2 are independent one-way flags: the save method writes "1", and the
     * getter returns "0" until then. No method in this class clears them.
     */
    public static void savePressTip(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("press_tip", "1").apply();
    }

    public static String getPressTip(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getString("press_tip", "0");
    }


    public static void savePressTip2(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("press_tip2", "1").apply();
    }

    public static String getPressTip2(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getString("press_tip2", "0");
    }


    /**
     * eqMsg and EQ_INFO are separate keys, so saveEq and saveEqInfo never overwrite each other.
     * Both getters log the stored text at error level.
     */
    public static void saveEq(Context context, String eqMsg) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("eqMsg", eqMsg).apply();
        Log.e("蓝牙模块", "保存设备信息:" + eqMsg);
    }

    public static String getEq(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        String eqMsg = preferences.getString("eqMsg", "");
        Log.e("蓝牙模块", "从本地文件获取设备信息:" + eqMsg);
        return eqMsg;
    }

    /**
     * "1" means a sync is in progress and "0" means idle.
     */
    public static void saveRefreshState(Context context, String state) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("refreshState", state).apply();
    }

    /**
     * Defaults to "0", so a fresh install never blocks RefreshDataUtils.refreshData. Because the
     * value is persisted, a "1" left by a previous run survives a restart.
     */
    public static String getRefreshState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getString("refreshState", "0");
    }


    /**
     * The key gets a "DataSyncTime_" prefix, and callers pass composite keys from
     * RefreshTimeAndStateUtils.getRefreshKey. A stored 0 and a missing key read back the same.
     */
    public static void saveSyncTime(Context context, String key, Long time) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putLong("DataSyncTime_" + key, time).apply();
    }

    /**
     * Returns 0 when unset, which getLastSyncDateByKey treats as never synced and replaces with
     * seven days ago.
     */
    public static Long getSyncTime(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getLong("DataSyncTime_" + key, 0);
    }

    /**
     * Age and sex are stored as ints and read back as 40 and 1 respectively when never saved.
     */
    public static void saveAge(Context context, int age) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putInt("use_data_age", age).apply();
    }

    public static int getAge(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getInt("use_data_age", 40);
    }

    public static void saveSex(Context context, int sex) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putInt("use_data_sex", sex).apply();
    }

    public static int getSex(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getInt("use_data_sex", 1);
    }


    /**
     * There is one entry per serial number, because the key is "SNPhone_" plus sn. Saving for a
     * new sn adds a key, and saving again for the same sn replaces its phone.
     */
    public static void saveSNPhone(Context context, String sn, String phone) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("SNPhone_" + sn, phone).apply();
    }

    public static String getSNPhone(Context context, String sn) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getString("SNPhone_" + sn, "");
    }


    public static void saveEqInfo(Context context, String eqInfo) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putString("EQ_INFO", eqInfo).apply();
        Log.e("eqcccccc", "eqMsg=saveEqInfo=" + eqInfo);
    }

    public static String getEqInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        String eqMsg = preferences.getString("EQ_INFO", "");
        Log.e("eqcccccc", "eqMsg=getEqInfo=" + eqMsg);
        return eqMsg;
    }

    /**
     * Parses the stored EQ_INFO text as JSON and reads DeviceSn. If nothing is stored, the text is
     * not valid JSON, or the field is missing, the exception is caught and "" is returned. Callers
     * must therefore check for an empty result instead of catching an exception.
     */
    public static String getEqSn(Context context) {
        String sn = "";
        try {
            String eqInfo = PreferencesUtils.getEqInfo(context);
            JSONObject object = new JSONObject(eqInfo);
            sn = object.getString("DeviceSn");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sn;
    }


    /**
     * Records the current wall-clock time in milliseconds. getClickUpdateTime returns -1 rather
     * than 0 when unset, so a never-recorded state stays distinguishable from a stored time.
     */
    public static void saveClickUpdateTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        preferences.edit().putLong("clickSaveUpdateTime", System.currentTimeMillis()).apply();
    }

    public static Long getClickUpdateTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getLong("clickSaveUpdateTime", -1);
    }


    /**
     * The write is wrapped in try/catch, so any exception while obtaining or editing preferences
     * is printed and the value is not stored.
     */
    public static void saveCurrentConEq(Context context,String eqString){

        try {
            SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
            preferences.edit().putString("saveCurrentConEq", eqString).apply();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns "-1" when nothing has been saved.
     */
    public static String getCurrentConEq(Context context){
        SharedPreferences preferences = context.getSharedPreferences("MyWidgetData", Context.MODE_PRIVATE);
        return preferences.getString("saveCurrentConEq", "-1");
    }
}
