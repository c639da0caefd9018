/*
 * Screen that lists the wearables stored through BlueUtils and lets the user open device
 * selection, unbind a device by long press, or pull down to trigger a data sync. onCreate sets the
 * layout, then finds the views, then loads the list and creates the adapter, and finally wires the
 * listeners; initData must follow initView because it touches ivEmpty and listView. The static ins
 * points at the live screen, so updateEqState can reload the list from storage and hand it to the
 * adapter. Unbinding does the same after it removes the stored entry.
 */
package com.jh.health2.ble;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jh.health2.R;
import com.jh.health2.bean.BleEq;
import com.jh.health2.ble.adapter.CustomAdapter;
import com.jh.health2.myutils.BarUtils;
import com.jh.health2.myutils.BlueUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.myutils.RefreshDataUtils;
import com.jh.health2.network.PushEqInfoUtils;
import com.altania.iwear.listener.ResultCallback;
import com.altania.iwearkit.data.store.HiHealthDataStore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BleBindListActivity extends AppCompatActivity {
    /**
     * Holds the most recently initialised instance and is reset to null in onDestroy.
     */
    public static BleBindListActivity ins;
    public static String TAG="蓝牙模块:配对";


    ListView listView;
    ImageView ivEmpty;
    List<BleEq> items;
    CustomAdapter customAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ble_bind_list);
        BarUtils.initBar(this);

        initView();

        initData();
        initClickListener();
    }

    private void initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        ivClose = findViewById(R.id.ivClose);
        listView = findViewById(R.id.listView);
        ivEmpty = findViewById(R.id.ivEmpty);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * May be called from any thread, because the reload from BlueUtils and the view changes are
     * posted to the UI thread; the empty icon shows only when the stored list has no entries.
     */
    public void updateEqState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items = BlueUtils.getEq(getApplicationContext());
                if(items.size()==0){
                    ivEmpty.setVisibility(View.VISIBLE);
                }else{
                    ivEmpty.setVisibility(View.GONE);
                }
                Log.i("蓝牙模块","蓝牙设备状态更新");
                customAdapter.update(items);
            }
        });
    }

    /**
     * Assigns ins before building the adapter. The adapter starts with the same list that items
     * points to, and later reloads go through customAdapter.update rather than through a new
     * adapter.
     */
    public void initData() {
        ins = this;
        items = BlueUtils.getEq(getApplicationContext());
        if(items.size()==0){
            ivEmpty.setVisibility(View.VISIBLE);
        }else{
            ivEmpty.setVisibility(View.GONE);
        }
        customAdapter = new CustomAdapter(getApplicationContext(), items);
        listView.setAdapter(customAdapter);
    }


    private void initClickListener() {


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the pressed position is cast to BleEq, so the adapter must
                // hold BleEq objects.
                BleEq bleEq = (BleEq) parent.getItemAtPosition(position);
                showLongClickDialog(bleEq);
                return true; // 消费长按事件，不执行短按事件
            }
        });

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BleSelectActivity.class);
                startActivity(intent);
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 1500 ms on a Handler bound to the UI thread before showing the toast;
                // RefreshDataUtils.refreshData then runs on a new thread so that the UI thread is
                // not blocked.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BleBindListActivity.this, "数据同步中", Toast.LENGTH_SHORT).show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RefreshDataUtils.refreshData(getApplicationContext());
                            }
                        }).start();

                        // The spinner is stopped as soon as the thread has started, not when the
                        // sync ends.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });


    }

    /**
     * Unbinds by MAC through HiHealthDataStore. Only result code 0 leads to any further action;
     * other codes are only logged.
     */
    private void unbindDevice(BleEq bleEq) {
        String mac = bleEq.bleMac;
        HiHealthDataStore.unbindDevice(getApplicationContext(), mac, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                Log.i(TAG, "unbindDevice onResult:" + code);
                if (code ==0) {
                    // The callback thread is not assumed to be the UI thread, so the toast and
                    // list work are posted. Order: report the disconnected state (0) upstream,
                    // tell the user, drop the stored device by name, clear the saved device info,
                    // then reload the list so the removed entry disappears.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PushEqInfoUtils.pushEqInfo(getApplicationContext(),PushEqInfoUtils.getBlueConnect(getApplicationContext(),0));
                            Toast.makeText(getApplicationContext(), "解绑成功", Toast.LENGTH_LONG).show();
                            BlueUtils.removeEq(getApplicationContext(), bleEq.bleName);
                            PreferencesUtils.saveEqInfo(BleBindListActivity.this,"");
                            updateEqState();
                        }
                    });

                }

            }
        });
    }


    /**
     * The device is unbound only after the user confirms; the negative button just dismisses the
     * dialog.
     */
    private void showLongClickDialog(BleEq bleEq) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否要解绑该设备")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindDevice(bleEq);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消操作
                        dialog.dismiss();
                    }
                })
                .show();


    }

    /**
     * Sends a set request for this MAC with the JSON
     * {"setItem":"activeECGSwitch","setValue":{"setEnable":1}}; the result code and data are only
     * logged.
     */
    public void openEcg(BleEq bleEq) {
        JSONObject js = new JSONObject();
        JSONObject res = new JSONObject();
        try {
            js.put("setItem", "activeECGSwitch");
            res.put("setEnable", 1);//1：打开
            js.put("setValue", res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w("华为健康取数,打开心电图", "set " + js.toString());
        HiHealthDataStore.set(getApplicationContext(), bleEq.bleMac, js.toString(), new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                Log.w("华为健康取数,打开心电图", "set onResult " + code + " " + data);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it no longer keeps the destroyed activity reachable.
        ins = null;
    }

}
