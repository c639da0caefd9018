/*
 * Runs a timed BLE scan for the device model named by the "bleName" Intent extra and lists
 * matching devices so one can be opened in BleConnectActivity. onCreate asks for runtime
 * permissions. The permission callback then checks that Bluetooth is on, asking the user to enable
 * it if needed, and starts the scan. Each scan result is filtered by name and sent to the UI
 * thread, where it is added to bleList unless its MAC is already there. The button label doubles
 * as the scan state: viewInitForStartDiscovery and viewInitForEndDiscovery switch it between
 * "停止扫描" and "开始扫描". Scans end after 10 seconds, on a button press, when a device is picked, or in
 * onDestroy.
 */
package com.jh.health2.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jh.health2.R;
import com.jh.health2.bean.BleEq;
import com.jh.health2.ble.adapter.SearchItemAdapter;
import com.jh.health2.myutils.BarUtils;
import com.jh.health2.myutils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙搜索界面
 */

public class BleSearchActivity extends AppCompatActivity {



    TextView tv_title;
    ImageView ivClose,ivBack;
    RelativeLayout premissionRl;
    Button btnSearch;
    ProgressBar progressCircular;
    ListView listView;

    /**
     * Filled only from findEq on the UI thread, and holds one entry per MAC; the adapter is built
     * on this same list and refreshed through update().
     */
    List<BleEq> bleList = null;
    /**
     * Used as a plain substring filter on advertised names, e.g. "H9D20" matches any name
     * containing it; it also picks the title and image in initData.
     */
    String targetDeviceName;
    SearchItemAdapter searchItemAdapter;

    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter bluetoothAdapter;
    BluetoothManager bluetoothManager;
    BluetoothLeScanner scanner;
    ScanCallback scanCallback;
    // 10秒后自动停止扫描的计时器,停止扫描时取消
    private final Handler stopScanHandler = new Handler();
    public static String TAG = "蓝牙模块";

    // 蓝牙开启的启动器
    private ActivityResultLauncher<Intent> enableBluetoothLauncher;
    // 多权限申请的启动器
    private final ActivityResultLauncher<String[]> requestPermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
                // allGranted starts true and flips on the first denied entry, so a single refusal
                // sends the whole request to onPermissionsDenied.
                boolean allGranted = true;
                for (Map.Entry<String, Boolean> permission : permissions.entrySet()) {
                    if (!permission.getValue()) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    onPermissionsGranted();
                } else {
                    onPermissionsDenied();
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_search);
        BarUtils.initBar(this);

        // initView must run before initData, because initData writes to listView, ivBack and
        // tv_title; viewInitForEndDiscovery sets the "开始扫描" label that the button handler compares
        // against.
        initView();
        initData(); // bleList & adapter
        initClickListener();
        // The enable-Bluetooth launcher is registered here in onCreate, while the permission
        // launcher is registered as a field initializer; both happen before the activity is
        // started, as registerForActivityResult requires.
        initLauncher(); // ActivityResultLauncher
        viewInitForEndDiscovery();
        checkPermissionsAndStartScan();
    }



    private void initData(){
        ///adapter构建
        bleList = new ArrayList<>();
        searchItemAdapter = new SearchItemAdapter(BleSearchActivity.this,bleList);
        listView.setAdapter(searchItemAdapter);

        Intent intent = getIntent();

        ///获取正在搜索的设备
        if(intent != null){
            targetDeviceName = intent.getStringExtra("bleName");
            if(targetDeviceName == null){
                Toast.makeText(BleSearchActivity.this,"设备选择无效",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // Only the exact value "HA580" gets its own image and title; every other name, including
        // "H9D20", falls through to the H9D20 branch.
        if(targetDeviceName.equals("HA580")){
            ivBack.setImageResource(R.drawable.hw_sh_sb);
            tv_title.setText("正在搜索HUAWEI HA580设备");
        }else{
            ivBack.setImageResource(R.drawable.hw_hd_sb);
            tv_title.setText("正在搜索HUAWEI H9D20设备");
        }
    }


    private void initView(){
        ///控件
        tv_title = findViewById(R.id.tv_title); //标题
        ivBack = findViewById(R.id.ivBack); // 设备图片
        premissionRl = findViewById(R.id.premissionRl); // 权限界面
        ivClose = findViewById(R.id.ivClose); // 关闭按钮
        btnSearch = findViewById(R.id.btnSearch); // 搜索按钮
        progressCircular = findViewById(R.id.progressCircular); // 搜索进行中
        listView = findViewById(R.id.listView);  // 搜索到的设备列表
    }


    private void initLauncher(){
        ///蓝牙开启请求启动器
        enableBluetoothLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        // 用户允许开启蓝牙
                        handleBluetoothEnabled();
                    } else {
                        // 用户拒绝开启蓝牙
                        handleBluetoothDisabled();
                    }
                }
        );
    }


    private void initClickListener(){
        ///设置监听器 关闭按钮 & 搜索按钮
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label set by viewInitForStartDiscovery/viewInitForEndDiscovery decides the
                // action, so those strings and this literal must stay identical.
                if(btnSearch.getText().equals("开始扫描")){
                    // 开始扫描
                    checkPermissionsAndStartScan(); //扫描方法
                }else{//按钮展示为"停止扫描" --- 点击后进行停止扫描
                    stopBluetoothDiscovery();
                }
            }
        });
    }




    /**
     * Stops scanning first so no more results are delivered, hands name and MAC to
     * BleConnectActivity, then finishes so Back does not return to this list.
     */
    public void startConnected(BleEq bleEq){
        ///跳转连接页面
        ///点击之后，目前可获得的信息只有 设备号、设备名 --- 也可只是设备号
        ///进行跳转

        ///停止搜索
        stopBluetoothDiscovery();


        ///开启连接界面，并将设备号和设备名 传入
        Intent intent = new Intent(getApplicationContext(),BleConnectActivity.class);
        // Extra keys "bleName" and "bleMac" are the names the connect screen reads.
        intent.putExtra("bleName",bleEq.bleName);
        intent.putExtra("bleMac",bleEq.bleMac);
        startActivity(intent);

        ///关闭界面
        finish();
    }






    /**
     * 申请所需权限，授予后开始扫描。
     */
    private void checkPermissionsAndStartScan() {
        // The list always holds the location and phone-state permissions; from API 31 (S) on it
        // also holds the scan, connect and advertise permissions.
        List<String> permissionsToRequest = new ArrayList<>();

        // 位置权限
        permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // 电话状态权限
        permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
        // 蓝牙权限 (Android 12+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissionsToRequest.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        }

        if (!permissionsToRequest.isEmpty()) {
            // 开始申请权限
            //显示权限界面
            if(!PreferencesUtils.getPressTip2(getApplicationContext()).equals("1")){//判断权限界面是否启用---根据sharedpreferences的值
                premissionRl.setVisibility(View.VISIBLE);
            }
            // Both outcomes come back through the callback on requestPermissionsLauncher.
            requestPermissionsLauncher.launch(permissionsToRequest.toArray(new String[0]));
        } else {
            // 无需申请权限，直接执行操作
            onPermissionsGranted();
        }
    }


    /**
     * 当用户授予所有权限后回调
     */
    private void onPermissionsGranted() {
        // 权限已授予，进行权限界面的隐藏、记录事务

        PreferencesUtils.savePressTip2(getApplicationContext()); //记录sharedpreferences的值
        premissionRl.setVisibility(View.GONE); // 权限界面隐藏
        // Only the all-granted path reaches initBluetooth; after a denial no scan starts until the
        // user presses the button again.
        initBluetooth(); // 进行搜索
    }


    /**
     * 当用户拒绝权限申请时回调
     */
    private void onPermissionsDenied() {
        // 权限被拒绝，进行权限界面隐藏、记录事务
        PreferencesUtils.savePressTip2(getApplicationContext()); //记录sharedpreferences的值
        premissionRl.setVisibility(View.GONE); // 权限界面隐藏
        ///提示：权限被拒绝，不可进行搜索
        Toast.makeText(BleSearchActivity.this,"权限被拒绝，某些功能可能无法使用", Toast.LENGTH_SHORT).show();
    }


    private void initBluetooth() {
        ///检查并开启蓝牙，开启后进行扫描
        bluetoothManager =  (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the hardware has no Bluetooth; bluetoothAdapter then stays null,
        // which stopBluetoothDiscovery checks for.
        if (bluetoothAdapter == null) {
            // Device doesn't support Bluetooth
            Toast.makeText(BleSearchActivity.this,"设备不支持蓝牙",Toast.LENGTH_SHORT).show();
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // 蓝牙未开启
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in the enableBluetoothLauncher callback, which calls
            // handleBluetoothEnabled or handleBluetoothDisabled.
            enableBluetoothLauncher.launch(enableBtIntent);
        } else {
            // 蓝牙已开启
            startDiscovery();
        }
    }


    public void handleBluetoothEnabled() {
        // 处理蓝牙开启的逻辑
        startDiscovery();
    }

    public void handleBluetoothDisabled() {
        // 处理蓝牙未开启的逻辑
        Toast.makeText(BleSearchActivity.this,"蓝牙未开启,无法搜索设备!",Toast.LENGTH_SHORT).show();
    }




    /**
     * Each call gets the scanner again, replaces scanCallback with a new one and posts a new
     * 10-second stop.
     */
    private void startDiscovery() {
        ///进行蓝牙的搜索
        // 初始化scanner设置回调
        scanner = bluetoothAdapter.getBluetoothLeScanner(); //获取蓝牙扫描器
        scanCallback = new ScanCallback() { //扫描回调
            @Override
            public void onScanResult(int callbackType,  ScanResult result) {
                ///当有蓝牙设备，扫描到时，即执行以下方法
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){ //涉及到新版本权限，蓝牙SCAN
                    // On API 31+ the permission is checked again for every result; without it a
                    // toast is shown and the result is dropped.
                    if(ActivityCompat.checkSelfPermission(BleSearchActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED){
                        ///提示
                        Toast.makeText(BleSearchActivity.this,"无蓝牙权限,无法搜索设备!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                BluetoothDevice device = result.getDevice(); //获取设备
                String name;
                if(device.getName() != null){
                    name = device.getName(); //名称
                }else{
                    // A null name becomes "Unknown Device", so such devices pass the filter below
                    // only if targetDeviceName is a substring of that text.
                    name = "Unknown Device";
                }
                String deviceInfo = name + "\n" + device.getAddress(); //设备信息

                ///添加对相应目标设备的过滤， 名称判断依据，需要名称中包含目标，且名称中包含HUAWEI
                if(name.contains(targetDeviceName) && (name.contains("HUAWEI") || name.contains("huawei"))){
                    Log.i("蓝牙搜索","deviceInfo:" + deviceInfo);
                    findEq(name,device.getAddress());
                }





                // Every result is logged, filtered or not, and this line reads the raw getName,
                // which may be null.
                Log.d("BLE","发现设备："+device.getName() + " - " + device.getAddress()); //日志
            }
        };
        Log.i("蓝牙搜索","开始扫描");


        // The UI is switched to the scanning state before startScan, so the button already offers
        // "停止扫描" once results arrive.
        viewInitForStartDiscovery();
        ///开始扫描蓝牙设备
        scanner.startScan(scanCallback); //扫描器启动扫描


        // 在一定条件下停止扫描
        // 10往后自动停止扫描
        stopScanHandler.postDelayed(new Runnable() { //Handler：安卓线程机制
            @Override
            public void run() {
                stopBluetoothDiscovery(); // 停止扫描
            }
        }, 10000); // 10秒后停止扫描
    }



    private void viewInitForStartDiscovery(){
        ///开始蓝牙扫描的界面初始化
        progressCircular.setVisibility(View.VISIBLE); // 显示进度条
        btnSearch.setText("停止扫描"); //点击按钮时，应执行停止扫描
    }


    private void viewInitForEndDiscovery(){
        ///终止蓝牙扫描的界面初始化
        progressCircular.setVisibility(View.INVISIBLE); //隐藏进度条
        btnSearch.setText("开始扫描"); //点击按钮时，应执行开始扫描
    }

    /**
     * bleList and the adapter are changed only inside this Runnable on the UI thread, whatever
     * thread delivers the scan callback.
     */
    private void findEq(final String name, final String mac){
        ///如果已经扫描到则不添加 如果没有找到 则将新的 设备添加到list中
        //运行代码在主线程运行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BleEq bleEq = new BleEq();
                bleEq.bleName = name;
                bleEq.bleMac = mac;
                // Repeated advertisements from the same MAC are ignored, so each device appears
                // once even though scan results repeat.
                if(! isHaving(bleEq)){
                    bleList.add(bleEq);
                    searchItemAdapter.update(bleList);
                }
            }
        });
    }


    /**
     * Linear scan comparing only bleMac; a known MAC counts as present even if its name changed.
     */
    public boolean isHaving(BleEq bleEq){
        ///遍历检查List中是否有 该元素
        for(BleEq item : bleList){
            if(item.bleMac.equals(bleEq.bleMac)) { //比较设备地址
                return true;
            }
        }
        return false;
    }


    /**
     * When initBluetooth never ran or found no adapter, this returns without touching the scanner,
     * so onDestroy can always call it. It cancels the pending 10-second stop, and resets the UI to
     * the stopped state also when stopScan throws, as it does once Bluetooth is off.
     */
    private void stopBluetoothDiscovery() { //停止蓝牙的搜索
        // The pending timer is cleared before any early return, so it cannot fire later even when
        // no adapter exists.
        stopScanHandler.removeCallbacksAndMessages(null);
        try {
            if (bluetoothAdapter == null) {
                return;
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){  //安卓12版本后的适配
                if(ActivityCompat.checkSelfPermission(BleSearchActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED){
                    ///提示
                    Toast.makeText(BleSearchActivity.this,"无蓝牙权限,无法搜索设备!",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            ///蓝牙断开扫描
            scanner.stopScan(scanCallback);
            Log.i("蓝牙搜索","停止扫描成功");


            ///界面初始化为终止扫描时的状态
            viewInitForEndDiscovery();

        } catch (Exception e) {
            e.printStackTrace();
            viewInitForEndDiscovery();
        }
    }



    /**
     * The scan and its 10-second timer must not outlive the activity; this call ends both.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 确保在Activity销毁时停止蓝牙发现
        stopBluetoothDiscovery();
    }


}
