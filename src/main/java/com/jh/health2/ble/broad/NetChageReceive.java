/*
 * Handles a broadcast that carries a Bluetooth connection state and a device name, and passes the
 * result to the stored device list, the saved preferences and, when they exist, the static
 * BleConnectActivity and MainActivity instances. The "state" extra 1 means connecting, 2 means
 * connected, and any other value is treated as a failure. The broadcast code is mapped to the
 * stored device state as 1 to 1, 2 to 0 and anything else to -1, matching the codes the device
 * list displays.
 */
package com.jh.health2.ble.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jh.health2.MainActivity;
import com.jh.health2.ble.BleConnectActivity;
import com.jh.health2.myutils.BlueUtils;
import com.jh.health2.myutils.LogPrintUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.myutils.RefreshTimeAndStateUtils;
import com.jh.health2.network.PushEqInfoUtils;

public class NetChageReceive extends BroadcastReceiver {
    public static String TAG = "蓝牙模块:配对";
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG,"~~~~~~~~~~~onReceive~~~~~~~~~");

        if (null != intent) {
            // A missing "state" extra defaults to -1, which falls into the failure branch.
            Integer state = intent.getIntExtra("state", -1);

            String devName = intent.getStringExtra("devName");
            // A missing or empty name becomes a placeholder, so the equals call and the lookups
            // below never receive null.
            if (null == devName || devName.equals("")) {
                devName = "未知设备";
            }
            Log.e(TAG,String.valueOf(state));
            Log.e(TAG,devName);

            if (state == 1) {//连接中
                Log.e("蓝牙模块", "【蓝牙连接状态监听】设备连接中");
                BlueUtils.updateEq(context, devName, 1);
                if (BleConnectActivity.ins != null) {
                    BleConnectActivity.ins.setWatch();
                }
                if(MainActivity.ins!=null){
                    MainActivity.ins.sendBleState("1");
                }
            } else if (state == 2) {
                LogPrintUtils.printMsg("蓝牙数据", "【蓝牙连接状态监听】连接成功");
                //连接成功之后，更新mac地址,因为广播中没有mac地址
                if(devName.equals(BlueUtils.lastDeviceName)){
                    if(BlueUtils.lastDeviceMac!=null){
                        BlueUtils.addEq(context,BlueUtils.lastDeviceMac,devName,0);
                    }
                }

                PreferencesUtils.saveCurrentConEq(context,devName);

                BlueUtils.updateEq(context, devName, 0);
                if (BleConnectActivity.ins != null) {
                    BleConnectActivity.ins.watchConnectSuccess(devName);
                }
                if(MainActivity.ins!=null){
                    MainActivity.ins.sendBleState("0");
                }
            } else {
                LogPrintUtils.printMsg("蓝牙数据", "【蓝牙连接状态监听】连接失败");
                // On failure the device is marked -1 and the open screens are told; connection
                // info built with 0 is then passed to PushEqInfoUtils.pushEqInfo only when a
                // device serial number is saved.
                RefreshTimeAndStateUtils.initTimeForBind(context);
                BlueUtils.updateEq(context, devName, -1);
                if (BleConnectActivity.ins != null) {
                    BleConnectActivity.ins.watchConnectFail(state, devName);
                }
                if(MainActivity.ins!=null){
                    MainActivity.ins.sendBleState("-1");
                }
                if(!PreferencesUtils.getEqSn(context).equals("")){
                    PushEqInfoUtils.pushEqInfo(context,PushEqInfoUtils.getBlueConnect(context,0));
                }

            }


        }
    }


}
