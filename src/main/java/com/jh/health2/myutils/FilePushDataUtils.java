/*
 * Pushes medication reminders to a Bluetooth watch as a file. pushFile fetches a token, saves it
 * with a Bearer prefix, then fetches the reminder list and passes its data string to sendFileToSH.
 * sendFileToSH rewrites CZWSendFile.txt with that string, describes it by path, name, size and a
 * CRC32 from getFileCRC32, and sends the description to the device's MAC through
 * HiHealthDataStore.send. pushFileTest does the same with a fixed two-item list. Each network step
 * runs only inside the previous step's success callback, and a failure stops the chain without
 * retry.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.util.Log;

import com.jh.health2.bean.BleEq;
import com.jh.health2.network.MyNewOkHttpUtils;
import com.altania.iwear.listener.ResultCallback;
import com.altania.iwearkit.data.store.HiHealthDataStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilePushDataUtils {
    /**
     * This only sets the chunk size of each read in getFileCRC32; the checksum covers the whole
     * file whatever its value.
     */
    public static int CRC_LENGTH = 8*1024 ;
    public static void pushFile(Context context, BleEq bleEq){
        try{
            // ↓↓↓ - 登录获取token
            MyNewOkHttpUtils.getToken(context, new MyNewOkHttpUtils.UploadCallback() {
                @Override
                public void onAllUploadsComplete(JSONObject results)  {
                    try{
                        Log.d("蓝牙模块","通过手机号,获取token返回:"+results.toString());
                        // The chain continues only when res is present and 0; otherwise nothing
                        // happens and nothing is logged. The inner reminder callback reads res
                        // without this check, so there a missing key throws and lands in its
                        // catch.
                        if(results.has("res") && results.getInt("res")==0){
                            // The saved value includes the "Bearer " prefix, not just the raw
                            // token.
                            String token = "Bearer "+results.getJSONObject("data").getString("token");
                            //保存token
                            PreferencesUtils.saveToken(context,token);

                            // ↓↓↓ - 获取用药消息  传给手表Message数据将包括id  title  content  startTime
                            MyNewOkHttpUtils.getSHTipMsg(context, new MyNewOkHttpUtils.UploadCallback() {
                                @Override
                                public void onAllUploadsComplete(JSONObject results) {
                                    try{
                                        Log.d("蓝牙模块","获取用药接口返回:"+results.toString());
                                        if(results.getInt("res")==0){
                                            //若为[] 说明无提醒消息
                                            String tipJsonMsg = results.getString("data");

                                            // ↓↓↓ 发送用药消息:发给手表-文件消息
                                            if(tipJsonMsg.equals("[]")){
                                                //无提醒内容,也要设置文件提醒，把原来的覆盖掉
                                                Log.d("蓝牙模块","无提醒内容,也要设置文件提醒，把原来的覆盖掉");
                                                sendFileToSH(context,bleEq,tipJsonMsg);
                                            }else{
                                                sendFileToSH(context,bleEq,tipJsonMsg);
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        Log.d("蓝牙模块","获取用药接口失败返回:"+e.toString());
                                    }
                                }
                                @Override
                                public void onUploadFailed(String errFileCode, String errorMsg) {
                                    Log.d("蓝牙模块","获取用药接口失败返回:"+errorMsg);
                                }
                            });
                            // ↑↑↑ - 获取用药消息  传给手表Message数据
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.d("蓝牙模块","通过手机号,获取token返回err:"+e.toString());
                    }
                }
                @Override
                public void onUploadFailed(String errFileCode, String errorMsg) {
                    Log.d("蓝牙模块","通过手机号,获取token返回err:"+errorMsg);
                }
            });
            // ↑↑↑ - 登录获取token
        }catch (Exception e){
            e.printStackTrace();
            Log.d("蓝牙模块","通过手机号,获取token返回err:"+e.toString());
        }
    }

    /**
     * 发送用药信息给手表端
     * 1.      创建JSON格式字符串
     */
    public static void sendFileToSH(Context context,BleEq bleEq,String tipJsonMsg){
        try{

            //region //generate file data
            //S1.删除文件
            FileTools.deleteEqFile(context,"CZWSendFile.txt");
            // The returned path is used for both the size and the checksum, so both describe the
            // file just written.
            String mPath = FileTools.appendWriteToPrivateDirByDataNoSeparator(context,"CZWSendFile.txt", tipJsonMsg);
            //endregion
            //region//generate send message
            JSONObject PDRviceInfo= new JSONObject();
            try{
                JSONObject file= new JSONObject();
                //region//get file crc32
                file.put("filePath",mPath);
                file.put("fileName","CZWSendFile.txt");
                // File.length() gives 0 when the file is missing.
                file.put("fileSize",new File(mPath).length());
                // fileCert is the uppercase hex CRC32: an empty string when the file is missing or
                // unreadable, and null when reading throws.
                file.put("fileCert",getFileCRC32(mPath));
                PDRviceInfo.put("item","CZWSendFile");
                PDRviceInfo.put("value",file);
                //endregion
            }catch(Exception e)
            {
                // If any put throws, the partly filled object is still sent below.
                Log.e("蓝牙模块-crc文件计算", "getFileCRC file err001:"+e.toString() );
            }
            //endregion
            //region//send oprator

            Log.e("蓝牙模块-crc文件计算","蓝牙设备:"+bleEq.bleName+" 蓝牙入参:"+PDRviceInfo.toString());
            // The callback only logs the result code; the result is neither checked nor retried.
            HiHealthDataStore.send(context, bleEq.bleMac, PDRviceInfo.toString(),
                    new ResultCallback() {
                        @Override
                        public void onResult(int code, Object data) {
                           Log.e("蓝牙模块-crc文件计算","推送文件蓝牙回调:i="+code);
                        }
                    });
            //endregion
            JSONArray jsonArray = new JSONArray(tipJsonMsg);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                long startTime = jsonObject.getLong("startTime");
                String content = jsonObject.getString("content");
                Log.i("蓝牙模块-用药提醒", DateUtils.getYYYYMMDDSS(startTime*1000)+" "+content+" "+jsonArray.length());
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("蓝牙模块-crc文件计算", "getFileCRC file err003:"+e.toString() );
        }
    }


    /**
     * Builds the same file and message as sendFileToSH but from a fixed two-reminder list with ids
     * 1 and 2, skipping the token and reminder requests and the per-item logging.
     */
    public static void pushFileTest(Context context,BleEq bleEq){
        try{
            //region //generate file data
            long time1 = DateUtils.parseToSeconds("2025-06-11 16:33:00");

            long time2 = DateUtils.parseToSeconds("2025-05-30 11:08:00");
            String tipJsonMsg =
                    "[" +
                            "{" +
                            "\"id\":1," +
                            "\"title\":\"用药提醒1\"," +
                            "\"content\":\"遵医嘱用药，示例医院提醒您15:00示例医院提醒您15示例医院提醒您15是您。\"," +
                            "\"startTime\":"+time1+"," +
                            "\"endTime\":"+time1+"," +
                            "\"btShow\":1," +
                            "\"clickIntent\":3" +
                            "}," +


                            "{" +
                            "\"id\":2," +
                            "\"title\":\"用药提醒2\"," +
                            "\"content\":\"遵医嘱用药，示例医院提醒您15:00是您示例医院提醒您15示例医院提醒您15。\"," +
                            "\"startTime\":"+ DateUtils.parseToSeconds("2025-05-30 15:24:00:00")+"," +
                            "\"endTime\":"+DateUtils.parseToSeconds("2025-05-30 15:24:00")+"," +
                            "\"btShow\":1," +
                            "\"clickIntent\":3" +
                            "}" +
                            "]";



            // 删除旧文件
            FileTools.deleteEqFile(context,"CZWSendFile.txt");

            // The descriptor steps below repeat those in sendFileToSH, so a change to the message
            // format must be made in both places.
            String mPath = FileTools.appendWriteToPrivateDirByDataNoSeparator(context,"CZWSendFile.txt", tipJsonMsg);
            //endregion
            //region//generate send message
            JSONObject PDRviceInfo= new JSONObject();
            try{
                JSONObject file= new JSONObject();
                //region//get file crc32
                file.put("filePath",mPath);
                file.put("fileName","CZWSendFile.txt");
                file.put("fileSize",new File(mPath).length());
                file.put("fileCert",getFileCRC32(mPath));
                PDRviceInfo.put("item","CZWSendFile");
                PDRviceInfo.put("value",file);
                //endregion
            }catch(Exception e)
            {
                Log.e("蓝牙模块-crc文件计算", "getFileCRC file err001:"+e.toString() );
            }
            //endregion
            //region//send oprator

            Log.e("蓝牙模块-crc文件计算","蓝牙设备:"+bleEq.bleName+" 蓝牙入参:"+PDRviceInfo.toString());
            HiHealthDataStore.send(context, bleEq.bleMac, PDRviceInfo.toString(),
                    new ResultCallback() {
                        @Override
                        public void onResult(int code, Object data) {
                            Log.e("蓝牙模块-crc文件计算","推送文件蓝牙回调:i="+code);
                        }
                    });
            //endregion
        }catch (Exception e){
            e.printStackTrace();
            Log.e("蓝牙模块-crc文件计算", "getFileCRC file err003:"+e.toString() );
        }
    }
    /**
     * Returns the file's CRC32 as uppercase hex without leading zeros: a value of 0x0ABC1234 gives
     * ABC1234, so the result can be shorter than 8 characters. A missing or unreadable file gives
     * an empty string; a decoding or read exception gives null.
     */
    public static String  getFileCRC32(String mPath) {
        Log.e("crc文件计算", "文件路径:"+mPath );
        String rltCrc = null;
        CRC32 crc32=new CRC32();
        try
        {
            // The path is URL-decoded before the File is built, so %20 becomes a space and so does
            // a plus sign.
            String filePath = URLDecoder.decode(mPath, "utf-8");
            File file = new File(filePath);
            //BufferedInputStream 是缓冲输入流。它继承于FilterInputStream，负责处理缓冲输入流。BufferedInputStream的作用是为另一个输入流添加一些功能，例如，提供“缓冲功能”以及支持“mark()标记”和“reset()重置方法”。
            if (file.exists() && file.canRead()) {
                // Closing the CheckedInputStream in the try-with-resources below also closes the
                // buffered and file streams it wraps.
                Log.e("crc文件计算", "文件长度:"+file.length() );
                //缓冲输入流
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(file),8192);
                //校验输入流
                try (CheckedInputStream cis = new CheckedInputStream(in, crc32)) {
                    if(!cis.equals(null))
                    {
                        //创建一个数据来装每次读的数据的缓存
                        byte[] buffer = new byte[CRC_LENGTH];
                        //一个开始不停的读，一个读的过程，已经在进行校验计算crc了
                        while ((cis.read(buffer)) != -1) {

                        }
                        //返回检验和
                        rltCrc = Long.toHexString(crc32.getValue()).toUpperCase();
                        // Every read updated crc32, so once read returns -1 getValue covers all
                        // bytes of the file.
                        Log.e("crc文件计算", "得到CRC:"+rltCrc );
                    }
                }
            } else {
                Log.e("crc文件计算", "getFileCRC file not exist" );
                rltCrc = "";
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            Log.e("crc文件计算", "getFileCRC file err:"+e.toString() );
        }
        return rltCrc;
    }
}
