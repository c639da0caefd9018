/*
 * Receives calls coming from the web page and carries them out on MainActivity through one shared
 * instance that getIns creates on first use. initParam must run before any bridge method is
 * called, and destory clears the activity again. Most methods hand their work to
 * activity.runOnUiThread. Inside that posted Runnable they log the request to a file with
 * FileTools and call the matching MainActivity method. Any exception thrown there is caught and
 * logged, so it does not surface on the UI thread. saveAgeSex and updateTipMsg instead run
 * directly on the caller's thread.
 */
package com.jh.health2.js;

import android.util.Log;

import com.jh.health2.MainActivity;
import com.jh.health2.myutils.FileTools;

/**
 * H5和 原生相互调用的接口写在这个类里面
 */
public class JavaBridgeUtils {
    /**
     * Single shared instance; it stays null until the first getIns call creates it.
     */
    private static JavaBridgeUtils javaBridgeUtils;

    private static final String TAG = "MainActivity2";

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static JavaBridgeUtils getIns() {
        if (javaBridgeUtils == null)
            javaBridgeUtils = new JavaBridgeUtils();
        return javaBridgeUtils;
    }

    /**
     * Private, so instances come only from getIns.
     */
    private JavaBridgeUtils() {

    }

    /**
     * Target of every bridge method, set by initParam and cleared by destory. In the runOnUiThread
     * methods it is dereferenced before the try block, so a null here throws NullPointerException
     * to the caller rather than being caught. In saveAgeSex and updateTipMsg the same null is
     * caught inside their try blocks.
     */
    private MainActivity activity;
    private Long currentVideoSize;

    /**
     * The payload is only logged, and the activity adds the widget without receiving it. Catching
     * inside the Runnable keeps a failure from reaching the UI thread; it is logged to the file
     * instead.
     */
    public void addWidgeToNative(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileTools.writeLogToFile("[收到客户端请求][addWidgeToNative]data:" + data);
                    activity.addWidget();
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]addWidgeToNative报错:" + e.toString());
                }

            }
        });
    }
    /**
     * Same pattern as addWidgeToNative: the data is only logged and activity.reload runs on the UI
     * thread.
     */
    public void reload(final String data)  {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    FileTools.writeLogToFile("[收到客户端请求][reload]data:" + data);
                    activity.reload();
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]reload报错:" + e.toString());
                }

            }
        });
    }

    /**
     * Passes the raw payload through to activity.apkUpdate. Parsing and failures happen there and
     * end in the file log below.
     */
    public void apkUpdate(final String data)  {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    FileTools.writeLogToFile("[收到客户端请求][apkUpdate]data:" + data);
                    activity.apkUpdate(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]apkUpdate报错:" + e.toString());
                }

            }
        });
    }

    /**
     * Ignores the payload apart from logging it and always sends the fixed state "-1" to the
     * activity. Its log entry reuses the bindToNative label, so file logs do not tell the two
     * apart.
     */
    public void testBle(final String data)  {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    FileTools.writeLogToFile("[收到客户端请求][bindToNative]data:" + data);
                    activity.sendBleState("-1");
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]登录报错:" + e.toString());
                }

            }
        });
    }
    /**
     * Forwards the payload unchanged to activity.bindToNative on the UI thread.
     */
    public void bindToNative(final String data)  {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    FileTools.writeLogToFile("[收到客户端请求][bindToNative]data:" + data);
                    activity.bindToNative(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]登录报错:" + e.toString());
                }

            }
        });
    }
    /**
     * Forwards the payload unchanged to activity.refreshPage on the UI thread.
     */
    public void refreshPage(final String data)  {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    FileTools.writeLogToFile("[收到客户端请求][refreshPage]data:" + data);
                    activity.refreshPage(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]refreshPage报错:" + e.toString());
                }

            }
        });
    }
    /**
     * The payload is only logged, under the loginInnerToNative label, and refreshToNative is
     * called with no arguments.
     */
    public void refreshToNative(final String data)  {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    FileTools.writeLogToFile("[收到客户端请求][loginInnerToNative登录]data:" + data);
                    activity.refreshToNative();
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]登录报错:" + e.toString());
                }

            }
        });
    }
    /**
     * Forwards the payload to activity.loginInnerToNative on the UI thread, logging it first.
     */
    public void loginInnerToNative(final String data)  {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    FileTools.writeLogToFile("[收到客户端请求][loginInnerToNative登录]data:" + data);
                    activity.loginInnerToNative(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]登录报错:" + e.toString());
                }

            }
        });
    }

    /**
     * Passes the alarm description string to the activity unchanged. Errors are logged with this
     * method's name.
     */
    public void jbCreateRepeatingAlarm(final String data)  {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    FileTools.writeLogToFile("[收到客户端请求][jbCreateRepeatingAlarm]data:" + data);
                    activity.jbCreateRepeatingAlarm(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]jbCreateRepeatingAlarm:" + e.toString());
                }

            }
        });
    }


    /**
     * Writes no request log and ignores the payload. Only a failure during logout is written to
     * the file.
     */
    public void loginOutToNative(final String data)  {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    activity.loginOutToNative();
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.writeLogToFile("[上传错误日志报错]登录报错:" + e.toString());
                }

            }
        });
    }

    /**
     * Runs synchronously on whichever thread calls it, without posting to the UI thread. Errors go
     * to Logcat only, not to the file log.
     */
    public void saveAgeSex(final String data) {
        try {
            activity.saveAgeSex(data);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("javaBridgeUtils蓝牙模块", " 蓝牙模块-保存年龄性别err:" + e.toString());
        }
    }

    /**
     * Also synchronous on the calling thread. The payload is ignored, and errors are only printed
     * as a stack trace.
     */
    public void updateTipMsg(final String data) {
        try {
            activity.updateTipMsg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, bridge methods throw until initParam supplies an activity again.
     */
    public void destory() {
        activity = null;
    }

    /**
     * Must be called before any bridge method, because each one dereferences this activity.
     */
    public void initParam(MainActivity activity) {
        this.activity = activity;
    }
}
