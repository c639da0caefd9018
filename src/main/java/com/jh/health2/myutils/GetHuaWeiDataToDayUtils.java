/*
 * Pulls today's readings from a Bluetooth device through HiHealthDataStore in a fixed chain of
 * stages: blood pressure, steps, health data, ECG, stress, TD and sleep. Each stage uploads its
 * result as a file with MyNewOkHttpUtils.uploadFile. A stage clears its own private file, writes a
 * one-character tag into it, queries the device from today's midnight (sleep starts earlier) until
 * now, appends the reply and uploads it. Once its reply is complete, its callback starts the next
 * stage, so stages run one after another while uploads finish on their own. Devices whose simple
 * name equals ConfigUtil.BLE_NAME_SH skip the blood pressure, ECG and TD stages, and the sleep
 * stage ends by starting GetHuaWeiDataUtils.getBloodPressure.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.util.Log;

import com.jh.health2.MainActivity;
import com.jh.health2.bean.BleEq;
import com.jh.health2.network.ConfigUtil;
import com.jh.health2.network.MyNewOkHttpUtils;
import com.altania.iwear.HiHealthDataQuery;
import com.altania.iwear.TdHealthDataQuery;
import com.altania.iwear.listener.ResultCallback;
import com.altania.iwearkit.data.store.HiHealthDataStore;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the chain keeps no per-run object and two runs started at once
 * would write the same private files.
 */
public class GetHuaWeiDataToDayUtils {
    /**
     * Type strings passed to refreshFinish and on to MainActivity.sendMsgToH5; the step and sleep
     * stages both report with REFRESH_SUCCESS_TYPE_STEP.
     */
    public  static  String REFRESH_SUCCESS_TYPE_BP="1";
    public  static  String REFRESH_SUCCESS_TYPE_HEALTH ="2";
    public  static  String REFRESH_SUCCESS_TYPE_ECG ="3";
    public  static  String REFRESH_SUCCESS_TYPE_STEP="0";


    /**
     * Selectors for print: each value picks one log template, and a printType outside these eight
     * values logs nothing.
     */
    public  static  int print_start=0;
    public  static  int print_start_time=1;
    public  static  int print_ble_return=2;
    public  static  int print_ble_have_data=3;
    public  static  int print_ble_have_not_data=4;
    public  static  int print_server_back=5;
    public  static  int print_server_err=6;
    public  static  int print_STEP=7;

    /**
     * Formats one log line tagged with typeName; only the arguments the chosen template uses need
     * values, the rest may be null. Any exception, for example from formatting a null time, is
     * caught here so logging can never break the stage that called it.
     */
    public static void print(String typeName,int printType , Integer bleState,String msg,Long startTime, Long endTime){
        try{
            if(printType==print_start){
                LogPrintUtils.printMsg(typeName,"#########开始同步"+typeName+"数据############");
            } else  if(printType==print_start_time){
                // startTime and endTime are milliseconds, so stages that query in seconds multiply
                // by 1000 before calling this.
                LogPrintUtils.printMsg(typeName,"【"+typeName+"取数入参】,开始时间:"+DateUtils.getYYYYMMDDSS(startTime)+" 结束时间:"+DateUtils.getYYYYMMDDSS(endTime)+" msg:"+msg);
            }else if(printType==print_ble_return){
                LogPrintUtils.printMsg(typeName,"【"+typeName+"蓝牙回调】状态："+bleState+" data ="+msg+" ;如果返回 !=0 和 !=10000，说明回调失败不处理数据。");
            }else if(printType==print_ble_have_data){
                LogPrintUtils.printMsg(typeName,"【"+typeName+"蓝牙回调】：有数据，需要上传文件到服务器");
            }else if(printType==print_ble_have_not_data){
                LogPrintUtils.printMsg(typeName,"【"+typeName+"蓝牙回调】：没数据，不需要上传文件到服务器 "+msg);
            }else if(printType==print_server_back){
                LogPrintUtils.printMsg(typeName,"【"+typeName+"上传文件】，服务器返回："+msg);
            }else if(printType==print_server_err) {
                LogPrintUtils.printMsg(typeName,"【"+typeName+"上传文件】，服务器返回处理异常："+msg);
            }else if(printType==print_STEP) {
                LogPrintUtils.printMsg(typeName,"【"+typeName+"】，警告："+msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Entry point of the chain; every path through it ends by calling getStep, either directly or
     * from the device callback.
     */
    public static void getBloodPressure( Context context,BleEq bleEq) {
        LogPrintUtils.printMsg("同步数据","#########开始同步当日数据############");
        LogPrintUtils.printMsg("同步数据","#########开始同步当日数据############");
        LogPrintUtils.printMsg("同步数据","#########开始同步当日数据############");

        // Devices with the BLE_NAME_SH simple name have no blood pressure data, so the stage is
        // skipped and no file is written for it.
        if( bleEq.getSimpleName().equals(ConfigUtil.BLE_NAME_SH)){
            print("血压",print_STEP,null,"不支持血压数据，进行步数获取",null,null);
            getStep(context,bleEq);
            return;
        }

        print("血压",print_start,null,null,null,null);


        // Deleting first keeps an earlier run's content out of the append, so the uploaded file
        // starts with the tag "2" followed by this run's reply.
        FileTools. deleteEqFile(context,"BloodPressureDataToday.txt");
        FileTools.appendWriteToPrivateDirByData(context,"BloodPressureDataToday.txt","2");
        String key= RefreshTimeAndStateUtils.REFRESH_TYPE_BLOOD_PRESSURE;
        Long start= RefreshTimeAndStateUtils.getLastSyncDateByKey(context,key,bleEq.getSimpleName());
        // This query takes milliseconds, unlike the step, health, ECG, stress and sleep queries,
        // which divide by 1000.
        long startTime = RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis());
        long endTime = System.currentTimeMillis();

        print("血压",print_start_time,null,null,startTime,endTime);

        HiHealthDataStore.getBloodPressureData(context, startTime, endTime, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                try{
                    print("血压",print_ble_return,code,data.toString(),null,null);
                    // A reply is treated as data only when the code is 0, it is longer than five
                    // characters and it does not contain "NO_DATA"; for example "NO_DATA" is seven
                    // characters long, so it passes the length check and is stopped by the
                    // contains check.
                    if (code == 0 && data.toString().length()>5) {
                        if(!data.toString().contains("NO_DATA")){
                            print("血压",print_ble_have_data,null,null,null,null);
                            String filePath=  FileTools.appendWriteToPrivateDirByData(context,"BloodPressureDataToday.txt",data.toString());
                            // The upload runs on its own; getStep below is called without waiting
                            // for the server's answer.
                            MyNewOkHttpUtils.uploadFile(context, new File(filePath), new MyNewOkHttpUtils.UploadCallback() {
                                @Override
                                public void onAllUploadsComplete(JSONObject response) {
                                    try{
                                        print("血压",print_server_back,null,response.toString(),null,null);
                                        int res= response.getInt("res");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        print("血压",print_server_err,null, "上传文件异常 "+e.toString(),null,null);
                                    }
                                }

                                @Override
                                public void onUploadFailed(String fileName, String errorMessage) {
                                    print("血压",print_server_err,null, "上传文件异常2: "+errorMessage,null,null);
                                }
                            });
                        }else{
                            print("血压",print_ble_have_not_data,null,null,null,null);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // On any failure, including a null data object, the partly written file is
                    // removed before moving on.
                    FileTools.deleteEqFile(context,"BloodPressureDataToday.txt");
                    print("血压",print_server_err,null, "上传文件异常 "+e.toString(),null,null);
                }
                // Reached on every path, including non-zero codes and exceptions, so the chain
                // always continues to steps.
                getStep(context,bleEq);
            }
        });



    }


    /**
     * Queries step history by the device's bleMac and moves on to getHealthData only after the
     * final page, a rejected code or an exception.
     */
    public   static  void  getStep( Context context,BleEq bleEq){



        FileTools. deleteEqFile(context,"StepDataToday.txt");
        FileTools.appendWriteToPrivateDirByData(context,"StepDataToday.txt","1");





        print("步数",print_start,null,null,null,null);

        // The step query works in seconds, so the current time is divided by 1000 here.
        long endTime = (System.currentTimeMillis()) / 1000;
        String key= RefreshTimeAndStateUtils.REFRESH_TYPE_STEP;
        Long start= RefreshTimeAndStateUtils.getLastSyncDateByKey(context,key,bleEq.getSimpleName());

        // Logs the stored last sync time next to now for reference; the query itself always starts
        // at today's midnight.
        print("步数",print_start_time,null,"原始时间->",start,endTime*1000);

        Long today=   RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis());


        JSONObject jsonObject  = new JSONObject();
        try {
            // Midnight in milliseconds from getStartOfDay becomes seconds to match endTime.
            long startTime = today/1000;
            print("步数",print_start_time,null,null,startTime*1000   ,endTime*1000);

            // The request sent to the device is
            // {"item":"historyStepsData","value":{"startTime":s,"endTime":e,"type":"detail"}} with
            // both times in seconds.
            jsonObject.put("item","historyStepsData");

            JSONObject jsonS  = new JSONObject();
            jsonS.put("startTime",startTime);
            jsonS.put("endTime",endTime);
            jsonS.put("type","detail");
            jsonObject.put("value",jsonS);

        } catch (JSONException e) {
            // If building the JSON fails, the query is still sent with whatever fields were
            // already put.
            e.printStackTrace();
        }


        HiHealthDataStore.query(context,bleEq.bleMac, jsonObject.toString(), new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                try{
                    print("步数",print_ble_return,code,data.toString(),null,null);
                    // Any code other than 0 or 100000 counts as failure: the file is dropped and
                    // the chain moves to health data without waiting for more pages.
                    if(  (code != 0 && code != 100000)   ){
                        print("步数",print_ble_have_not_data,code," code 返回失败,删除文件",null,null);
                        FileTools.deleteEqFile(context,"StepDataToday.txt");
                        getHealthData(context,bleEq);
                        return;
                    }

                    // Code 100000 delivers one page, code 0 a whole reply in one. count is the
                    // total number of pages and index is this page's zero-based position.
                    if (code == 0 || code == 100000) {
                        // A reply without count or index makes getInt throw, which lands in the
                        // catch below and also moves the chain on.
                        JSONObject lastResut=  new JSONObject(data.toString());
                        int lastCurrent=  lastResut.getInt("count");
                        int lastIndex=  lastResut.getInt("index");
                        int currentStep=  0;
                        if(lastResut.has("totalStep")){
                            currentStep=  lastResut.getInt("totalStep");
                        }

                        // Every page is appended to the same file, so after the last page it holds
                        // the tag "1" followed by all pages in arrival order.
                        String  file=    FileTools.appendWriteToPrivateDirByData(context,"StepDataToday.txt",data.toString());
                        // data arrives in pages; upload once the last page is written
                        if(lastCurrent==lastIndex+1){
                            // An empty day is a single page whose totalStep is 0 or missing and
                            // whose reply is at most 70 characters; such a day is not uploaded.
                            if(lastCurrent==1 
                                    && currentStep==0 
                                    && data.toString().length()<=70){
                                print("步数",print_ble_have_not_data,code,null,null,null);
                            }else{
                                print("步数",print_ble_have_data,code,null,null,null);
                                MyNewOkHttpUtils.uploadFile(context, new File(file), new MyNewOkHttpUtils.UploadCallback() {
                                    @Override
                                    public void onAllUploadsComplete(JSONObject response) {
                                        try {
                                            print("步数",print_server_back,null,response.toString(),null,null);
                                            int res= response.getInt("res");
                                            // A res of 0 from the server tells MainActivity that
                                            // steps refreshed, with a 1000 ms delay.
                                            if(res==0){
                                                refreshFinish(REFRESH_SUCCESS_TYPE_STEP,1000L);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            print("步数",print_server_err,null, "上传文件异常 "+e.toString(),null,null);
                                        }
                                    }

                                    @Override
                                    public void onUploadFailed(String fileName, String errorMessage) {
                                        print("步数",print_server_err,null, "上传文件异常e "+errorMessage,null,null);
                                    }
                                });
                            }
                            // Runs after the last page whether or not an upload was started, and
                            // does not wait for the upload reply.
                            getHealthData(context,bleEq);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    FileTools.deleteEqFile(context,"StepDataToday.txt");
                    getHealthData(context,bleEq);
                }
            }
        });
    }

    /**
     * Collects health data replies into one file until the device reports it has finished, then
     * uploads that file and moves on to getEcg.
     */
    public  static   void  getHealthData(Context context,BleEq bleEq){

        print("健康数据",print_start,null,null,null,null);


        String key= RefreshTimeAndStateUtils.REFRESH_TYPE_HEALTH_DATA;
        Long start= RefreshTimeAndStateUtils.getLastSyncDateByKey(context,key,bleEq.getSimpleName());
        print("健康数据",print_start_time,null,"原始时间->",start,System.currentTimeMillis());
        Long todayStartTime=RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis());

        FileTools. deleteEqFile(context,"HealthDataToday.txt");
        FileTools.appendWriteToPrivateDirByData(context,"HealthDataToday.txt","0");

        HiHealthDataQuery healthDataQuery = new HiHealthDataQuery();
        healthDataQuery.setSampleType(4000);
        // The query takes seconds, so both ends of the window are divided by 1000.
        healthDataQuery.setStartTime(todayStartTime/1000);
        healthDataQuery.setEndTime(System.currentTimeMillis() / 1000);
        print("健康数据",print_start_time,null,null,todayStartTime,System.currentTimeMillis());

        // This callback can fire more than once; every code-0 reply is appended until one has
        // funcName "finished".
        HiHealthDataStore.execQuery(context, healthDataQuery, 1000, new ResultCallback() {
            @Override

            public void onResult(int code, Object data) {

                try{
                    print("健康数据",print_ble_return,code,data.toString(),null,null);
                    if (code == 0 ) {
                        JSONObject jsonObject= new JSONObject(data.toString());
                        // getString throws when funcName is absent, which sends the run to the
                        // catch block, where the file is deleted and the ECG stage starts.
                        String funcName= jsonObject.getString("funcName");
                        String file= FileTools.appendWriteToPrivateDirByData(context,"HealthDataToday.txt",data.toString());
                        // Replies that are not "finished" leave the file growing and do not start
                        // the next stage, so the chain waits for a later callback.
                        if(funcName.equals("finished")) {
                            print("健康数据",print_ble_have_data,code,null,null,null);
                            MyNewOkHttpUtils.uploadFile(context, new File(file), new MyNewOkHttpUtils.UploadCallback() {
                                @Override
                                public void onAllUploadsComplete(JSONObject response) {
                                    try {
                                        print("健康数据",print_server_back,null, response.toString(),null,null);
                                        int res= response.getInt("res");
                                        if(res==0){
                                            // A res of 0 tells MainActivity that health data
                                            // refreshed, with a 2000 ms delay.
                                            refreshFinish(REFRESH_SUCCESS_TYPE_HEALTH,2000L);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        print("健康数据",print_server_err,null,"上传文件异常 "+e.toString(),null,null);
                                    }
                                }

                                @Override
                                public void onUploadFailed(String fileName, String errorMessage) {
                                    Log.e("蓝牙模块:华为健康取数","上传文件异常2: "+errorMessage);

                                    print("健康数据",print_server_err,null, "上传文件异常2 "+errorMessage,null,null);
                                }
                            });
                            getEcg(context,bleEq);
                        }
                    }else{
                        // A non-zero code drops whatever replies were collected so far and moves
                        // on without uploading.
                        FileTools. deleteEqFile(context,"HealthDataToday.txt");
                        getEcg(context,bleEq);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    FileTools. deleteEqFile(context,"HealthDataToday.txt");
                    getEcg(context,bleEq);
                }
            }
        });

    }

    /**
     * Forwards a finished refresh to MainActivity's web page, if a MainActivity instance exists.
     * Otherwise the signal is dropped.
     */
    public static  void  refreshFinish(String type,long delay){

        // Delays outside the open range 0 to 10000 ms become 3000 ms: 1000, 1500 and 2000 pass
        // unchanged, while 0 or 10000 would become 3000.
        if(delay<=0||delay>=10000){
            delay=3000;
        }
        if(MainActivity.ins!=null){
            MainActivity.ins.sendMsgToH5(type,delay);
        }

    }



    /**
     * Fetches today's ECG history in seconds and always ends by calling getStress, including when
     * the device returns no data or an error.
     */
    public  static   void  getEcg(Context context,BleEq bleEq){
        // Devices with the BLE_NAME_SH simple name have no ECG data, so the chain jumps straight
        // to stress.
        if( bleEq.getSimpleName().equals(ConfigUtil.BLE_NAME_SH)){
            print("心电图",print_STEP,null,"不支持心电图数据，进行压力数据获取",null,null);
            getStress(context,bleEq);
            return;
        }

        print("心电图",print_start,null,null,null,null);
        String key= RefreshTimeAndStateUtils.REFRESH_TYPE_ECG;
        Long todayStartTime=RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis());
        FileTools. deleteEqFile(context,"EcgDataToday.txt");
        FileTools.appendWriteToPrivateDirByData(context,"EcgDataToday.txt","3");

        long startTime = todayStartTime/1000;
        long endTime = System.currentTimeMillis() / 1000;
        print("心电图",print_start_time,null,null,startTime*1000,endTime*1000);

            HiHealthDataStore.queryHistoryEcgData(context, startTime, endTime, true, new ResultCallback() {
                @Override
                public void onResult(int code, Object data) {

                    LogPrintUtils.printMsg("ecg","【心电图蓝牙回调】状态："+code);
                    print("心电图",print_ble_return,code,null,null,null);

                    // An exception here, such as a null result, is caught so that getStress still
                    // follows.
                    try {
                        String ecg_auth_pkg=data.toString();
                        // Both 0 and 100000 are accepted here as successful codes, unlike the
                        // health data stage, which accepts only 0.
                        if(code==0
                                || code==100000
                        ){
                            // A reply that is exactly {"ecg_auth_pkg":""} means there is no ECG
                            // package, so nothing is uploaded and the file keeps only its tag.
                            if(ecg_auth_pkg.length()<50 &&ecg_auth_pkg.equals("{\"ecg_auth_pkg\":\"\"}")){
                                print("心电图",print_ble_have_not_data,code,null,null,null);

                            }else{
                                print("心电图",print_ble_have_data,code,null,null,null);
                                // Unlike the step and health stages, the reply is written only
                                // when it holds data.
                                String file= FileTools.appendWriteToPrivateDirByData(context,"EcgDataToday.txt",ecg_auth_pkg);
                                MyNewOkHttpUtils.uploadFile(context, new File(file), new MyNewOkHttpUtils.UploadCallback() {
                                    @Override
                                    public void onAllUploadsComplete(JSONObject response) {
                                        try {
                                            print("心电图",print_server_back,null,response.toString(),null,null);
                                            int res= response.getInt("res");
                                            if(res==0){
                                                // After a res of 0 the finish file is recreated so
                                                // it holds only the time of the latest successful
                                                // ECG upload.
                                                FileTools. deleteEqFile(context,"EcgDataFinishToday.txt");
                                                FileTools.appendWriteToPrivateDirByData(context,"EcgDataFinishToday.txt",DateUtils.getYYYYMMDDSS(System.currentTimeMillis()));
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            print("心电图",print_server_err,null,"异常1："+e.toString(),null,null);
                                        }
                                    }

                                    @Override
                                    public void onUploadFailed(String fileName, String errorMessage) {
                                        print("心电图",print_server_err,null,"异常2："+errorMessage,null,null);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getStress(context,bleEq);

                }
            });




    }

    /**
     * Queries today's stress samples in seconds and always continues to getTd, whatever the device
     * returns.
     */
    public   static  void  getStress(Context context,BleEq bleEq){

        print("压力",print_start,null,null,null,null);
        String key= RefreshTimeAndStateUtils.REFRESH_TYPE_STRESS;
        Long start= RefreshTimeAndStateUtils.getLastSyncDateByKey(context,key,bleEq.getSimpleName());
        Long todayStartTime=RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis());
        FileTools. deleteEqFile(context,"StressDataToday.txt");
        FileTools.appendWriteToPrivateDirByData(context,"StressDataToday.txt","5");

        long startTime =( todayStartTime)/1000;
        long endTime = System.currentTimeMillis() / 1000;
        print("压力",print_start_time,null,null,startTime*1000,endTime*1000);


            HiHealthDataQuery healthDataQuery = new HiHealthDataQuery();
            healthDataQuery.setSampleType(5000);
            healthDataQuery.setStartTime(startTime);
            healthDataQuery.setEndTime(endTime);

            HiHealthDataStore.execQuery(context, healthDataQuery, 0, new ResultCallback() {
                @Override
                public void onResult(int code, Object data) {
                    try{
                        print("压力",print_ble_return,code,data.toString(),null,null);
                        if (code == 0) {
                            // Only an exact "no_stress_data" reply counts as empty; any other
                            // code-0 reply is uploaded.
                            if(data.toString().equals("no_stress_data")){
                                print("压力",print_ble_have_not_data,code,null,null,null);

                            }else{
                                print("压力",print_ble_have_data,code,null,null,null);
                                String file=    FileTools.appendWriteToPrivateDirByData(context,"StressDataToday.txt",data.toString());
                                MyNewOkHttpUtils.uploadFile(context, new File(file), new MyNewOkHttpUtils.UploadCallback() {
                                    @Override
                                    public void onAllUploadsComplete(JSONObject response) {
                                        try{
                                            print("压力",print_server_back,null,response.toString(),null,null);
                                            int res= response.getInt("res");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            print("压力",print_server_err,null,"异常1："+e.toString(),null,null);
                                        }
                                    }

                                    @Override
                                    public void onUploadFailed(String fileName, String errorMessage) {
                                        print("压力",print_server_err,null,"异常2："+errorMessage,null,null);
                                    }
                                });
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        print("压力",print_server_err,null,"异常2："+e.toString(),null,null);
                    }
                    // Reached on every path, since the try block catches all failures above it.
                    getTd(  context,bleEq);
                }
            });



    }

    /**
     * Queries today's TD readings and always continues to getSleep; devices with the BLE_NAME_SH
     * simple name skip straight to sleep.
     */
    public  static void  getTd(Context context,BleEq bleEq){

        if( bleEq.getSimpleName().equals(ConfigUtil.BLE_NAME_SH)){
            print("体温",print_STEP,null,"不支持体温数据,进行睡眠拉取",null,null);
            getSleep(context,bleEq);
            return;
        }
        print("体温",print_start,null,null,null,null);
        String key= RefreshTimeAndStateUtils.REFRESH_TYPE_TD;
        Long start= RefreshTimeAndStateUtils.getLastSyncDateByKey(context,key,bleEq.getSimpleName());
        Long todayStartTime=RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis());
        FileTools. deleteEqFile(context,"TDDataToday.txt");
        FileTools.appendWriteToPrivateDirByData(context,"TDDataToday.txt","6");


        // This query takes milliseconds directly, unlike the stress and sleep stages around it.
        long startTime = todayStartTime;
        long endTime =System.currentTimeMillis();
        print("体温",print_start_time,null,null,startTime,endTime);

        TdHealthDataQuery tdHealthDataQuery = new TdHealthDataQuery();
        tdHealthDataQuery.setStartTime(startTime);
        tdHealthDataQuery.setEndTime(endTime);
        tdHealthDataQuery.setMsgType(1);
        tdHealthDataQuery.setDigiTypeId(400011);

        HiHealthDataStore.execTdQuery(context, tdHealthDataQuery, new ResultCallback(){
            @Override
            public void onResult(int code, Object data) {
                try{
                    print("体温",print_ble_return,code,data.toString(),null,null);
                    if(code==0){
                        // Exact equality is used here, so a reply that only contains "NO_DATA"
                        // among other text would still be uploaded.
                        if(data.toString().equals("NO_DATA")){
                            print("体温",print_ble_have_not_data,code,null,null,null);
                        }
                        else {
                            print("体温",print_ble_have_data,code,null,null,null);
                            String file=    FileTools.appendWriteToPrivateDirByData(context,"TDDataToday.txt",data.toString());
                            MyNewOkHttpUtils.uploadFile(context, new File(file), new MyNewOkHttpUtils.UploadCallback() {
                                @Override
                                public void onAllUploadsComplete(JSONObject response) {
                                    try{
                                        print("体温",print_server_back,null,response.toString(),null,null);
                                        int res= response.getInt("res");

                                    }catch (Exception e){
                                        e.printStackTrace();
                                        print("体温",print_server_err,null,"异常1："+e.toString(),null,null);
                                    }
                                }

                                @Override
                                public void onUploadFailed(String fileName, String errorMessage) {
                                    print("体温",print_server_err,null,"异常2："+errorMessage,null,null);
                                }
                            });


                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    print("体温",print_server_err,null,"异常2："+e.toString(),null,null);
                }
                // Runs after success, empty data, error codes and exceptions alike.
                getSleep(context,bleEq);

            }
        });

    }




    /**
     * Last stage of the chain. It calls refreshFinish on every path except a server reply whose
     * res is not 0, then hands over to GetHuaWeiDataUtils.getBloodPressure.
     */
    public   static  void  getSleep(Context context,BleEq bleEq){
        FileTools. deleteEqFile(context,"SleepDataToday.txt");
        FileTools.appendWriteToPrivateDirByData(context,"SleepDataToday.txt","4");

        print("睡眠",print_start,null,null,null,null);
        String key= RefreshTimeAndStateUtils.REFRESH_TYPE_SLEEP;
        Long start= RefreshTimeAndStateUtils.getLastSyncDateByKey(context,key,bleEq.getSimpleName());

        // start four hours before midnight so last night's sleep is included
        Long sleepStart = RefreshTimeAndStateUtils.getStartOfDay(System.currentTimeMillis())-1000*60*60*4;
        long startTime = sleepStart /1000;
        long endTime = System.currentTimeMillis() / 1000;
        // The stored age and sex are passed with the window to the core sleep query, and are also
        // logged.
        int  age= PreferencesUtils.getAge(context);
        int sex=PreferencesUtils.getSex(context);
        print("睡眠",print_start_time,null,"age:"+age+" gender:"+sex,sleepStart,(System.currentTimeMillis()));

        HiHealthDataStore.execQueryCoreSleepResult(context,startTime ,endTime ,age,sex, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                try{
                    // The null check covers only the log line; with code 0 a null data object
                    // throws at the equality check below and takes the catch path, which still
                    // signals completion.
                    if(data!=null){
                        print("睡眠",print_ble_return,code,data.toString(),null,null);
                    }else{
                        print("睡眠",print_ble_return,code,null,null,null);
                    }
                    if (code == 0) {
                        if(data.toString().equals("NO_DATA")){
                            print("睡眠",print_ble_have_not_data,code,null,null,null);
                            // An empty night still signals a finished refresh with a 1500 ms
                            // delay, so the page is told even when nothing is uploaded.
                            refreshFinish(REFRESH_SUCCESS_TYPE_STEP,1500);
                        }
                        else {
                            print("睡眠",print_ble_have_data,code,null,null,null);
                            String file=    FileTools.appendWriteToPrivateDirByData(context,"SleepDataToday.txt",data.toString());
                            MyNewOkHttpUtils.uploadFile(context, new File(file), new MyNewOkHttpUtils.UploadCallback() {
                                @Override
                                public void onAllUploadsComplete(JSONObject response) {
                                    try{
                                        print("睡眠",print_server_back,null,response.toString(),null,null);
                                        int res= response.getInt("res");
                                        if(res==0){
                                            refreshFinish(REFRESH_SUCCESS_TYPE_STEP,1500);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        // Upload errors and failures signal completion too, so the
                                        // 1500 ms signal arrives after success, empty data or
                                        // error alike.
                                        refreshFinish(REFRESH_SUCCESS_TYPE_STEP,1500);
                                        print("睡眠",print_server_err,null,"异常1："+e.toString(),null,null);
                                    }
                                }

                                @Override
                                public void onUploadFailed(String fileName, String errorMessage) {
                                    refreshFinish(REFRESH_SUCCESS_TYPE_STEP,1500);
                                    print("睡眠",print_server_err,null,"异常2："+errorMessage,null,null);
                                }
                            });
                        }
                    }else{
                        refreshFinish(REFRESH_SUCCESS_TYPE_STEP,1500);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    refreshFinish(REFRESH_SUCCESS_TYPE_STEP,1500);
                    print("睡眠",print_server_err,null,"异常2："+e.toString(),null,null);
                }finally {
                    // Runs once the callback body ends, which is before any upload reply, so the
                    // next chain starts while the sleep upload may still be pending.
                    LogPrintUtils.printMsg("-","######今日所有数据同步结束############");
                    LogPrintUtils.printMsg("-","######开始同步历史所有数据同步结束############");
                    // Starts GetHuaWeiDataUtils.getBloodPressure for the same device right after
                    // today's chain.
                    GetHuaWeiDataUtils.getBloodPressure(context,bleEq);
                }
            }
        });


    }






}
