/*
 * Starts a data sync from the connected device, subject to a five-minute throttle, and connects or
 * disconnects devices through HiHealthDataStore. The throttle combines the persisted refresh state
 * from RefreshTimeAndStateUtils with the in-memory lastBeginSyncTime. Device lookups come from
 * BlueUtils.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.util.Log;

import com.jh.health2.bean.BleEq;
import com.altania.iwear.listener.ResultCallback;
import com.altania.iwearkit.data.store.HiHealthDataStore;

import java.util.List;

public class RefreshDataUtils {
    public static String TAG = "蓝牙模块:配对";
    /**
     * Held only in memory, so after a process restart it is 0 and a persisted "1" state no longer
     * blocks a sync.
     */
    public static long lastBeginSyncTime = 0L;

    /**
     * Disconnects each device returned by BlueUtils.getEq, using its MAC address. The callbacks
     * only log their result code.
     */
    public static void loginOut(Context context) {
        List<BleEq> bleEqs = BlueUtils.getEq(context);
        if (bleEqs.size() > 0) {
            for (BleEq bleEq : bleEqs) {
                LogPrintUtils.printMsg("蓝牙数据", "【蓝牙设备断开连接】退出登录，将设备断开连接,设备名称:" + bleEq.bleName);
                HiHealthDataStore.disconnectDevice(context, bleEq.bleMac, new ResultCallback() {
                    @Override
                    public void onResult(int code, Object obj) {
                        Log.i(TAG, "disconnectDevice onResult:" + code);
                        LogPrintUtils.printMsg("蓝牙数据", "【蓝牙设备断开连接】disconnectDevice onResult:" + code);
                    }
                });
            }
        }
    }

    public static void refreshData(Context context) {
        String refreshState = RefreshTimeAndStateUtils.getRefreshState(context);
        Log.i("蓝牙模块", "同步数据状态:" + refreshState);
        // Example with sync_time_space of 300,000 ms and a sync started at t=1,000,000: a call at
        // 1,200,000 returns early, while one at 1,300,001 proceeds.
        if (refreshState.equals("1")) {
            //正在刷新中，限制5分钟刷新
            if (System.currentTimeMillis() > (lastBeginSyncTime + RefreshTimeAndStateUtils.sync_time_space)) {
                LogPrintUtils.printMsg("蓝牙数据", "可以刷新数据！！！虽然数据刷新中,但是上次刷新时间间隔超过了5分钟，可以执行数据获取操作");
            } else {
                LogPrintUtils.printMsg("蓝牙数据", "禁止刷新数据！！！数据已经在刷新中,且上次刷新时间间隔在5分钟内");
                return;
            }
        }
        // With no connected device nothing is changed, so the refresh state and lastBeginSyncTime
        // keep their previous values.
        BleEq bleEq = BlueUtils.getConnectEq(context);
        if (bleEq != null) {
            // The timestamp and the "1" state are set before the sync is handed to
            // GetHuaWeiDataToDayUtils, so a second call during that sync is throttled.
            lastBeginSyncTime = System.currentTimeMillis();
            RefreshTimeAndStateUtils.saveRefreshIng(context, "1");
            LogPrintUtils.printMsg("血压", "【同步状态更新】设置全局同步中");
            LogPrintUtils.printMsg("蓝牙数据", "#########开始刷新当天数据!!!!!!############同步设备名称:" + bleEq.bleName);
            GetHuaWeiDataToDayUtils.getBloodPressure(context, bleEq);
        }
    }

    public static void connectEq(Context context, BleEq bleEq) {
        String phone = PreferencesUtils.getPhone(context);
        // getPhone returns "" when no phone was saved, and that case is treated as not logged in.
        if (phone.equals("")) {
            LogPrintUtils.printMsg("蓝牙数据", "【蓝牙设备连接】用户未登录，不进行连接操作");
            return;
        }
        LogPrintUtils.printMsg("蓝牙数据", "【蓝牙设备连接】进行连接操作,设备名称:" + bleEq.bleName);
        HiHealthDataStore.connectDevice(context, bleEq.bleName, bleEq.bleMac, new ResultCallback() {
            @Override
            public void onResult(int code, Object obj) {
                LogPrintUtils.printMsg("蓝牙数据", "【蓝牙设备连接】connectDevice onResult:" + code);
            }
        });
    }

}
