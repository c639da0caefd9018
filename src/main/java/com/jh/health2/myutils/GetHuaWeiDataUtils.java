/*
 * Runs one chain of health-data syncs for a device, in this order: blood pressure, steps, health
 * data, ECG, stress, body temperature, sleep. Each step reads its own last-sync time for the
 * device name and skips straight to the next step when that time falls on today, after pushing a
 * refresh time. Otherwise it resets a per-type text file, queries HiHealthDataStore, appends the
 * reply to the file and uploads it with MyNewOkHttpUtils. Only a server reply with res == 0
 * advances that step's last-sync date. The next step is started from the query callback, not from
 * the upload callback, and sleep ends the chain by clearing the refreshing flag.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.util.Log;

import com.jh.health2.MainActivity;
import com.jh.health2.bean.BleEq;
import com.jh.health2.network.ConfigUtil;
import com.jh.health2.network.MyNewOkHttpUtils;
import com.jh.health2.network.PushEqInfoUtils;
import com.altania.iwear.HiHealthDataQuery;
import com.altania.iwear.TdHealthDataQuery;
import com.altania.iwear.listener.ResultCallback;
import com.altania.iwearkit.data.store.HiHealthDataStore;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers; every step needs a Context and a BleEq whose getSimpleName() keys the
 * stored sync times and chooses which steps apply.
 */
public class GetHuaWeiDataUtils {

    /**
     * Type codes that refreshFinish passes to MainActivity.sendMsgToH5 together with a delay in
     * milliseconds.
     */
    public static String REFRESH_SUCCESS_TYPE_BP = "1";
    public static String REFRESH_SUCCESS_TYPE_HEALTH = "2";
    public static String REFRESH_SUCCESS_TYPE_ECG = "3";
    public static String REFRESH_SUCCESS_TYPE_STEP = "0";

    /**
     * Selectors for the message template that print writes; each value 0 to 8 matches one branch
     * of print.
     */
    public static int print_start = 0;
    public static int print_start_time = 1;
    public static int print_ble_return = 2;
    public static int print_ble_have_data = 3;
    public static int print_ble_have_not_data = 4;
    public static int print_server_back = 5;
    public static int print_server_err = 6;
    public static int print_STEP = 7;
    public static int print_STEP_ALL = 8;

    /**
     * title 标识，打印的什么数据
     * type 打印类型
     * code 蓝牙回调 状态码
     * msg 蓝牙回调返回的数据  文件上传错误返回的信息
     * startTime 开始时间
     * endTime 结束时间
     */
    public static void print(String title, int type, Integer code, String msg,Long startTime, Long endTime){
        // The whole body is wrapped so that a failure while formatting a message, for example a
        // date formatter given a null time, is only printed and never stops a sync step.
        try {
            // A type outside 0 to 8 matches no branch, so nothing is logged.
            if (type == print_start) {
                LogPrintUtils.printMsg(title,"#########开始同步"+title+"数据############");
            } else if (type == print_start_time) {
                // startTime and endTime are expected in milliseconds here; callers that work in
                // seconds multiply by 1000 before passing them.
                LogPrintUtils.printMsg(title,"【"+title+"取数入参】,开始时间:"+DateUtils.getYYYYMMDDSS(startTime) + " 结束时间:"+DateUtils.getYYYYMMDDSS(endTime) +" msg:"+msg);
            } else if (type == print_ble_return) {
                LogPrintUtils.printMsg(title,"【"+title+"蓝牙回调】状态："+code+" data ="+msg +" ;如果返回 !=0 和 !=10000，说明回调失败不处理数据。");
            } else if (type == print_ble_have_data) {
                LogPrintUtils.printMsg(title,"【"+title+"蓝牙回调】：有数据，需要上传文件到服务器");
            } else if (type == print_ble_have_not_data) {
                LogPrintUtils.printMsg(title,"【"+title+"蓝牙回调】：没数据，不需要上传文件到服务器 "+msg);
            } else if (type == print_server_back) {
                LogPrintUtils.printMsg(title,"【"+title+"上传文件】，服务器返回："+msg);
            } else if (type == print_server_err) {
                LogPrintUtils.printMsg(title,"【"+title+"上传文件】，服务器返回处理异常："+msg);
            }else if (type == print_STEP) {
                LogPrintUtils.printMsg(title,"【"+title+"】，警告："+msg);
            }else if (type == print_STEP_ALL) {
                LogPrintUtils.printMsg(title,"【"+title+"】，警告：该数据项最近刷新时间=当天，不处理该数据项");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取血压数据
     * @param context
     */
    public static void getBloodPressure(Context context,BleEq bleEq){
        // Devices named ConfigUtil.BLE_NAME_SH skip blood pressure entirely and go on to steps, so
        // no file, query or sync date is touched for this type.
        if(bleEq.getSimpleName().equals(ConfigUtil.BLE_NAME_SH)){
            print("血压", print_STEP, null, "不支持血压数据，进行步数获取",null,null);
            getStep(context,bleEq);
            return;
        }
        print("血压", print_start, null, null,null, null);
        // The file is deleted and re-created with the marker "2" before the today-check, so it is
        // reset even when this step is skipped.
        FileTools.deleteEqFile(context, "BloodPressureData.txt");
        FileTools.appendWriteToPrivateDirByData(context, "BloodPressureData.txt", "2");
        String title = RefreshTimeAndStateUtils.REFRESH_TYPE_BLOOD_PRESSURE;
        // The last-sync time is stored per data type and per device name, so two devices keep
        // separate progress.
        Long lastDate = RefreshTimeAndStateUtils.getLastSyncDateByKey(context, title,bleEq.getSimpleName());
        // The query starts at 00:00 of the last-sync day, not at the exact last-sync instant, so
        // that day is fetched again in full.
        Long startTime = RefreshTimeAndStateUtils.getStartOfDay(lastDate);

        // When the last sync was today, the type is not queried again; the refresh time is still
        // pushed so the server sees the device as current.
        if (startTime == RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis())) {
            print("血压", print_STEP_ALL, null, null,null, null);
            //1）判断上次同步日期 是不是=当天（YYYY-MM-DD 00:00:00）
            //2）如果数据项的日期==今天，直接结束该数据项，调代码下一个功能，上传一次刷新时间
            getStep(context,bleEq);
            // getRefreshTime builds the payload from the type key and the current time formatted
            // by DateUtils.getYYYYMMDDSS, and pushEqInfo sends it.
            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_BLOOD_PRESSURE, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
            PushEqInfoUtils.pushEqInfo(context, s);
            return;
        }
        //查询时间从上次同步日期开始
        long startTimes = startTime;
        // Blood pressure is queried with millisecond times, unlike the steps that divide by 1000.
        long endTimes = System.currentTimeMillis();
        print("血压", print_start_time, null, null,startTimes, endTimes);
        HiHealthDataStore.getBloodPressureData(context, startTimes, endTimes, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                try {
                    // A null data makes toString throw; the catch below handles it and getStep
                    // still runs.
                    print("血压", print_ble_return, code, data.toString(),null, null);
                    // Any code other than 0 leaves the file and sync date untouched, so the next
                    // run retries from the same day.
                    if(code == 0) {
                        // A reply of five characters or fewer is ignored entirely: it is neither
                        // uploaded nor treated as a day without data.
                        if(data.toString().length()>5){
                            // "NO_DATA" is matched as a substring, so any reply that contains it
                            // counts as empty.
                            if (!data.toString().contains("NO_DATA")) {
                                print("血压", print_ble_have_data, null, null,null, null);
                                //如果有数据，保存到文件里，上传服务器
                                String savePath = FileTools.appendWriteToPrivateDirByData(context, "BloodPressureData.txt", data.toString());
                                File savePathFile = new File(savePath);
                                // The upload reports through the callback while this method goes
                                // on to getStep below without waiting for it.
                                MyNewOkHttpUtils.uploadFile(context, savePathFile, new MyNewOkHttpUtils.UploadCallback() {
                                    @Override
                                    public void onAllUploadsComplete(JSONObject result) {
                                        try {
                                            print("血压", print_server_back, null, result.toString(),null, null);
                                            // A result without "res" throws JSONException, which
                                            // is caught and logged, and the sync date stays
                                            // unchanged.
                                            int res = result.getInt("res");
                                            //上传完成后的回调
                                            if (res == 0) {
                                                //上传成功
                                                RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                                                String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_BLOOD_PRESSURE, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                                PushEqInfoUtils.pushEqInfo(context, s);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            print("血压", print_server_err, null, "上传文件异常 " + e.toString(),null, null);
                                        }
                                    }
                                    @Override
                                    public void onUploadFailed(String filePath, String ex) {
                                        print("血压", print_server_err, null, "上传文件异常2: "+ex,null, null);
                                    }
                                });
                            } else {
                                //走到这里说明没数据
                                RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                                print("血压", print_ble_have_not_data, null, null,null, null);
                                String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_BLOOD_PRESSURE, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                PushEqInfoUtils.pushEqInfo(context, s);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The partly written file is removed so the next run starts from just the
                    // marker.
                    FileTools.deleteEqFile(context, "BloodPressureData.txt");//删除历史文件
                    print("血压", print_server_err, null, "上传文件异常 "+e.toString(),null, null);
                }
                // Runs after every callback, whatever happened above, so the chain always
                // continues to steps.
                getStep(context,bleEq);
            }
        });
    }

    public static void getStep(Context context,BleEq bleEq){
        // Reset with the marker "1" before the today-check, as for blood pressure.
        FileTools.deleteEqFile(context, "StepData.txt");
        FileTools.appendWriteToPrivateDirByData(context, "StepData.txt", "1");
        print("步数", print_start, null, null,null, null);
        // Step queries use seconds; endTime is kept in seconds and multiplied back to milliseconds
        // for logging.
        long endTime = System.currentTimeMillis()/1000;
        String title = RefreshTimeAndStateUtils.REFRESH_TYPE_STEP;

        // The raw stored value is logged first, before it is cut down to the start of its day.
        Long lastDate = RefreshTimeAndStateUtils.getLastSyncDateByKey(context, title,bleEq.getSimpleName());
        print("步数", print_start_time, null,"原始时间->", lastDate, endTime * 1000);
        Long startTime = RefreshTimeAndStateUtils.getStartOfDay(lastDate);

        // The comparison uses the millisecond start of day, so it must run before startTime is
        // converted to seconds below.
        if (startTime == RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis())) {
            print("步数", print_STEP_ALL, null, null,null, null);
            //1）判断上次同步日期 是不是=当天（YYYY-MM-DD 00:00:00）
            //2）如果数据项的日期==今天，直接结束该数据项，调代码下一个功能，上传一次刷新时间
            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_STEP, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
            PushEqInfoUtils.pushEqInfo(context, s);
            getHealthData(context,bleEq);
            return;
        }

        // 创建一个空的 JSONObject 作为最外层的 params
        JSONObject params = new JSONObject();
        try {
            // From here startTime is in seconds; for example a start of day of 1,000,000,000,000
            // ms becomes 1,000,000,000 s.
            startTime = startTime/1000;
            print("步数", print_start_time, null,null, startTime * 1000, endTime * 1000);
            // 将 item 字段添加到外层 params
            params.put("item", "historyStepsData");
            // 创建一个新的 JSONObject 作为 value
            JSONObject value = new JSONObject();
            value.put("startTime", startTime);
            value.put("endTime", endTime);
            value.put("type", "detail");
            // 将 value 添加到 params 外层
            params.put("value", value);
        } catch (JSONException e) {
            // If building the JSON fails, the query is still sent with whatever params holds so
            // far.
            e.printStackTrace();// 处理异常
        }
        // Unlike the other steps, this query is addressed to the device by its bleMac.
        HiHealthDataStore.query(context,
                bleEq.bleMac,
                params.toString(),
                new ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        try {
                            print("步数", print_ble_return, code,data.toString(),null, null);
                            // Any code other than 0 and 100000 drops the file and moves on without
                            // saving a sync date.
                            if (code != 0
                                    && code != 100000) {
                                print("步数", print_ble_have_not_data, code, " code 返回失败,删除文件",null, null);
                                FileTools.deleteEqFile(context, "StepData.txt");
                                getHealthData(context,bleEq);
                            }else{
                                // A 100000 code delivers one page of a paged reply, a 0 code the
                                // whole reply as its one page. Every page is
                                // appended to StepData.txt, and only the page where index + 1 ==
                                // count triggers the upload. For example, with count 3, pages 0
                                // and 1 are only stored, and page 2 uploads the whole file.
                                if(code == 0 || code == 100000){
                                    // Each page must carry integer "count" and "index"; if either
                                    // is missing an exception is thrown, the file is deleted and
                                    // the chain moves on.
                                    JSONObject jsonObject = new JSONObject(data.toString());
                                    int count = jsonObject.getInt("count");
                                    int index = jsonObject.getInt("index");

                                    int totalStep = 0;
                                    // totalStep defaults to 0 when the page has no such field,
                                    // which feeds the empty-reply test below.
                                    if (jsonObject.has("totalStep")) {
                                        totalStep = jsonObject.getInt("totalStep");
                                    }
                                    // Every page is appended before the last-page check, so the
                                    // uploaded file holds the marker plus all pages in the order
                                    // they arrived.
                                    String savePath = FileTools.appendWriteToPrivateDirByData(context, "StepData.txt", data.toString());
                                    //如果这是最后一条
                                    if (count == (index + 1) ) {
                                        // A single page with no total steps and a body of at most
                                        // 70 characters counts as no data: the sync date advances
                                        // and nothing is uploaded.
                                        if(count==1&&totalStep==0&&data.toString().length()<=70){
                                            print("步数", print_ble_have_not_data, code, null,null, null);
                                            RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                                            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_STEP, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                            PushEqInfoUtils.pushEqInfo(context, s);
                                        }else {
                                            print("步数", print_ble_have_data, code, null,null, null);
                                            File savePathFile = new File(savePath);
                                            MyNewOkHttpUtils.uploadFile(context, savePathFile, new MyNewOkHttpUtils.UploadCallback() {
                                                @Override
                                                public void onAllUploadsComplete(JSONObject result) {
                                                    try {
                                                        print("步数", print_server_back, null, result.toString(),null, null);
                                                        int res = result.getInt("res");
                                                        //上传成功
                                                        if (res == 0) {
                                                            RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                                                            // Tells the page that steps finished, using type "0"
                                                            // and a 1000 ms delay.
                                                            refreshFinish(REFRESH_SUCCESS_TYPE_STEP, 1000L);//步数完成
                                                            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_STEP, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                                            PushEqInfoUtils.pushEqInfo(context, s);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        print("步数", print_server_err, null, "上传文件异常 " + e.toString(),null, null);
                                                    }
                                                }

                                                @Override
                                                public void onUploadFailed(String filePath, String ex) {
                                                    print("步数", print_server_err, null, "上传文件异常e "+ex,null, null);
                                                }
                                            });
                                        }
                                        // Reached only on the last page, whether or not an upload
                                        // was started, so getHealthData runs once per step query.
                                        getHealthData(context,bleEq);

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse or other failure the file is dropped and the chain still
                            // advances.
                            FileTools.deleteEqFile(context, "StepData.txt");//删除历史文件
                            getHealthData(context,bleEq);
                        }
                    }
                });
    }

    /**
     * 获取健康数据
     */
    public static void getHealthData(Context context,BleEq bleEq){
        print("健康数据", print_start, null, null,null, null);
        String title = RefreshTimeAndStateUtils.REFRESH_TYPE_HEALTH_DATA;
        // Keyed by the health-data type and the device name, separate from the keys of the other
        // steps.
        Long lastDate = RefreshTimeAndStateUtils.getLastSyncDateByKey(context, title,bleEq.getSimpleName());
        print("健康数据", print_start_time, null,"原始时间->", lastDate, System.currentTimeMillis());
        Long startTime = RefreshTimeAndStateUtils.getStartOfDay(lastDate);
        // Unlike blood pressure and steps, the file is not reset on this path, because the reset
        // comes after the check.
        if (startTime == RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis())) {
            print("健康数据", print_STEP_ALL, null, null,null, null);
            //1）判断上次同步日期 是不是=当天（YYYY-MM-DD 00:00:00）
            //2）如果数据项的日期==今天，直接结束该数据项，调代码下一个功能，上传一次刷新时间
            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_HEALTH_DATA, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
            PushEqInfoUtils.pushEqInfo(context, s);
            getEcg(context,bleEq);
            return;
        }
        // Reset with the marker "0"; it happens only when a query will actually run.
        FileTools.deleteEqFile(context, "HealthData.txt");//保证只有一个txt文件
        FileTools.appendWriteToPrivateDirByData(context, "HealthData.txt", "0");
        HiHealthDataQuery hiHealthDataQuery = new HiHealthDataQuery();
        // The sample type is passed to the query as given.
        hiHealthDataQuery.setSampleType(4000);

        // The query takes seconds, while the log line below is given the millisecond values.
        hiHealthDataQuery.setStartTime(startTime / 1000);
        hiHealthDataQuery.setEndTime(System.currentTimeMillis() / 1000);
        print("健康数据", print_start_time, null,null, startTime, System.currentTimeMillis());

        // The third argument is 1000 here and 0 in the stress query; it is passed through to
        // execQuery as given.
        HiHealthDataStore.execQuery(context, hiHealthDataQuery, 1000, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                try {
                    print("健康数据", print_ble_return, code, data.toString(),null, null);
                    if(code == 0) {
                        JSONObject resultData = new JSONObject(data.toString());
                        // A reply without "funcName" throws, which deletes the file and moves on
                        // to getEcg.
                        String funcName = resultData.getString("funcName");
                        // Every reply with code 0 is appended, so the file collects all replies up
                        // to and including the one marked finished.
                        String savePath = FileTools.appendWriteToPrivateDirByData(context, "HealthData.txt", data.toString());
                        // Only the reply whose funcName is "finished" uploads the file and calls
                        // getEcg; any other funcName only appends, and this callback does not
                        // continue the chain.
                        if (funcName.equals("finished")){
                            print("健康数据", print_ble_have_data, code, null,null, null);
                            File savePathFile = new File(savePath);
                            MyNewOkHttpUtils.uploadFile(context, savePathFile, new MyNewOkHttpUtils.UploadCallback() {
                                @Override
                                public void onAllUploadsComplete(JSONObject result) {
                                    try {
                                        print("健康数据", print_server_back, null, result.toString(),null, null);
                                        int res = result.getInt("res");
                                        //上传成功
                                        if (res == 0) {
                                            RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                                            // Tells the page that health data finished, with type
                                            // "2" and a 2000 ms delay.
                                            refreshFinish(REFRESH_SUCCESS_TYPE_HEALTH, 2000L);//健康数据完成
                                            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_HEALTH_DATA, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                            PushEqInfoUtils.pushEqInfo(context, s);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        print("健康数据", print_server_err, null, "上传文件异常 " + e.toString(),null, null);
                                    }
                                }

                                @Override
                                public void onUploadFailed(String filePath, String ex) {
                                    // Also written to the Android log, besides LogPrintUtils.
                                    Log.e("蓝牙模块:华为健康取数", "上传文件异常2: "+ex);
                                    print("健康数据", print_server_err, null, "上传文件异常2 "+ex,null, null);
                                }
                            });
                            getEcg(context,bleEq);
                        }
                    }else{
                        // A non-zero code drops the partial file and continues to ECG without
                        // saving a sync date.
                        FileTools.deleteEqFile(context, "HealthData.txt");//删除历史文件
                        getEcg(context,bleEq);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FileTools.deleteEqFile(context, "HealthData.txt");//删除历史文件
                    getEcg(context,bleEq);
                }
            }
        });
    }

    /**
     * Clamps the delay to the open range 0 to 10000 ms: 0 or 12000 become 3000, while 1500 is
     * kept.
     */
    public static void refreshFinish(String type,long time){
        if(time<=0||time>=10000){
            time = 3000;
        }
        // MainActivity.ins may be null when no activity is showing; then the message is dropped.
        if(MainActivity.ins!=null){
            MainActivity.ins.sendMsgToH5(type,time);
        }
    }

    /**
     * 获取心电数据
     */
    public static void getEcg(Context context, BleEq bleEq){
        // Devices named ConfigUtil.BLE_NAME_SH skip ECG and go straight to stress.
        if(bleEq.getSimpleName().equals(ConfigUtil.BLE_NAME_SH)){
            print("心电图", print_STEP, null, "不支持心电图数据，进行压力数据获取",null, null);
            getStress(context,bleEq);
            return;
        }
        print("心电图", print_start, null, null,null, null);
        String title = RefreshTimeAndStateUtils.REFRESH_TYPE_ECG;
        Long lastDate = RefreshTimeAndStateUtils.getLastSyncDateByKey(context, title,bleEq.getSimpleName());
        Long startTime = RefreshTimeAndStateUtils.getStartOfDay(lastDate);
        // On a day already synced, getStress is started before the refresh time is pushed.
        if (startTime == RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis())) {
            print("心电图", print_STEP_ALL, null, null,null, null);
            //1）判断上次同步日期 是不是=当天（YYYY-MM-DD 00:00:00）
            //2）如果数据项的日期==今天，直接结束该数据项，调代码下一个功能，上传一次刷新时间
            getStress(context,bleEq);
            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_ECG, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
            PushEqInfoUtils.pushEqInfo(context, s);
            return;
        }

        // Reset with the marker "3" only when a query will run.
        FileTools.deleteEqFile(context, "EcgData.txt");//保证只有一个txt文件
        FileTools.appendWriteToPrivateDirByData(context, "EcgData.txt", "3");
        //查询时间从上次同步成功时间开始
        long startTimes = lastDate/1000;
        long endTimes = System.currentTimeMillis()/1000;
        print("心电图", print_start_time, null,null, startTimes * 1000, endTimes * 1000);
        HiHealthDataStore.queryHistoryEcgData(context, startTimes, endTimes, true, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                // Only the code is logged here; the reply body is not printed for ECG.
                LogPrintUtils.printMsg("ecg", "【心电图蓝牙回调】状态："+code);
                print("心电图", print_ble_return, code, null,null, null);
                try {
                    // A null data throws here; the catch prints it and getStress below still runs.
                    String resultData = data.toString();
                    // Both 0 and 100000 count as success for ECG.
                    if(code == 0 || code == 100000) {
                        // A reply that is exactly {"ecg_auth_pkg":""} counts as no data; the
                        // length check only short-cuts longer replies.
                        if (resultData.length()<50&&resultData.equals("{\"ecg_auth_pkg\":\"\"}")) {
                            //走到这里说明没数据
                            print("心电图", print_ble_have_not_data, code, null,null, null);
                            RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_ECG, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                            PushEqInfoUtils.pushEqInfo(context, s);
                        }else{
                            print("心电图", print_ble_have_data, code, null,null, null);
                            // The whole reply is appended after the marker; there is no paging for
                            // ECG.
                            String savePath = FileTools.appendWriteToPrivateDirByData(context, "EcgData.txt", resultData);
                            File savePathFile = new File(savePath);
                            MyNewOkHttpUtils.uploadFile(context, savePathFile, new MyNewOkHttpUtils.UploadCallback() {
                                @Override public void onAllUploadsComplete(JSONObject result) {
                                    try {
                                        print("心电图", print_server_back, null, result.toString(),null, null);
                                        int res = result.getInt("res");
                                        //上传完成后的回调
                                        if (res == 0) {
                                            //刷新时间记录更新
                                            RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                                            //标记刷新成功
                                            FileTools.deleteEqFile(context, "EcgDataFinish.txt");//保证只有一个txt文件
                                            FileTools.appendWriteToPrivateDirByData(context, "EcgDataFinish.txt", DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_ECG, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                            PushEqInfoUtils.pushEqInfo(context, s);
                                        }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    print("心电图", print_server_err, null, "异常1："+e.toString(),null, null);
                                }
                            }
                            @Override
                            public void onUploadFailed(String filePath, String ex) {
                                print("心电图", print_server_err, null, "异常2："+ex,null, null);
                            }
                        });
                    }
                }
                } catch (Exception e) {
                    // Here a failure is only printed; the ECG file is not deleted, unlike in
                    // health data and steps.
                    e.printStackTrace();
                }

                // Runs after every callback, so stress always follows ECG.
                getStress(context,bleEq);
            }
        });
    }

    /**
     * 获取压力数据
     */
    public static void getStress(Context context, BleEq bleEq){
        print("压力", print_start, null, null,null, null);
        String title = RefreshTimeAndStateUtils.REFRESH_TYPE_STRESS;
        Long lastDate = RefreshTimeAndStateUtils.getLastSyncDateByKey(context, title,bleEq.getSimpleName());
        // Stress starts at 00:00 of the last-sync day, like blood pressure and steps.
        Long startTime = RefreshTimeAndStateUtils.getStartOfDay(lastDate);
        // On a day already synced, getTd is started before the refresh time is pushed.
        if (startTime == RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis())) {
            print("压力", print_STEP_ALL, null, null,null, null);
            //1）判断上次同步日期 是不是=当天（YYYY-MM-DD 00:00:00）
            //2）如果数据项的日期==今天，直接结束该数据项，调代码下一个功能，上传一次刷新时间
            getTd(context,bleEq);
            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_STRESS, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
            PushEqInfoUtils.pushEqInfo(context, s);
            return;
        }
        // Reset with the marker "5" only when a query will run.
        FileTools.deleteEqFile(context, "StressData.txt");//保证只有一个txt文件
        FileTools.appendWriteToPrivateDirByData(context, "StressData.txt", "5");
        //查询时间从上次同步日期开始
        long startTimes = startTime/1000;
        long endTimes = System.currentTimeMillis()/1000;
        print("压力", print_start_time, null,null, startTimes * 1000, endTimes * 1000);
        HiHealthDataQuery hiHealthDataQuery = new HiHealthDataQuery();
        // The sample type is passed as given.
        hiHealthDataQuery.setSampleType(5000);
        hiHealthDataQuery.setStartTime(startTimes);
        hiHealthDataQuery.setEndTime(endTimes);
        HiHealthDataStore.execQuery(context, hiHealthDataQuery, 0, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                try {
                    print("压力", print_ble_return, code, data.toString(),null, null);
                    if(code == 0) {
                        // Only the exact text "no_stress_data" counts as empty; any other reply
                        // with code 0 is uploaded.
                        if (data.toString().equals("no_stress_data")) {
                            //走到这里说明没数据
                            print("压力", print_ble_have_not_data, code, null,null, null);
                            RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_STRESS, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                            PushEqInfoUtils.pushEqInfo(context, s);
                        }else{
                            print("压力", print_ble_have_data, code, null,null, null);
                            String savePath = FileTools.appendWriteToPrivateDirByData(context, "StressData.txt", data.toString());
                            File savePathFile = new File(savePath);
                            MyNewOkHttpUtils.uploadFile(context, savePathFile, new MyNewOkHttpUtils.UploadCallback() {
                                @Override public void onAllUploadsComplete(JSONObject result) {
                                    try {
                                        print("压力", print_server_back, null, result.toString(),null,null);
                                        int res = result.getInt("res");
                                        //上传完成后的回调
                                        if (res == 0) {
                                            //刷新时间记录更新
                                            RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                                            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_STRESS, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                            PushEqInfoUtils.pushEqInfo(context, s);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        print("压力", print_server_err, null, "异常1："+e.toString(),null, null);
                                    }
                                }
                                @Override
                                public void onUploadFailed(String filePath, String ex) {
                                    print("压力", print_server_err, null, "异常2："+ex,null, null);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    print("压力", print_server_err, null, "异常2："+e.toString(),null, null);
                }
                // Runs after every callback, so temperature always follows stress.
                getTd(context,bleEq);
            }
        });
    }

    /**
     * 获取体温数据
     */
    public static void getTd(Context context, BleEq bleEq){
        // Devices named ConfigUtil.BLE_NAME_SH skip temperature and go to sleep.
        if(bleEq.getSimpleName().equals(ConfigUtil.BLE_NAME_SH)){
            print("体温", print_STEP, null, "不支持体温数据,进行睡眠拉取",null, null);
            getSleep(context,bleEq);
            return;
        }
        print("体温", print_start, null, null,null, null);
        String title = RefreshTimeAndStateUtils.REFRESH_TYPE_TD;
        Long lastDate = RefreshTimeAndStateUtils.getLastSyncDateByKey(context, title,bleEq.getSimpleName());
        Long startTime = RefreshTimeAndStateUtils.getStartOfDay(lastDate);

        if (startTime == RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis())) {
            print("体温", print_STEP_ALL, null, null,null, null);
            //1）判断上次同步日期 是不是=当天（YYYY-MM-DD 00:00:00）
            //2）如果数据项的日期==今天，直接结束该数据项，调代码下一个功能，上传一次刷新时间
            getSleep(context,bleEq);
            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_TD, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
            PushEqInfoUtils.pushEqInfo(context, s);
            return;
        }
        // Reset with the marker "6" only when a query will run.
        FileTools.deleteEqFile(context, "TDData.txt");//保证只有一个txt文件
        FileTools.appendWriteToPrivateDirByData(context, "TDData.txt", "6");

        //查询时间从上次同步日期开始
        long startTimes = startTime;
        long endTimes = System.currentTimeMillis();
        print("体温", print_start_time, null,null, startTimes, endTimes);
        TdHealthDataQuery tdHealthDataQuery = new TdHealthDataQuery();
        tdHealthDataQuery.setStartTime(startTimes);
        tdHealthDataQuery.setEndTime(endTimes);
        // The message type and type id are handed to the query as given.
        tdHealthDataQuery.setMsgType(1);
        tdHealthDataQuery.setDigiTypeId(400011);
        HiHealthDataStore.execTdQuery(context, tdHealthDataQuery, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                try {
                    print("体温", print_ble_return, code, data.toString(),null, null);
                    if(code == 0) {
                        // Only the exact text "NO_DATA" counts as empty here, while blood pressure
                        // matches it as a substring.
                        if (data.toString().equals("NO_DATA")) {
                            //走到这里说明没数据
                            print("体温", print_ble_have_not_data, code, null,null, null);
                            RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_TD, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                            PushEqInfoUtils.pushEqInfo(context, s);
                        }else{
                            print("体温", print_ble_have_data, code, null,null, null);
                            String savePath = FileTools.appendWriteToPrivateDirByData(context, "TDData.txt", data.toString());
                            File savePathFile = new File(savePath);
                            MyNewOkHttpUtils.uploadFile(context, savePathFile, new MyNewOkHttpUtils.UploadCallback() {
                                @Override public void onAllUploadsComplete(JSONObject result) {
                                    try {
                                        print("体温", print_server_back, null, result.toString(),null, null);
                                        int res = result.getInt("res");
                                        //上传完成后的回调
                                        if (res == 0) {
                                            //刷新时间记录更新
                                            RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                                            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_TD, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                            PushEqInfoUtils.pushEqInfo(context, s);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        print("体温", print_server_err, null, "异常1："+e.toString(),null, null);
                                    }
                                }
                                @Override
                                public void onUploadFailed(String filePath, String ex) {
                                    print("体温", print_server_err, null, "异常2："+ex,null, null);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    print("体温", print_server_err, null, "异常2："+e.toString(),null, null);
                }

                // Runs after every callback, so sleep always follows temperature.
                getSleep(context,bleEq);
            }
        });
    }

    
    /**
     * 获取睡眠数据
     */
    public static void getSleep(Context context,BleEq bleEq){
        // Reset with the marker "4" before the today-check, so the file is recreated even when
        // sleep is skipped.
        FileTools.deleteEqFile(context, "SleepData.txt");
        FileTools.appendWriteToPrivateDirByData(context, "SleepData.txt", "4");
        print("睡眠", print_start, null, null,null, null);
        String title = RefreshTimeAndStateUtils.REFRESH_TYPE_SLEEP;
        Long lastDate = RefreshTimeAndStateUtils.getLastSyncDateByKey(context, title,bleEq.getSimpleName());
        //上次同步日期 00:00 往前 4 小时
        Long startTime =  RefreshTimeAndStateUtils.getStartOfDay(lastDate)-14400000L;
        // The skip test uses the unshifted start of day, so moving the start back 4 hours does not
        // change which days are skipped.
        if (RefreshTimeAndStateUtils.getStartOfDay(lastDate) == RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis())) {
            print("睡眠", print_STEP_ALL, null, null,null, null);
            //1）判断上次同步日期 是不是=当天（YYYY-MM-DD 00:00:00）
            //2）如果数据项的日期==今天，直接结束该数据项，上传一次刷新时间
            RefreshTimeAndStateUtils.saveRefreshIng(context, "0");
            String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_SLEEP, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
            PushEqInfoUtils.pushEqInfo(context, s);
            LogPrintUtils.printMsg("-","#########所有数据同步结束############");
            return;
        }
        // The shifted start is sent in seconds; a last-sync day starting at 1,000,000,000,000 ms
        // gives 999,985,600 s.
        long startTimes = startTime/1000;
        long endTimes = System.currentTimeMillis()/1000;
        // The stored age and sex go into the sleep query as they are.
        int age = PreferencesUtils.getAge(context);
        int sex = PreferencesUtils.getSex(context);
        print("睡眠", print_start_time, null,"age:" + age + " gender:" + sex, startTime, System.currentTimeMillis());
        HiHealthDataStore.execQueryCoreSleepResult(context, startTimes, endTimes, age,sex, new ResultCallback() {
            @Override public void onResult(int code, Object data) {
            try {
                // The log line guards against null, but the NO_DATA test below does not; a null
                // reply there goes to the catch.
                print("睡眠", print_ble_return, code, data!=null?data.toString():null,null, null);
                if(code == 0) {
                    if (data.toString().equals("NO_DATA")) {
                        //走到这里说明没数据
                        print("睡眠", print_ble_have_not_data, code, null,null, null);
                        RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                        // Sleep reports through the step type code "0" with a 1500 ms delay, also
                        // when there is no data.
                        refreshFinish(REFRESH_SUCCESS_TYPE_STEP, 1500L);
                        //标记刷新成功
                        String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_SLEEP, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                        PushEqInfoUtils.pushEqInfo(context, s);
                    }else{
                        print("睡眠", print_ble_have_data, code, null,null, null);
                        String savePath = FileTools.appendWriteToPrivateDirByData(context, "SleepData.txt", data.toString());
                        File savePathFile = new File(savePath);
                        MyNewOkHttpUtils.uploadFile(context, savePathFile, new MyNewOkHttpUtils.UploadCallback() {
                            @Override public void onAllUploadsComplete(JSONObject result) {
                                try {
                                    print("睡眠", print_server_back, null, result.toString(),null, null);
                                    int res = result.getInt("res");
                                    //上传完成后的回调
                                    if (res == 0) {
                                        //刷新时间记录更新
                                        RefreshTimeAndStateUtils.saveLastSyncDateByKey(context, title,bleEq.getSimpleName());
                                        refreshFinish(REFRESH_SUCCESS_TYPE_STEP, 1500L);
                                        //标记刷新成功
                                        String s = PushEqInfoUtils.getRefreshTime(context, ConfigUtil.sycnDataType_REFRESH_TYPE_SLEEP, DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                        PushEqInfoUtils.pushEqInfo(context, s);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The page is notified even when the server reply cannot be
                                    // read, so it always hears back after an upload attempt.
                                    refreshFinish(REFRESH_SUCCESS_TYPE_STEP, 1500L);
                                    print("睡眠", print_server_err, null, "异常1："+e.toString(),null, null);
                                }

                            }
                            @Override
                            public void onUploadFailed(String filePath, String ex) {
                                // A failed upload also notifies the page but leaves the sleep sync
                                // date unchanged.
                                refreshFinish(REFRESH_SUCCESS_TYPE_STEP, 1500L);//睡眠完成
                                print("睡眠", print_server_err, null, "异常2："+ex,null, null);
                            }
                        });
                    }
                }else{
                    // A non-zero code notifies the page and saves no sync date, so the next run
                    // fetches the same range again.
                    refreshFinish(REFRESH_SUCCESS_TYPE_STEP, 1500L);//睡眠完成
                }
            } catch (Exception e) {
                e.printStackTrace();
                refreshFinish(REFRESH_SUCCESS_TYPE_STEP, 1500L);
                print("睡眠", print_server_err, null, "异常2："+e.toString(),null, null);
            }finally {
                // Runs after every sleep callback, so the refreshing flag is cleared and the end
                // of the chain logged on success, failure and exception alike.
                RefreshTimeAndStateUtils.saveRefreshIng(context, "0");
                LogPrintUtils.printMsg("-","#########所有数据同步结束############");

            }
            }
        });
    }

}
