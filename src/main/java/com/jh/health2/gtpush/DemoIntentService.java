/*
 * Receives callbacks from the Getui push SDK. A pass-through message is parsed from JSON into
 * MyBushBean and, only when a phone number is saved, is shown as a phone notification, forwarded
 * to a watch through HiHealthDataStore, or both, depending on the digits in remindWay. A new
 * client id is stored through both PreferencesUtils and CidUtils. The remaining callbacks only log
 * or do nothing.
 */
package com.jh.health2.gtpush;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.jh.health2.bean.BleEq;
import com.jh.health2.mynotifi.NotificationUtils;
import com.jh.health2.myutils.BlueUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.network.CidUtils;
import com.jh.health2.network.ConfigUtil;
import com.altania.iwear.listener.ResultCallback;
import com.altania.iwearkit.data.store.HiHealthDataStore;

import java.util.List;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

    /**
     * 收到透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        try {
            byte[] payload = msg.getPayload();
            // The bytes are decoded with the platform default charset.
            String payloadData = new String(payload);
            Log.d("intentSer", "蓝牙模块 receiver payload = " + payloadData);

            Gson gson = new Gson();

            // Invalid JSON throws here; an empty payload gives a null bean, so the next field read
            // throws instead. Both cases end in the catch block below.
            MyBushBean bushBean = gson.fromJson(payloadData, new TypeToken<MyBushBean>() {
            }.getType());

            String remindMethod = bushBean.remindWay;
            // A message without remindWay falls back to "1", which means a phone notification
            // only.
            if (remindMethod == null) {
                remindMethod = "1";
            }

            String taskid = msg.getTaskId();
            String messageid = msg.getMessageId();
            // An empty saved phone number counts as logged out, and then nothing is shown at all.
            if(!PreferencesUtils.getPhone(context).equals("")){
                //登录了发通知
                Log.d("intentSer", "蓝牙模块 用户登录开始提醒 ");
                // remindWay is matched by substring, so "13" triggers both the phone notification
                // and the watch path, while "3" alone sends only to the watch.
                if (remindMethod.contains("1")) {
                    NotificationUtils.showNotification(getApplicationContext(), bushBean.title, bushBean.body);
                }

                if (remindMethod.contains("3")) {
                    Log.d("intentSer", "蓝牙模块 华为手表通知 ");
                    List<BleEq> eqs = BlueUtils.getEq(getApplicationContext());
                    boolean isShConnect = false;

                    if (eqs.size() > 0) {

                        for (BleEq bleEq : eqs) {
                            // If any stored device whose name contains BLE_NAME_SH has state 0,
                            // the method returns without sending to the watch; the phone
                            // notification has already been shown by then.
                            if (bleEq.bleName.contains(ConfigUtil.BLE_NAME_SH) && bleEq.state == 0) {
                                isShConnect = true;
                            }
                        }
                        if (isShConnect) {
                            return;
                        }
                    }

                    // The bundle carries the title, the body and a motor value for
                    // HiHealthDataStore.sendNotificationToDevice, and the callback only logs the
                    // result code.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", bushBean.title);
                    bundle.putString("text", bushBean.body);
                    bundle.putInt("motor", 2);
                    //发送通知到手表
                    HiHealthDataStore.sendNotificationToDevice(getApplicationContext(), bundle, new ResultCallback() {
                        @Override
                        public void onResult(int resultCode, Object obj) {
                            Log.i("蓝牙模块", "sendNotificationToDevice onResult: " + resultCode);
                        }
                    });
                }

            }
        } catch (Exception e) {

            // Any exception is logged and swallowed, so the SDK callback always returns normally.
            e.printStackTrace();
            Log.e("intentSer", "接受消息异常: -> " + e.toString());
        }
    }


    /**
     * 接收 cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("intentSer", "onReceiveClientId -> " + "clientid = " + clientid);
        // The same client id is stored in two places, once through PreferencesUtils and once
        // through CidUtils.
        PreferencesUtils.saveCid(context, clientid);
        CidUtils.saveCid(context, clientid);
    }

    /**
     * cid 离线上线通知
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }


    /**
     * 各种事件处理回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    /**
     * 通知到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Log.e("intentSer", "onNotificationMessageArrived -> " + "title:" + msg.getTitle() + " 内容:" + msg.getContent());
    }

    /**
     * 通知点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }


    /**
     * 服务进程 pid 回调
     */
    @Override
    public void onReceiveServicePid(Context context, int state) {

    }



}
