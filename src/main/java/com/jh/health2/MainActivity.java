/*
 * MainActivity hosts a bridged WebView that shows the configured web page and connects it to
 * native features: Bluetooth device reconnects and data refreshes, login and logout state kept in
 * preferences, drug-list fetching with home-screen widget updates, camera and gallery file
 * picking, system alarms, and APK download. onCreate resets stored device states, wires the views
 * and the JS bridge, loads the page, reconnects the last device and starts a repeating background
 * refresh. The public methods, reachable through the static ins reference, change native state or
 * answer the page by calling named bridge handlers on mLJWebView after a delay. ins is set in
 * onCreate and cleared in onDestroy, so every outside caller has to null-check it.
 */
package com.jh.health2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.OnBridgeCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.health2.bean.AlarmInfo;
import com.jh.health2.bean.BleEq;
import com.jh.health2.ble.BleBindListActivity;
import com.jh.health2.gtpush.MyPushUtils;
import com.jh.health2.js.JavaBridgeUtils;
import com.jh.health2.js.MainJavascriptInterface;
import com.jh.health2.myutils.ApkDownloader;
import com.jh.health2.myutils.BarUtils;
import com.jh.health2.myutils.BlueUtils;
import com.jh.health2.myutils.DownloadListener;
import com.jh.health2.myutils.DrugUtils;
import com.jh.health2.myutils.FilePushDataUtils;
import com.jh.health2.myutils.FileTools;
import com.jh.health2.myutils.InstallPermissionUtil;
import com.jh.health2.myutils.LogPrintUtils;
import com.jh.health2.myutils.MyOnClickListener;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.myutils.RefreshDataUtils;
import com.jh.health2.myutils.RefreshTimeAndStateUtils;
import com.jh.health2.myutils.ShortcutDialog;
import com.jh.health2.myutils.UpdateDialogHelper;
import com.jh.health2.mywidget.MyWidget;
import com.jh.health2.network.CidUtils;
import com.jh.health2.network.ConfigUtil;
import com.jh.health2.network.MyNewOkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Extends AppCompatActivity so registerForActivityResult is available; both result launchers below
 * must be registered before the activity reaches STARTED, which is why one is a field initializer
 * and the other is registered from onCreate.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Content URI from FileProvider for the temp file the camera app writes into; takePhoto sets
     * it, the chooser result callback reads it when the result has no data URI, and that callback
     * sets it back to null.
     */
    private Uri mCameraImageUri;

    /**
     * Public so code holding ins can call bridge handlers on it; WebView methods such as loadUrl
     * and reload must run on the UI thread, so callers off that thread go through runOnUiThread as
     * the methods below do.
     */
    public BridgeWebView mLJWebView;
    private ProgressBar progressBar;

    /**
     * Pending callback handed over by onShowFileChooser; it is answered once, with a Uri array or
     * null, by the chooser result callback or by onPermissionsDenied, and each of them nulls it
     * afterwards.
     */
    private ValueCallback<Uri[]> mUploadMessage;

    /**
     * Static reference to the live activity: null before onCreate runs and after onDestroy, so
     * callers must check it before use.
     */
    public static MainActivity ins;

    /**
     * Registered in initActivityResult; launched by takePhoto with a chooser intent, and its
     * callback turns the result into the Uri array for mUploadMessage.
     */
    private ActivityResultLauncher<Intent> fileChooserLauncher;

    /**
     * Singleton bridge helper; initParam(this) runs before initWebView because the JavaScript
     * interface built there receives this instance.
     */
    JavaBridgeUtils javaBridgeUtils;
    /**
     * Set by reload and consumed in onPageFinished, which clears history once the reloaded page is
     * done and then resets the flag, so the clearing happens for one page load only.
     */
    public boolean isReloadPage = false;

    /**
     * Single-thread scheduler created in onCreate and shut down in onDestroy; shutdown stops
     * further runs but lets a run in progress finish.
     */
    ScheduledExecutorService executor;
    /**
     * Used as both the initial delay and the gap between runs, in minutes: with 5 the first
     * refresh runs 5 minutes after onCreate and each later one 5 minutes after the previous run
     * ends. Because it is read when the task is scheduled, changing it only affects activities
     * created afterwards.
     */
    public static int MINUTES_delay = 5;

    /**
     * Full-screen cover shown when the view starts up; initView hides it after 2000 ms.
     */
    RelativeLayout rlBg = null;

    /**
     * Setup order matters: ins, the views and the bridge helper must exist before initWebView, and
     * the file chooser launcher must be registered here in onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every step shares one try block, so an exception is only printed and skips all later
        // steps, including registering the file chooser launcher, initializing push and starting
        // the scheduled refresh.
        try {
            isDownloadingApk = false;
            //重启app,之前连接过的蓝牙全设置成未连接
            List<BleEq> list = BlueUtils.getEq(getApplicationContext());
            // Writes back through BlueUtils.refresh only when devices are stored; the -1 state
            // keeps these devices off the skip check in onResume, which reconnects only when state
            // is not 0.
            if (list.size() > 0) {
                for (BleEq bleEq : list) {
                    bleEq.state = -1;
                }
                BlueUtils.refresh(getApplicationContext(), list);
            }
            isReloadPage = false;
            // Assigned before initView and initWebView so code reached from them or from the
            // bridge already finds the activity through ins.
            ins = this;
            initView();
            javaBridgeUtils = JavaBridgeUtils.getIns();
            javaBridgeUtils.initParam(this);
            initWebView();
            // A null or empty stored phone counts as logged out; loginOutToNative then clears the
            // phone, the drug list and the RefreshDataUtils session so native state matches a
            // logged-out page.
            if (PreferencesUtils.getPhone(getApplicationContext()) == null || PreferencesUtils.getPhone(getApplicationContext()).equals("")) {
                loginOutToNative();
            }
            MyPushUtils.init(getApplicationContext());
            BarUtils.initBar(this);
            initActivityResult();
            if (!ConfigUtil.ENV_PROD) {
                Toast.makeText(getApplicationContext(), "当前为测试环境，注意发布需要切换到正式！！！", Toast.LENGTH_LONG).show();
            }
            // Reads the list again after the state reset; with devices stored, the clock is
            // initialised and the last-used device connected. With none stored, the device info is
            // saved as an empty string, which pushEqInfo treats as nothing to send.
            List<BleEq> bleEqs = BlueUtils.getEq(getApplicationContext());
            if (bleEqs.size() > 0) {
                RefreshTimeAndStateUtils.initTime(getApplicationContext());
                BleEq bleEq = getLastConnectEq(bleEqs);
                RefreshDataUtils.connectEq(getApplicationContext(), bleEq);
            }else{
                //赋空值
                PreferencesUtils.saveEqInfo(ins,"");
            }
            // Reset to 0 so the onResume call that follows onCreate does not start a second
            // reconnect; only later resumes do.
            onResumeNum = 0;
            executor = Executors.newSingleThreadScheduledExecutor();
            // The lambda runs on the executor's own thread, not the UI thread; under
            // scheduleWithFixedDelay, an exception thrown by refreshData suppresses all later
            // runs.
            executor.scheduleWithFixedDelay(() -> {
                LogPrintUtils.printMsg("定时任务","每隔1小时刷新蓝牙数据");
                RefreshDataUtils.refreshData(getApplicationContext());
            }, MINUTES_delay, MINUTES_delay, TimeUnit.MINUTES);

            // The no-argument Handler binds to the looper of the calling thread, the main thread
            // here, so updateTipMsg is called on it 15000 ms after onCreate.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTipMsg();
                }
            }, 15000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the download address across the trip to the system install-permission screen, where
     * the listener that had it is no longer in reach.
     */
    public String appDownUrl="";

    /**
     * Request code 2000 that onActivityResult matches to know the install-permission screen has
     * returned.
     */
    public int REQUEST_CODE_INSTALL = 2000;


    /**
     * UpdateDialogHelper shows the update check; on click, the listener's appUrl is copied into
     * appDownUrl and the download starts at once if install permission is granted, else after the
     * permission screen returns to onActivityResult.
     */
    public void updateApk() {
        // 检查更新
        UpdateDialogHelper.checkUpdate(MainActivity.this, new MyOnClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                appDownUrl=appUrl;
                //判断安装权限
                if (!InstallPermissionUtil.checkInstallPermission(MainActivity.this)) {
                    InstallPermissionUtil.requestInstallPermission(MainActivity.this, REQUEST_CODE_INSTALL);
                } else {
                    //执行业务逻辑
                    apkUpdate(appUrl);
                }
            }
        });
    }

    /**
     * 结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the install-permission request is handled; the permission is checked again instead
        // of trusting resultCode, and the URL saved in appDownUrl is used because the dialog
        // listener is gone by now.
        if (requestCode == REQUEST_CODE_INSTALL) {
            // 再次检查安装权限是否已开启，这里做业务逻辑判断
            if (InstallPermissionUtil.checkInstallPermission(MainActivity.this)) {
                //执行业务逻辑
                apkUpdate(appDownUrl);
            } else {
                Toast.makeText(getApplicationContext(), "用户未授权,无法安装应用", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Runs on the UI thread and pushes file data for the first stored device whose bleName
     * contains ConfigUtil.BLE_NAME_SH; the break means at most one device is pushed, and none when
     * no name matches.
     */
    public void updateTipMsg(){
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //上传第一个匹配设备的文件数据
                List<BleEq> list=BlueUtils.getEq(getApplicationContext());
                if(list.size()>0){
                    for(BleEq bleEq:list){
                        if(bleEq.bleName.contains(ConfigUtil.BLE_NAME_SH)) {
                            FilePushDataUtils.pushFile(getApplicationContext(), bleEq);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * ins is cleared first so nothing reaches the destroyed activity; if executor was never
     * created because onCreate failed early, shutdown throws and the RefreshDataUtils.loginOut
     * call after it is skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            ins = null;
            executor.shutdown();
            RefreshDataUtils.loginOut(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Raises isReloadPage before loading so onPageFinished for this load clears history; the URL
     * comes from ConfigUtil.getWebUrl, the same one initWebView loads first.
     */
    public void reload() {
        isReloadPage = true;
        LogPrintUtils.printMsg("蓝牙数据", "接收到H5 重新加载方法");
        String REMOTE_URL = ConfigUtil.getWebUrl();
        mLJWebView.loadUrl(REMOTE_URL);
    }

    /**
     * Clears the stored phone to an empty string, the same value onCreate treats as logged out,
     * saves a null drug list, and ends the RefreshDataUtils session.
     */
    public void loginOutToNative(){
        LogPrintUtils.printMsg("蓝牙数据","收到H5退出登录消息");
        PreferencesUtils.savePhone(getApplicationContext(),"");
        //用药清单数据清空
        DrugUtils.saveDrugList(getApplicationContext(),null);
        //退出登录
        RefreshDataUtils.loginOut(getApplicationContext());
    }


    /**
     * Expects "age,sex", possibly wrapped in quotes: "\"35,1\"" becomes "35,1", so age 35 and sex
     * 1 are saved. A sex other than 0 or 1 returns before anything, age included, is saved; a
     * missing comma or a non-number throws to the caller.
     */
    public void saveAgeSex(String params) {
        params=params.replaceAll("\"","");
        String[] arr=params.split(",");
        int age=Integer.parseInt(arr[0]);
        int sex=Integer.parseInt(arr[1]);
        if(sex!=0 && sex!=1){
            return;
        }
        PreferencesUtils.saveAge(getApplicationContext(),age);
        PreferencesUtils.saveSex(getApplicationContext(),sex);
        Log.e("蓝牙模块","jb 保存年龄性别:"+PreferencesUtils.getAge(getApplicationContext())+" "+PreferencesUtils.getSex(getApplicationContext()));
    }


    /**
     * 设备绑定
     */
    public void bindToNative(String msg) {
        //跳转到蓝牙列表界面
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // msg is not used; runOnUiThread runs at once when already on the UI thread and
                // posts otherwise, so this is callable from any thread. NO_ANIMATION opens the
                // list screen without a transition.
                Intent intent = new Intent(getApplicationContext(), BleBindListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
    }


    /**
     * msg is not used; the reload is not posted to the UI thread, so callers must already be on
     * it.
     */
    public void refreshPage(String msg) {
        mLJWebView.reload();
    }

    /**
     * Strips quotes from the JSON string value, saves it as the phone, clears WebView history so
     * back cannot return to pages before login, re-saves the push cid only when one is stored,
     * then loads drugs and reconnects the last-used device.
     */
    public void loginInnerToNative(String msg) {
        msg = msg.replaceAll("\"", "");
        mLJWebView.clearHistory();
        Log.d("MyWidget", "通过手机号,loginInnerToNative,保存手机号:" + msg);
        PreferencesUtils.savePhone(getApplicationContext(), msg);
        String cid = PreferencesUtils.getCid(getApplicationContext());
        if (!cid.equals("")) {
            CidUtils.saveCid(getApplicationContext(), cid);
        }
        refreshDrugList();
        //开始自动连接蓝牙
        List<BleEq> bleEqs = BlueUtils.getEq(getApplicationContext());
        if (bleEqs.size() > 0) {
            BleEq bleEq = getLastConnectEq(bleEqs);
            RefreshDataUtils.connectEq(getApplicationContext(), bleEq);
        }
    }

    /**
     * Returns the device whose bleName equals the stored current name, else the first one: with
     * [A, B] and stored "B" it returns B, with stored "C" it returns A. The list must be
     * non-empty; every caller checks size first.
     */
    public BleEq getLastConnectEq(List<BleEq> list) {
        String currentName = PreferencesUtils.getCurrentConEq(getApplicationContext());
        for (BleEq bleEq : list) {
            if (bleEq.bleName.equals(currentName)) {
                return bleEq;
            }
        }
        return list.get(0);
    }

    /**
     * Two chained requests: a token, then the drug list. The token gets the "Bearer " prefix and
     * is saved before the drug-list request starts. On success DrugUtils.dealDrugToJs handles the
     * data and the widget update is posted to the UI thread. Failures are logged or ignored.
     */
    public void refreshDrugList() {
        try {
            MyNewOkHttpUtils.getToken(getApplicationContext(), new MyNewOkHttpUtils.UploadCallback() {
                @Override
                public void onAllUploadsComplete(JSONObject jsonObject) {
                    try {
                        //获取token
                        Log.d("MyWidget", "通过手机号,获取token返回:" + jsonObject.toString());
                        // A reply without "res" or with a nonzero res ends the chain quietly: no
                        // token is saved and no drug list is asked for.
                        if (jsonObject.has("res")) {
                            int res = jsonObject.getInt("res");
                            if (res == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String token = "Bearer " + data.getString("token");
                                PreferencesUtils.saveToken(getApplicationContext(), token);
                                //获取用药清单数据
                                MyNewOkHttpUtils.getDrugList(getApplicationContext(), new MyNewOkHttpUtils.UploadCallback() {
                                    @Override
                                    public void onAllUploadsComplete(JSONObject jsonObject) {
                                        Log.d("MyWidget", "获取用药接口返回:" + jsonObject.toString());
                                        DrugUtils.dealDrugToJs(getApplicationContext(), jsonObject);
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateWidget();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onUploadFailed(String s, String s1) {
                                        Log.d("MyWidget", "获取用药接口失败返回:" + s1);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("MyWidget", "通过手机号,获取token返回err:" + e.toString());
                    }
                }

                @Override
                public void onUploadFailed(String s, String s1) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Download progress bar, hidden at start and driven only by updateApkPb.
     */
    ProgressBar progressBarApk;

    /**
     * Panel explaining the permission request, shown by doPermissions and hidden when the request
     * ends either way.
     */
    RelativeLayout premissionRl;

    /**
     * The splash cover is hidden after 2000 ms; the Handler already runs its task on the main
     * thread, so the inner runOnUiThread runs at once.
     */
    private void initView() {
        progressBarApk = findViewById(R.id.progressBarApk);
        progressBarApk.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        premissionRl = findViewById(R.id.premissionRl);

        mLJWebView = findViewById(R.id.web_filechooser);
        rlBg = findViewById(R.id.rlBg);
        rlBg.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlBg.setVisibility(View.GONE);
                    }
                });
            }
        }, 2000);
    }

    /**
     * RESULT_OK with a data URI yields that URI (gallery); RESULT_OK without one yields
     * mCameraImageUri (camera), or null if none was prepared; cancel and every other result code
     * yield null. The page's callback is answered in every case.
     */
    private void initActivityResult() {
        fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // With no pending callback there is nothing to answer, and mCameraImageUri is
                    // left as it is.
                    if (mUploadMessage == null) return;

                    Uri[] results = null;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null && result.getData().getData() != null) {
                            // 相册选择
                            results = new Uri[]{result.getData().getData()};
                        } else if (mCameraImageUri != null) {
                            // 拍照回调：图片已写入 mCameraImageUri
                            results = new Uri[]{mCameraImageUri};
                        }
                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        // 用户取消
                        results = null;
                    }

                    // The callback is answered, then both fields are cleared, so the next chooser
                    // starts from a clean state.
                    mUploadMessage.onReceiveValue(results);
                    mUploadMessage = null;
                    mCameraImageUri = null;
                });
    }


    /**
     * isDownloadingApk blocks a second download while one runs; success and error both clear it
     * and pass 100 to updateApkPb, which hides the bar. Progress callbacks may arrive off the UI
     * thread, so updateApkPb posts its view work.
     */
    public void apkUpdate(String appUrl) {
        if (isDownloadingApk) {
            Toast.makeText(getApplicationContext(), "应用已经在下载中，请勿重复点击", Toast.LENGTH_LONG).show();
            return;
        }
        isDownloadingApk = true;
        Toast.makeText(getApplicationContext(), "应用下载中...", Toast.LENGTH_LONG).show();
        ApkDownloader.downloadApk(getApplicationContext(), appUrl, new DownloadListener() {
            @Override
            public void onProgress(int progress) {
                Log.i("下载进度", "progress=" + progress);
                try {
                    updateApkPb(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(File apkFile) {
                Log.i("下载进度", "下载成功");
                isDownloadingApk = false;
                updateApkPb(100);
            }

            @Override
            public void onError(String error) {
                Log.i("下载进度", "下载失败");
                isDownloadingApk = false;
                updateApkPb(100);
            }
        });
    }

    /**
     * Shows the bar on the first update and hides it at 100 or more: 40 sets the bar to 40 and
     * makes it visible, while 100 sets it and hides it.
     */
    public void updateApkPb(int progress) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarApk.setProgress(progress);
                if (progressBarApk.getVisibility() == View.GONE) {
                    progressBarApk.setVisibility(View.VISIBLE);
                }
                if (progress >= 100) {
                    progressBarApk.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Registered as a field initializer so it exists before the activity starts. One denied entry
     * ends in onPermissionsDenied; otherwise takePhoto runs and the panel is hidden. An empty
     * result map passes the loop and counts as granted.
     */
    private final ActivityResultLauncher<String[]> requestPermissionsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                            if (!entry.getValue()) {
                                onPermissionsDenied();
                                return;
                            }
                        }
                        takePhoto();
                        onPermissionsGranted();
                    });

    /**
     * savePressTip is called on both outcomes; doPermissions compares getPressTip with "1" to
     * decide whether the panel is shown again.
     */
    private void onPermissionsGranted() {
        PreferencesUtils.savePressTip(getApplicationContext());
        premissionRl.setVisibility(View.GONE);
    }

    /**
     * Answers the pending chooser callback with null so the page's file input is released when no
     * picker opens.
     */
    private void onPermissionsDenied() {
        PreferencesUtils.savePressTip(getApplicationContext());
        premissionRl.setVisibility(View.GONE);
        Toast.makeText(this, "权限被拒绝，某些功能可能无法使用", Toast.LENGTH_LONG).show();
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    /**
     * With permissions already held, the chooser opens at once. Otherwise the request covers
     * camera plus a storage permission that depends on the SDK: an API 31 device asks for CAMERA
     * and READ_EXTERNAL_STORAGE, and API 33 or higher asks for CAMERA and READ_MEDIA_IMAGES.
     */
    private void doPermissions() {
        if (hasPermissions()) {
            onPermissionsGranted();
            takePhoto();
        } else {
            // The explaining panel appears only while the stored tip flag is not "1", meaning
            // before the first permission outcome has been recorded.
            if (!PreferencesUtils.getPressTip(getApplicationContext()).equals("1")) {
                premissionRl.setVisibility(View.VISIBLE);
            }

            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            requestPermissionsLauncher.launch(permissions.toArray(new String[0]));
        }
    }

    /**
     * Checks the same SDK-dependent set that doPermissions requests, so the two lists must change
     * together or granted users would be asked again.
     */
    private boolean hasPermissions() {
        boolean cameraGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        boolean storageGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            storageGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
        }

        return cameraGranted && storageGranted;
    }


    /**
     * The interface name "WebViewJavascriptBridge" and the bridge's own callbacks tie page scripts
     * to the bridge helper; both clients are set before loadUrl so the first load already goes
     * through them.
     */
    private void initWebView() {
        // 初始化WebView
        mLJWebView.addJavascriptInterface(new MainJavascriptInterface(this.mLJWebView.getCallbacks(), this.mLJWebView, javaBridgeUtils), "WebViewJavascriptBridge");
        mLJWebView.setGson(new Gson());
        WebSettings webSettings = mLJWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Lets plain-http subresources load inside an https page instead of being blocked.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 添加webviewClient
        mLJWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // History is cleared only after the page started by reload finishes, so that page
            // becomes the only entry and back does not return to pages from before the reload.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isReloadPage) {
                    //清除历史记录
                    view.clearHistory();
                    isReloadPage=false;
                }
            }

            // Older error callback: only errors whose description contains "DISCONNECTED" replace
            // the page with the bundled error page; others are only logged.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //异常发生后，跳转绝对页面
                try {
                    LogPrintUtils.printMsg("页面回调错误", " 页面回调错误1:" + description + " errorCode:" + errorCode + " failingUrl:" + failingUrl);
                    if (description.contains("DISCONNECTED")) {
                        showCustomErrorPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogPrintUtils.printMsg("页面回调错误", " 页面回调错误4:" + e.toString());
                }
            }

            // Newer error callback: any main-frame error, or any error whose description contains
            // "DISCONNECTED", shows the bundled error page; other subresource errors are only
            // logged.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                //优化上面onReceivedError网页回调出错时不能捕获错误导致闪退
                try {
                    LogPrintUtils.printMsg("页面回调错误", " 页面回调错误2:" + error.getDescription() + " errorCode:" + error.getErrorCode() + " failingUrl:");
                    // 在这里根据不同的错误类型展示自定义错误页
                    if (request.isForMainFrame() || error.getDescription().toString().contains("DISCONNECTED")) {
                        LogPrintUtils.printMsg("页面回调错误", " 页面回调错误2(仅处理主框架错误):" + error.getDescription() + " errorCode:" + error.getErrorCode() + " failingUrl:");
                        showCustomErrorPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogPrintUtils.printMsg("页面回调错误", " 页面回调错误3:" + e.toString());
                }
            }

            // HTTP error statuses are only written to the log file; the page stays as it is and
            // the default handling still runs.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                try {
                    FileTools.writeLogToFile("[onReceivedHttpError]" + request.getUrl() + " " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // cancel stops the load that hit the certificate error; the error is recorded in the
            // log file.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //ssl证书错误，取消加载
                FileTools.writeLogToFile("[webView]SslError");
                handler.cancel();
            }

            // Every branch returns true, so the WebView never loads a URL on its own through this
            // method. Mini-program and weixin links become external intents, the short-link host
            // is loaded with loadUrl, and market or download links go to an app store or the
            // browser. Any other URL is consumed without loading.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {


                // 检查是否为微信协议
                if (url.startsWith("weixin://") || url.contains("miniprogram")) {
                    try {
                        // 使用FLAG_ACTIVITY_NEW_TASK解决启动权限问题
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // BROWSABLE plus clearing component and selector make the parsed intent
                        // resolve by action, data and category, not by an explicit target named in
                        // the URI.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        return true; // 已处理协议跳转
                    } catch (Exception e) {
                        // 添加错误日志
                        Log.e("WebViewError", "协议跳转失败", e);
                    }
                }else if (url.startsWith("https://wxaurl.cn")) {
                    //在WebView中加载
                    view.loadUrl(url); // 加载HTTP链接
                    return true;
                }

                if (url.startsWith("market://") || url.contains("https://downloads.example/download/app")||
                        url.contains("https://link.example/s/app")) {
                    try {
                        // 使用FLAG_ACTIVITY_NEW_TASK解决启动权限问题
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);
                        return true; // 已处理协议跳转
                    } catch (Exception e) {
                        //启动浏览器进行下载
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/download/app"));
                        // When parsing or starting the store intent fails, the fixed download page
                        // opens in the browser via ACTION_VIEW.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startActivity(intent);
                        return true;
                    }
                }

                return true;
            }

            // Non-http schemes and the mini-program and download URLs are handed to the string
            // version; every other http or https URL is loaded in this WebView. A "tel:" link
            // matches no branch there and is consumed with nothing opened.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!url.startsWith("http") || url.contains("miniprogram")
                        || url.contains("https://downloads.example/download/app") || url.contains("https://link.example/s/app")) {
                    return shouldOverrideUrlLoading(view, url);
                }
                view.loadUrl(request.getUrl().toString());
                Log.e("WebViewError", "shouldOverrideUrlLoading111111111");
                return true;
            }
        });
        // Geolocation is granted to every origin and kept (retain true), so the page is not asked
        // again.
        mLJWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 授予定位权限
                callback.invoke(origin, true, true);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // Forwards page-load progress to updateProgressBar, which shows or hides the bar.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 更新进度条
                updateProgressBar(newProgress);
            }

            // Returning true means this code answers filePathCallback; fileChooserParams is not
            // consulted, so the page always gets the camera and image-picker chooser whatever it
            // accepts.
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                mUploadMessage = filePathCallback;
                pickFile();
                return true;
            }

            // Grants only when scheme and authority (host plus port) equal those of
            // ConfigUtil.getWebUrl; a null origin, another host, or the same host on another port
            // is denied.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // 只授予本应用页面（与 getWebUrl 同源）请求的权限
                Uri origin = request.getOrigin(), own = Uri.parse(ConfigUtil.getWebUrl());
                if (origin != null && own.getScheme().equals(origin.getScheme()) && own.getAuthority().equals(origin.getAuthority())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        // 加载默认的 URL
        String REMOTE_URL = ConfigUtil.getWebUrl();
        // loadUrl returns before the page loads, so the two log lines bracket only the call
        // itself, and the "hello" message is sent right after the load is queued.
        mLJWebView.loadUrl(REMOTE_URL);
        FileTools.writeLogToFile("[webView]加载连接开始:" + REMOTE_URL);
        mLJWebView.sendToWeb("hello");
        FileTools.writeLogToFile("[webView]加载连接结束:" + REMOTE_URL);
    }

    // 显示自定义的错误页
    private void showCustomErrorPage() {
        //自定义出错页面
        mLJWebView.loadUrl("file:///android_asset/error.html");
    }

    /**
     * 通知H5刷新
     */
    public void sendMsgToH5(String type, long receiveTime) {
        // The Handler is built inside the UI runnable so it binds to the main looper; after
        // receiveTime ms the "refreshFinish" handler gets type, and with 0 it fires on the next
        // pass of the loop.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogPrintUtils.printMsg("通知H5刷新", " 通知H5刷新：type:" + type);
                            mLJWebView.callHandler("refreshFinish", type, new OnBridgeCallback() {
                                @Override
                                public void onCallBack(String s) {
                                    LogPrintUtils.printMsg("通知H5刷新", " 通知H5刷新返回:" + s);
                                }
                            });
                        }
                    },receiveTime);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The device info is read when the delay fires, not when this is called; a null or empty
     * value, such as the "" saved in onCreate when no device is stored, sends nothing.
     */
    public void pushEqInfo(long receiveTime) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String msg= PreferencesUtils.getEqInfo(getApplicationContext());
                            LogPrintUtils.printMsg("通知H5刷新", " pushEqInfo：msg:" + msg);
                            if(null==msg || msg.equals( "")){
                                return;
                            }
                            mLJWebView.callHandler("pushEqInfo", msg, new OnBridgeCallback() {
                                @Override
                                public void onCallBack(String s) {
                                    LogPrintUtils.printMsg("通知H5刷新,pushEqInfo", " 通知H5刷新pushEqInfo返回:" + s);
                                }
                            });
                        }
                    },receiveTime);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same posting pattern as sendMsgToH5, but with a fixed 1500 ms delay before "sendBleState" is
     * called with type.
     */
    public void sendBleState(String type) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogPrintUtils.printMsg("通知H5刷新蓝牙状态", " 通知H5刷新蓝牙状态：type:" + type);
                            mLJWebView.callHandler("sendBleState", type, new OnBridgeCallback() {
                                @Override
                                public void onCallBack(String s) {
                                    LogPrintUtils.printMsg("通知H5刷新", " 通知H5刷新蓝牙状态返回:" + s);
                                }
                            });
                        }
                    },1500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the UI thread; below 100 the bar is visible, at 100 it is hidden: 30 shows it at 30,
     * 100 hides it.
     */
    private void updateProgressBar(int progress) {
        // 更新页面加载进度条
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reached from onShowFileChooser; it goes through the permission flow, which ends in takePhoto
     * or in answering the callback with null.
     */
    public void pickFile() {
        try {
            doPermissions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera intent is always offered as an extra option in the chooser, but it gets
     * EXTRA_OUTPUT and write permission only when a camera app resolves and the temp file is
     * created. The result comes back to fileChooserLauncher's callback.
     */
    private void takePhoto() {
        // 创建拍照 Intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 确保有相机应用能够处理该 Intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider" and must match the
                // FileProvider declared for this package, or getUriForFile throws.
                mCameraImageUri = FileProvider.getUriForFile(
                        this,
                        getPackageName() + ".fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(pickIntent, "选择图片");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePictureIntent});
        fileChooserLauncher.launch(chooser);
    }

    /**
     * Name prefix is "JPEG_", then the yyyyMMdd_HHmmss time, then "_"; createTempFile adds a
     * unique part before ".jpg", so two photos in the same second still get different files.
     * Returns null on IOException, and takePhoto then omits EXTRA_OUTPUT.
     */
    private File createImageFile() {
        // 生成一个唯一的图片文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Expects a JSON array of AlarmInfo; repeatTime is a comma list such as "2,4,6", which becomes
     * [2, 4, 6] for EXTRA_DAYS. Any parse error ends the loop and is logged, while alarms already
     * sent stay set.
     */
    public void jbCreateRepeatingAlarm(String json){
        try {
            FileTools.writeLogToFile("设置闹钟入参:" + json);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<AlarmInfo>>(){}.getType();
            List<AlarmInfo> alarmList = gson.fromJson(json, listType);
            for(AlarmInfo info:alarmList){
                String alarmTitle=info.getAlarmTitle();
                int hour=info.getHour();
                int minute=info.getMinute();
                String repeatTime=info.getRepeatTime();
                String[] repeatTimes=repeatTime.split(",");
                int[] repeatTimeIntArr=new int[repeatTimes.length];
                for(int i=0;i<repeatTimes.length;i++){
                    repeatTimeIntArr[i]=Integer.parseInt(repeatTimes[i]);
                }
                createRepeatingAlarm(alarmTitle,hour,minute,repeatTimeIntArr);
            }
        }catch (Exception e){
            e.printStackTrace();
            FileTools.writeLogToFile("设置闹钟失败");
        }

    }

    /**
     * 设置重复闹钟
     * @param alarmTitle : 闹钟名称
     * @param hour   : 小时（0-23）
     * @param minute : 分钟（0-59）
     * @param daysArray : 重复日（Calendar.SUNDAY 等常量）
     */
    public void createRepeatingAlarm(String alarmTitle, int hour, int minute, int[] daysArray) {
        // 创建闹钟 Intent
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_MESSAGE, alarmTitle)
                .putExtra(AlarmClock.EXTRA_HOUR, hour)
                .putExtra(AlarmClock.EXTRA_MINUTES, minute)
                .putExtra(AlarmClock.EXTRA_SKIP_UI, true); // 关键参数：静默设置

        // 配置重复日期
        if (daysArray != null) {
            // Without daysArray the request carries no repeat days.
            intent.putExtra(AlarmClock.EXTRA_DAYS, daysArray);
            Log.e("MyWidget","设置闹钟周期");
        }
        // 验证闹钟应用可用性
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Starts the alarm activity only when some app handles SET_ALARM; otherwise the
            // request is dropped without notice.
            startActivity(intent);
        }
    }

    public void addWidget() {
        try {
            // 1. 获取AppWidgetManager实例
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

            // 2. 创建AppWidgetProvider的ComponentName（必须指向你的广播接收器）
            ComponentName myProvider = new ComponentName(getApplication(), MyWidget.class);
            // 3. 检查设备是否支持添加桌面小组件
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                // 4. 请求固定小组件到桌面（需指定回调PendingIntent，可选）
                appWidgetManager.requestPinAppWidget(myProvider, null, null);
            } else {
                Toast.makeText(getApplicationContext(), "当前设备不支持添加桌面小组件", Toast.LENGTH_SHORT).show();
            }
            // On API 33 and higher, ShortcutDialog decides whether its dialog is shown after the
            // pin request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ShortcutDialog.shouldShowDialog(MainActivity.this)) {
                    ShortcutDialog.showCheckDialog(MainActivity.this);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts resumes since onCreate; 0 marks the resume that follows creation.
     */
    private int onResumeNum=0;

    /**
     * Each resume refreshes the drug list and clears this app's notifications. From the second
     * resume on, it waits 1500 ms and reconnects the last-used device unless that device's state
     * is 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            //刷新用药小组件
            refreshDrugList();
            //除任务栏所有通知
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            //页面在onCreate方法执行完成后执行，后息屏唤醒执行一次
            if(onResumeNum>0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<BleEq> bleEqs = BlueUtils.getEq(getApplicationContext());
                        if (bleEqs.size() > 0) {
                            RefreshTimeAndStateUtils.initTime(getApplicationContext());
                            BleEq bleEq = getLastConnectEq(bleEqs);
                            if(bleEq.state!=0) {
                                RefreshDataUtils.connectEq(getApplicationContext(), bleEq);
                            }
                        }
                    }
                }, 1500);
            }
            onResumeNum++;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Also refreshes the drug list when the activity leaves the screen, so the widget gets current
     * data.
     */
    @Override
    protected void onStop() {
        super.onStop();
        refreshDrugList();
    }

    /**
     * notifyAppWidgetViewDataChanged makes the stack view reload its items, and the
     * ACTION_APPWIDGET_UPDATE broadcast carrying every placed widget id makes MyWidget redraw;
     * with no widget placed the id arrays are empty.
     */
    private void updateWidget() {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            ComponentName thisWidget = new ComponentName(this, MyWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stack_view);
            // 更新小部件
            Intent intent = new Intent(this, MyWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, MyWidget.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * the hint.
     */
    private long firstBackPressedTime = 0;

    /**
     * Web history is used first. After that, two presses within 2000 ms exit: a press at 10000
     * shows the hint, one at 11500 (gap 1500) exits, while one at 12500 (gap 2500) shows the hint
     * again and becomes the new reference time.
     */
    @Override
    public void onBackPressed() {
        try{
            if (mLJWebView != null && mLJWebView.canGoBack()) {
                mLJWebView.goBack();
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - firstBackPressedTime > 2000) {
                    firstBackPressedTime = currentTime;
                    Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                } else {
                    super.onBackPressed();
                    finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread on each call, separate from the scheduled executor, so this refresh can
     * overlap a scheduled one.
     */
    public void refreshToNative(){
        //异步执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                RefreshDataUtils.refreshData(getApplicationContext());
            }
        }).start();
    }

    /**
     * Public download flag, reset in onCreate, set by apkUpdate and cleared by its success and
     * error callbacks.
     */
    public boolean isDownloadingApk=false;

}
