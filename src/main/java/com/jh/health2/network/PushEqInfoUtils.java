/*
 * Builds JSON strings describing device sync data and sends them through
 * MyNewOkHttpUtils.saveEqInfo. The three builders share one shape: the stored device serial, a
 * sync data type, a value and the stored device detail, all read from PreferencesUtils at call
 * time. pushEqInfo posts any string it is given and discards the result.
 */
package com.jh.health2.network;

import android.content.Context;

import com.jh.health2.myutils.PreferencesUtils;

import org.json.JSONObject;

public class PushEqInfoUtils {

    /**
     * These are the key names used in every JSON object built below; changing one changes the
     * field name sent by all three builders.
     */
    public static String huaweiDeviceId = "huaweiDeviceId";
    public static String sycnDataType = "sycnDataType";
    public static String sycnDataValue = "sycnDataValue";
    public static String sycnEqDetail = "eqDetail";


    /**
     * 蓝牙连接
     * @param context 上下文
     * @param count 数据值
     * @return 拼装json
     */
    public static String getBlueConnect( Context context, int count)
    {
        // For example, count 3 yields the stored serial under the device-id key,
        // ConfigUtil.sycnDataType_Blue_Cnn as the type, "3" as the value and the stored detail
        // under eqDetail; the count is sent as a string, not a number.
        try{
            String eqSN = PreferencesUtils.getEqSn(context);
            //拼装json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(huaweiDeviceId,eqSN);
            jsonObject.put(sycnDataType, ConfigUtil.sycnDataType_Blue_Cnn);
            jsonObject.put(sycnDataValue,String.valueOf(count));
            jsonObject.put(sycnEqDetail,PreferencesUtils.getEqInfo(context));

            return jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached when any put throws, so callers get an empty string rather than null or an
        // exception.
        return "";
    }

    /**
     * 蓝牙使用量
     * @param context 上下文
     * @param quantity 使用量
     * @return 拼装json
     */
    public static String getBlueQuantity( Context context, String quantity)
    {
        try{
            String eqSN = PreferencesUtils.getEqSn(context);
            //拼装json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(huaweiDeviceId,eqSN);
            jsonObject.put(sycnDataType, ConfigUtil.sycnDataType_Blue_quantity);
            jsonObject.put(sycnDataValue,quantity);
            jsonObject.put(sycnEqDetail,PreferencesUtils.getEqInfo(context));
            return jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 更新刷新时间
     * @param context 上下文
     * @param dataType 类型
     * @param content 内容
     */
    public static String getRefreshTime(Context context,Integer dataType, String content)
    {
        try{
            String eqSN = PreferencesUtils.getEqSn(context);
            //拼装json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(huaweiDeviceId,eqSN);
            // Unlike the other two builders, the type comes from the caller and stays a number in
            // the JSON; a null dataType drops the key.
            jsonObject.put(sycnDataType, dataType);
            jsonObject.put(sycnDataValue,content);
            jsonObject.put(sycnEqDetail,PreferencesUtils.getEqInfo(context));
            return jsonObject.toString();

        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 推送更新
     * @param context 上下文
     * @param content 内容
     */
    public static void pushEqInfo(Context context, String content)
    {
        try{
            // Both callback methods are empty, so success, server errors and a logged-out phone
            // all end here without any effect.
            MyNewOkHttpUtils.saveEqInfo(context, content, new MyNewOkHttpUtils.UploadCallback() {
                @Override
                public void onAllUploadsComplete(JSONObject data) {

                }

                @Override
                public void onUploadFailed(String title, String message) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
