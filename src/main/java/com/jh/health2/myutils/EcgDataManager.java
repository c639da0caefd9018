/*
 * Gathers the watch's historical ECG records one local day at a time and uploads them as a single
 * text file. getEcgDaily resets EcgData.txt with a leading marker, splits the span from time 0 to
 * now into midnight-aligned days with buildDateQueue, and hands that queue to queryDailyData.
 * queryDailyData polls one day and queries HiHealthDataStore for that day's second range; the
 * callback appends non-empty results through handleDailyResult and then continues with the rest of
 * the shared queue. When the queue runs dry, updateSyncTime clears the refreshing flag and uploads
 * the file, so the upload comes only after every day's query has finished.
 */
package com.jh.health2.myutils;

import android.content.Context;

import com.jh.health2.network.MyNewOkHttpUtils;
import com.altania.iwear.listener.ResultCallback;
import com.altania.iwearkit.data.store.HiHealthDataStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONObject;

public class EcgDataManager {
    //文件导出时命名的后缀
    private static final String FILE_EXT = ".txt";

    //文件的命名
    private static final String ECG_FILE_NAME = "EcgData.txt";


    public static void getEcgDaily(Context mContext){
        LogPrintUtils.printMsg("ecg","#########开始同步心电图数据############1");
        LogPrintUtils.printMsg("ecg","#########开始同步心电图数据############2");
        LogPrintUtils.printMsg("ecg","#########开始同步心电图数据############3");
        // start is 0, so after truncation to local midnight the queue runs from the local day
        // containing the epoch through today, with one entry per day.
        final long start = 0;
        final long end = System.currentTimeMillis();


        //S1.删除文件,并初始化
        FileTools.deleteEqFile(mContext,ECG_FILE_NAME);
        // The marker is written right after the delete, so each sync's file begins with the same
        // first record before any day's data is appended.
        FileTools.appendWriteToPrivateDirByData(mContext, ECG_FILE_NAME,"3");//文件利于排序

        //S2.循环获取每天的数据
        long startTime = start/1000;
        // The later multiplication by 1000 loses at most the sub-second part, which buildDateQueue
        // drops anyway when it resets each end to midnight.
        long endTime = end/1000;
        LogPrintUtils.printMsg("ecg","心电数据范围开始时间到结束时间:"+formatDate(startTime*1000L)+"~"+formatDate(endTime*1000L));
        Queue<Calendar> calendarQueue = buildDateQueue(startTime, endTime);
        // This is empty only if end falls on an earlier day than start; returning here means
        // neither the refresh flag is cleared nor an upload started.
        if (calendarQueue.isEmpty()) {
            LogPrintUtils.printMsg("ecg","ECG无需同步新数据");
            return;
        }
        queryDailyData(mContext,calendarQueue);

    }



    /**
     * 队列化日期处理核心方法
     */
    private static void queryDailyData(Context mContext, Queue<Calendar> dateQueue) {
        // Each day is taken in turn: the next is queried from the query's callback, or at once
        // in this loop when the query throws, so days go one at a time, in order, and a run of
        // throwing queries does not deepen the stack.
        while (true) {
            // The queue is found empty only after the last day's callback or failure polls it, so
            // the upload sees every appended day.
            if (dateQueue.isEmpty()) {
                //所有数据处理完毕
                updateSyncTime(mContext);
                return;
            }


            final Calendar currentDay = dateQueue.poll();

            long dayStart = getDayStartSecond(currentDay);
            long dayEnd = getDayEndSecond(currentDay);
            LogPrintUtils.printMsg("ecg","心电数据范围,递归获取数据,开始时间到结束时间:"+formatDate(dayStart*1000)+"~"+formatDate(dayEnd*1000));

            LogPrintUtils.printMsg("ecg","心电数据范围,入参开始时间:"+dayStart+" 结束时间："+dayEnd);
            //通过时间范围获取当天的历史心电数据
            try {
                HiHealthDataStore.queryHistoryEcgData(mContext,dayStart,dayEnd,true,new ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        try {
                            // Only codes 0 and 100000 count as data; any other code is logged and
                            // the day is skipped, but the finally block still moves the chain on.
                            if (code == 0 || code==100000) {
                                handleDailyResult(mContext,currentDay, data);
                            }else {
                                LogPrintUtils.printMsg("ecg","ecg："+ "日期[" + formatDate(currentDay) + "]获取失败: " + code);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            LogPrintUtils.printMsg("ecg","ecg："+ "日期[" + formatDate(currentDay) + "]获取失败ERR: " + e.toString());
                        }catch (Error e2){
                            LogPrintUtils.printMsg("ecg","ecg："+ "日期[" + formatDate(currentDay) + "]获取失败ERR2: " + e2.toString());
                        }finally {
                            try {
                                // The pause runs on whichever thread delivers the callback, before
                                // the next query is started from that same callback.
                                Thread.sleep(400);//每次查询间隔400毫秒
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            //递归调用处理下一个日期
                            queryDailyData(mContext,dateQueue);
                        }
                    }
                });
                // Leaving here hands control to the callback; if it is never invoked, the
                // remaining days and the upload never run.
                return;
            }catch (Exception e){
                e.printStackTrace();
                // After a thrown Exception or Error the loop simply runs again, so the next day is
                // queried at once on this thread, without the 400 ms pause.
                LogPrintUtils.printMsg("ecg","ecg："+ "日期[" + formatDate(currentDay) + "]-1获取失败ERR: " + e.toString());
                //防止一个日期数据失败就不再迭代继续下一个日期
            }catch (Error e3){
                e3.printStackTrace();
                LogPrintUtils.printMsg("ecg","ecg："+ "日期[" + formatDate(currentDay) + "]-2获取失败ERR: " + e3.toString());
                //防止一个日期数据失败就不再迭代继续下一个日期
            }
        }
    }
    /**
     * 处理单日数据响应
     */
    private static void handleDailyResult(Context mContext, Calendar day, Object response) {
        // A response whose text is exactly the empty ecg_auth_pkg object counts as no data and
        // writes nothing; any other text, including other short payloads, is appended verbatim.
        if(response.toString().length()<=200&&response.toString().equals("{\"ecg_auth_pkg\":\"\"}")){
            LogPrintUtils.printMsg("ecg",formatDate(day)+" 心电,无数据");
            return;
        }
        //同步到文件里
        FileTools.appendWriteToPrivateDirByData(mContext, ECG_FILE_NAME,response.toString());
        LogPrintUtils.printMsg("ecg",formatDate(day)+" 心电,成功存储");
    }

    /**
     * 同步结束,上传心电数据文件
     */
    private static void updateSyncTime(Context mContext) {
        //是否刷新中,改为无
        RefreshTimeAndStateUtils.saveRefreshIng(mContext,"0");


        //开始上传文件
        //获取存储的路径,应用数据文件目录,要求Context参数
        String folderName = "eq_data"; // 文件夹名称
        // The upload only finds the appended records if FileTools writes EcgData.txt into this
        // same eq_data folder, since only the file name is shared here.
        File fileDir = new File(mContext.getExternalFilesDir(null), folderName); // 重新创建File对象
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String filePath = new File(fileDir,ECG_FILE_NAME).getPath();
        LogPrintUtils.printMsg("ecg","#########结束同步心电图数据，开始上传文件############");
        MyNewOkHttpUtils.uploadFile(mContext,new File(filePath), new MyNewOkHttpUtils.UploadCallback() {
            @Override
            public void onAllUploadsComplete(JSONObject results) {
                try{
                    LogPrintUtils.printMsg("ecg","上传ECG文件返回："+results.toString());
                    // A res other than 0, a missing res key (caught below), or onUploadFailed only
                    // logs, so refreshFinish is called on success alone.
                    if(results.getInt("res")==0){
                        //设置所有完成
                        GetHuaWeiDataUtils.refreshFinish(GetHuaWeiDataUtils.REFRESH_SUCCESS_TYPE_ECG,3000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    LogPrintUtils.printMsg("ecg","上传ECG文件异常1 "+e.toString());
                }
            }
            @Override
            public void onUploadFailed(String errFileCode, String errorMsg) {
                LogPrintUtils.printMsg("ecg","上传ECG文件异常2 "+errorMsg);
            }
        });


    }

    /**
     * 核心工具方法
     */
    // 构建日期队列（按天分割时间范围）
    private static Queue<Calendar> buildDateQueue(long startSec, long endSec) {
        Queue<Calendar> queue = new LinkedList<>();
        Calendar start = getCalendar(startSec * 1000);
        Calendar end = getCalendar(endSec * 1000);

        // Both ends are truncated to local midnight and the loop is inclusive: start Monday 10:00
        // and end Wednesday 08:00 give Monday, Tuesday and Wednesday. Each entry is a clone
        // because start keeps being advanced.
        while (!start.after(end)) {
            queue.add((Calendar) start.clone());
            start.add(Calendar.DAY_OF_YEAR, 1); // 移动到第二天
        }
        return queue;
    }

    // 时间转换工具方法
    private static Calendar getCalendar(long millis) {
        // Uses the default time zone, so day boundaries follow the device's local time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        resetToDayStart(cal); // 归零时分秒
        return cal;
    }

    // 时间归零
    private static void resetToDayStart(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    // 获取当天起始时间戳（秒）
    private static long getDayStartSecond(Calendar day) {
        return day.getTimeInMillis() / 1000;
    }

    // 获取当天结束时间戳（秒）
    private static long getDayEndSecond(Calendar day) {
        Calendar end = (Calendar) day.clone();
        end.add(Calendar.DAY_OF_YEAR, 1); // 次日零点
        // Adding one calendar day rather than 86400 seconds keeps 23- or 25-hour days intact. With
        // midnight at S seconds on a normal day, (S+86400)*1000-1 divided by 1000 gives S+86399,
        // the day's last whole second.
        return (end.getTimeInMillis() - 1) / 1000;
    }

    // 日期格式化
    private static String formatDate(Calendar cal) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(cal.getTime());
    }
    /**
     * Takes milliseconds; callers' long arguments are boxed into this overload because there is no
     * long version.
     */
    private static String formatDate(Long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(timestamp);
    }
}
