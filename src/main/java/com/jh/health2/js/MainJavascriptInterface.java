/*
 * Handles JavaScript bridge calls that arrive from the BridgeWebView. Each @JavascriptInterface
 * method logs the call with the current thread name and answers the page through
 * mWebView.sendResponse with the given callbackId. Most methods then hand the payload to
 * JavaBridgeUtils, which queues the real work on the UI thread. The page's callback therefore
 * receives a fixed acknowledgement text before that work runs. getEqInfoToNative and
 * getAppVersionToNative instead read values through MainActivity.ins and return real data.
 */
package com.jh.health2.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.OnBridgeCallback;
import com.jh.health2.MainActivity;
import com.jh.health2.myutils.LogPrintUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.myutils.UpdateDialogHelper;

import java.util.Map;

/**
 * 负责接收来自js的回调
 */
public class MainJavascriptInterface extends BridgeWebView.BaseJavascriptInterface {

    private static final String TAG = "javaBridgeUtils";
    /**
     * WebView used to send every reply back to the page through sendResponse.
     */
    private BridgeWebView mWebView;
    /**
     * Delegate that performs the native side of each request.
     */
    JavaBridgeUtils javaBridgeUtils;
    /**
     * Only this constructor sets mWebView and javaBridgeUtils, which every handler except send
     * needs.
     */
    public MainJavascriptInterface(Map<String, OnBridgeCallback> map,BridgeWebView webView,JavaBridgeUtils javaBridgeUtils) {
        super(map);
        mWebView=webView;
        this.javaBridgeUtils=javaBridgeUtils;
    }

    /**
     * Leaves mWebView and javaBridgeUtils null. With this constructor, only send can run without a
     * NullPointerException.
     */
    public MainJavascriptInterface(Map<String, OnBridgeCallback> map) {
        super(map);
    }

    /**
     * 绑定请求
     */
    @JavascriptInterface
    public void bindToNative(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " loginToNative " + Thread.currentThread().getName());
        // The reply text is "loginToNative" rather than the method's own name. It is sent before
        // the delegate queues the binding, so it only confirms receipt.
        mWebView.sendResponse("loginToNative", callbackId);
        javaBridgeUtils.bindToNative(data);
    }

    /**
     * 刷新页面
     */
    @JavascriptInterface
    public void refreshPage(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " refreshPage " + Thread.currentThread().getName());
        mWebView.sendResponse("refreshPage", callbackId);
        javaBridgeUtils.refreshPage(data);
    }

    /**
     * 刷新请求
     */
    @JavascriptInterface
    public void refreshToNative(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " refreshToNative " + Thread.currentThread().getName());
        mWebView.sendResponse("refreshToNative", callbackId);
        // The payload reaches JavaBridgeUtils, but there it is only logged.
        javaBridgeUtils.refreshToNative(data);
    }

    /**
     * 内部登录
     */
    @JavascriptInterface
    public void loginInnerToNative(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " loginToNative " + Thread.currentThread().getName());
        // Uses the same "loginToNative" acknowledgement as bindToNative, so the page cannot tell
        // the two replies apart.
        mWebView.sendResponse("loginToNative", callbackId);
        javaBridgeUtils.loginInnerToNative(data);
    }

    /**
     * 测试蓝牙状态回传
     */
    @JavascriptInterface
    public void testBle(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " loginToNative " + Thread.currentThread().getName());
        // Also replies "loginToNative". The delegate then reports the fixed state "-1" whatever
        // the payload is.
        mWebView.sendResponse("loginToNative", callbackId);
        javaBridgeUtils.testBle(data);
    }


    /**
     * 重新加载
     */
    @JavascriptInterface
    public void reload(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " reload " + Thread.currentThread().getName());
        // Replies "reload  back", with two spaces. saveAgeSex, updateTipMsg and apkUpdate reuse
        // this same reply text.
        mWebView.sendResponse("reload  back", callbackId);
        javaBridgeUtils.reload(data);
    }

    /**
     * 更新apk
     */
    @JavascriptInterface
    public void apkUpdate(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " reload " + Thread.currentThread().getName());
        mWebView.sendResponse("reload  back", callbackId);
        javaBridgeUtils.apkUpdate(data);
    }

    /**
     * 添加widget
     */
    @JavascriptInterface
    public void addWidgeToNative(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " addWidgeToNative " + Thread.currentThread().getName());
        mWebView.sendResponse("addWidgeToNative", callbackId);
        javaBridgeUtils.addWidgeToNative(data);
    }

    /**
     * 退出
     */
    @JavascriptInterface
    public void loginOutToNative(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " loginOutToNative " + Thread.currentThread().getName());
        mWebView.sendResponse("loginOutToNative", callbackId);
        javaBridgeUtils.loginOutToNative(data);
    }

    /**
     * 获取设备信息，有值时才响应给H5
     */
    @JavascriptInterface
    public void getEqInfoToNative(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " getEqInfoToNative " + Thread.currentThread().getName());
        // Replies only when the activity exists and the stored device info is non-null and
        // non-empty. In every other case the page's callback is never invoked.
        if(MainActivity.ins!=null) {
            String msg = PreferencesUtils.getEqInfo(MainActivity.ins);
            LogPrintUtils.printMsg("通知H5刷新", " getEqInfoToNative：msg:" + msg);
            if(msg!=null && !msg.equals("")) {
                Log.d(TAG, ", data: " + data + " getEqInfoToNative " + Thread.currentThread().getName() + " 响应给H5:" + msg);
                mWebView.sendResponse(msg, callbackId);
            }
        }
    }

    /**
     * 获取app版本号信息
     */
    @JavascriptInterface
    public void getAppVersionToNative(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " getAppVersionToNative " + Thread.currentThread().getName());
        if(MainActivity.ins!=null) {
            // Sent as a decimal string, so a version of 12 reaches the page as "12". Nothing is
            // sent if MainActivity.ins is null.
            int currentVersion = UpdateDialogHelper.getCurrentAppVersion(MainActivity.ins);
            LogPrintUtils.printMsg("获取版本号", " getAppVersionToNative：currentVersion:" + currentVersion);
            Log.d(TAG, ", data: " + data + " getAppVersionToNative " + Thread.currentThread().getName() + " 响应给H5:" + currentVersion);
            mWebView.sendResponse(currentVersion+"", callbackId);
        }
    }

    /**
     * 创建重复的提醒
     */
    @JavascriptInterface
    public void createRepeatingAlarmToNative(String data, String callbackId) {
        Log.d(TAG, ", data: " + data + " createRepeatingAlarmToNative " + Thread.currentThread().getName());
        mWebView.sendResponse("createRepeatingAlarmToNative", callbackId);
        // The page calls createRepeatingAlarmToNative, and the delegate's method is
        // jbCreateRepeatingAlarm. The payload passes through unchanged.
        javaBridgeUtils.jbCreateRepeatingAlarm(data);
    }

    /**
     * 保存年龄和性别的值
     */
    @JavascriptInterface
    public void saveAgeSex(String data, String callbackId) {
        Log.d(TAG, ", 蓝牙模块-data: " + data + " saveAgeSex " + Thread.currentThread().getName());
        mWebView.sendResponse("reload  back", callbackId);
        // Unlike most handlers, the delegate runs this on the current bridge thread, not on the UI
        // thread.
        javaBridgeUtils.saveAgeSex(data);
    }

    /**
     * 更新提示信息
     */
    @JavascriptInterface
    public void updateTipMsg(String data, String callbackId) {
        Log.d(TAG, ", 蓝牙模块- data: " + data + " updateTipMsg " + Thread.currentThread().getName());
        mWebView.sendResponse("reload  back", callbackId);
        // The payload is ignored by the delegate; only the reply and the tip refresh happen.
        javaBridgeUtils.updateTipMsg(data);
    }


    /**
     * 默认响应
     */
    @Override
    public String send(String reportData) {
        // Fixed reply for plain send calls, whatever reportData contains.
        return "it is default response";
    }


}
