/*
 * Confirms and runs a connection to one device whose name and MAC arrive as intent extras.
 * Pressing agree shows a progress dialog and asks HiHealthDataStore to connect. An immediate
 * nonzero code is shown here as a failure, while later outcomes arrive through watchConnectSuccess
 * and watchConnectFail, which act only when the reported name matches this screen's device. The
 * static ins exposes the live screen for those calls and for setWatch, which updates the dialog
 * text.
 */
package com.jh.health2.ble;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jh.health2.R;
import com.jh.health2.myutils.BarUtils;
import com.jh.health2.myutils.BlueUtils;
import com.jh.health2.myutils.DialogUtil;
import com.jh.health2.myutils.RefreshTimeAndStateUtils;
import com.jh.health2.network.ConfigUtil;
import com.altania.iwear.listener.ResultCallback;
import com.altania.iwearkit.data.store.HiHealthDataStore;

public class BleConnectActivity extends AppCompatActivity {
    /**
     * Points at the most recently created screen and is reset in onDestroy.
     */
    public static BleConnectActivity ins;
    public static String TAG = "蓝牙模块:配对";

    TextView tvFailTitle;
    TextView tvFailDetail;
    ImageView ivClose;
    private String deviceName;

    private String deviceMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ble_connect);
        BarUtils.initBar(this);

        initData();
        initView();
        initClickListener();
    }

    private void initData() {
        ins = this;

        Intent intent = getIntent();
        if (intent != null) {
            // A missing bleName extra becomes 未知设备, so deviceName is non-null whenever an intent
            // is present.
            this.deviceName = intent.getStringExtra("bleName")!=null ?
                    intent.getStringExtra("bleName")
                    :"未知设备";
            this.deviceMac = intent.getStringExtra("bleMac");
            // Without a MAC there is nothing to connect to, so the screen reports this and closes.
            if(deviceMac==null){
                Toast.makeText(this,"MAC地址无效",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Records the target in static BlueUtils fields before any connect attempt.
            BlueUtils.lastDeviceMac = deviceMac;
            BlueUtils.lastDeviceName = deviceName;
        }
    }

    private void initView() {

        ivClose = findViewById(R.id.ivClose);
        tvFailDetail = findViewById(R.id.tvFailDetail);
        tvFailTitle = findViewById(R.id.tvFailTitle);

        initFailView();
    }

    private void initClickListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnect();
            }
        });
    }

    /**
     * Hides any earlier failure text first so that a retry starts clean. Success is not handled in
     * this callback, so the dialog stays open until a watch callback or a failure closes it.
     */
    public void startConnect() {
        initFailView();
        DialogUtil.showDlg(this);
        HiHealthDataStore.connectDevice(getApplicationContext(), deviceName, deviceMac, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                Log.i(TAG, "connectDevice onResult:" + code);
                if (code != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failViewShow("连接失败,错误码:" + code);
                            DialogUtil.cancelDlg();
                        }
                    });
                }
            }
        });

    }


    public void initFailView() {
        tvFailTitle.setVisibility(View.INVISIBLE);
        tvFailDetail.setVisibility(View.INVISIBLE);
    }

    public void failViewShow(String msg) {
        tvFailTitle.setVisibility(View.VISIBLE);
        tvFailDetail.setVisibility(View.VISIBLE);
        tvFailDetail.setText(msg);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ins = null;
    }

    /**
     * Names containing BLE_NAME_SH get a pairing message, and every other device asks the user to
     * act on the watch.
     */
    public void setWatch(){
        if(deviceName.contains(ConfigUtil.BLE_NAME_SH)){
            DialogUtil.changeDlgText("配对中...");
        }else{
            DialogUtil.changeDlgText("请在手表上操作...");
        }
    }

    public void watchConnectSuccess(String deviceName) {
        // Reports for other device names are ignored. The parameter shadows the field, which is
        // why the right side uses this.deviceName.
        if(deviceName.equals(this.deviceName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Initialises the last sync time for this device, then stores the device with
                    // state 0 under the MAC from the intent before closing the screen.
                    RefreshTimeAndStateUtils.initLastSyncTime(getApplicationContext(), deviceName);
                    Toast.makeText(getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();
                    DialogUtil.cancelDlg();
                    BlueUtils.addEq(getApplicationContext(), deviceMac, BleConnectActivity.this.deviceName, 0);
                    finish();
                }
            });
        }

    }

    /**
     * Shows the error code with a hint to restart the device and the phone's Bluetooth, but only
     * when the reported name matches.
     */
    public void watchConnectFail(int errorCode, String deviceName) {
        if (deviceName.equals(this.deviceName)) {
            failViewShow("请重启您的" + this.deviceName + "和手机蓝牙后重试。错误码:" + errorCode);
            DialogUtil.cancelDlg();
        }
    }
}
