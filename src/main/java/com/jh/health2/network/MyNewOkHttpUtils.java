/*
 * Wraps the app's backend HTTP calls in static methods. Each method builds an OkHttp request,
 * sends it asynchronously on one shared client and reports back through UploadCallback. Most
 * methods read a stored token from PreferencesUtils into an authorization header and post JSON,
 * while getToken sends a GET with no header, keyed by the stored phone number. uploadFile chains
 * the two: it calls getToken, saves the returned token with a "Bearer " prefix, then reads it back
 * for the multipart upload header. Failures during request building, in transport, on a non-2xx
 * status or in JSON parsing all reach onUploadFailed, with a title naming the stage.
 */
package com.jh.health2.network;

import android.content.Context;
import android.util.Log;

import com.jh.health2.myutils.FileTools;
import com.jh.health2.myutils.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

//自定义,网络工具类 升级版
public class MyNewOkHttpUtils {

    /**
     * Every method shares this one client, so all requests reuse its connection pool and
     * dispatcher; a new OkHttpClient per call would give up both.
     */
    private static final OkHttpClient client = new OkHttpClient(); //单例

    /**
     * 1.0获取用药内容
     * @param context 上下文
     */
    public static void getDrugList(Context context, final UploadCallback callback) {
        // The try covers only the synchronous request building. Once enqueue returns, every
        // outcome is reported later from OkHttp's background thread.
        try {

            Map<String, String> headers = new HashMap<>();
            // The stored value is used as the header exactly as saved and no prefix is added here;
            // uploadFile is where "Bearer " is put in front before saving.
            headers.put("authorization", PreferencesUtils.getToken(context));

            // Nothing is put into this object, so its toString() gives "{}" and the server
            // identifies the user only from the authorization header.
            JSONObject jsonObject = new JSONObject();

            String url = ConfigUtil.getHttpUrl() + ConfigUtil.get_drug_list;
            FileTools.writeLogToFile("获取用药url:" + url);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
            );

            // headers() replaces any headers already on the builder with this one-entry set; the
            // JSON content type travels with the body, not with this map.
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .headers(Headers.of(headers))
                    .build();

            // enqueue returns at once, and onFailure or onResponse later runs on an OkHttp worker
            // thread, not the Android main thread, so UploadCallback implementations that touch
            // views must switch threads themselves.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached for transport problems such as no network, a timeout or a cancelled
                    // call, before any HTTP status exists; the exception's toString() becomes the
                    // message.
                    e.printStackTrace();
                    String msg = e.toString();
                    callback.onUploadFailed("获取用药失败", msg);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful is true only for status codes 200 to 299; any other status
                    // takes the else branch, with the reason phrase as the message.
                    if (response.isSuccessful()) {

                        try {
                            // string() reads the whole body and closes it, which also releases the
                            // connection on this path; the body cannot be read a second time.
                            String responseBody = response.body().string();
                            JSONObject data = new JSONObject(responseBody);
                            FileTools.writeLogToFile("获取用药服务器返回:" + data.toString());
                            callback.onAllUploadsComplete(data);
                        } catch (Exception e) {
                            // Besides a reply that is not a JSON object, such as an HTML error
                            // page, this also catches any exception thrown inside the caller's
                            // onAllUploadsComplete, which is then reported as a parse failure too.
                            e.printStackTrace();
                            String msg = e.toString();
                            callback.onUploadFailed("解析服务器响应失败", msg);
                        }
                    } else {
                        String failureResponse = response.message();
                        // The body is never read on this branch, so the response is closed
                        // explicitly to give the connection back to the pool.
                        response.close();
                        callback.onUploadFailed("服务器返回错误", failureResponse);
                    }

                }
            });
        } catch (Exception e) {
            // Only synchronous errors land here, for example an invalid URL rejected by
            // Request.Builder.url or a JSON put failure, and they are reported at once on the
            // calling thread.
            e.printStackTrace();
            String msg = e.toString();
            FileTools.writeLogToFile("获取用药err:" + msg);
            callback.onUploadFailed("获取用药err", msg);
        }
    }


    /**
     * 2.0用药打卡
     * @param context 上下文
     */
    public static void checkDrug(Context context, String checkCode, Integer checkFlag, final UploadCallback callback) {
        // Follows the same request and callback pattern as getDrugList, differing only in the
        // endpoint and the body fields.
        try {

            Map<String, String> headers = new HashMap<>();
            headers.put("authorization", PreferencesUtils.getToken(context));

            JSONObject jsonObject = new JSONObject();
            // org.json drops a key whose value is null, so a null checkCode or checkFlag leaves
            // that field out instead of sending null; for example, checkDrug(ctx, "42", 1, cb)
            // sends {"id":"42","checkFlag":1}.
            jsonObject.put("id", checkCode);
            jsonObject.put("checkFlag", checkFlag);

            String url = ConfigUtil.getHttpUrl() + ConfigUtil.check;
            FileTools.writeLogToFile("获取用药url:" + url);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
            );

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .headers(Headers.of(headers))
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    String msg = e.toString();
                    callback.onUploadFailed("打卡失败", msg);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {

                        try {
                            String responseBody = response.body().string();
                            JSONObject data = new JSONObject(responseBody);
                            FileTools.writeLogToFile("打开服务器返回:" + data.toString());
                            callback.onAllUploadsComplete(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String msg = e.toString();
                            callback.onUploadFailed("解析服务器响应失败", msg);
                        }
                    } else {
                        String failureResponse = response.message();
                        response.close();
                        callback.onUploadFailed("服务器返回错误", failureResponse);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.toString();
            FileTools.writeLogToFile("打卡err:" + msg);
            callback.onUploadFailed("打卡err", msg);
        }
    }

    /**
     * 3.0获取token
     * @param context 上下文
     * @param callback 回调接口
     */
    public static void getToken(Context context, final UploadCallback callback) {
        try {
            // Reads the phone number saved in preferences. If it is null or empty, no request is
            // made and the failure callback runs before this method returns.
            String phone = PreferencesUtils.getPhone(context);
            if(phone == null || phone.equals("")){
                FileTools.writeLogToFile("获取token失败,用户未登录");
                callback.onUploadFailed("通过手机号拿到tokenerr", "获取token失败,用户未登录");
                return;
            }

            // 构建完整URL（无需请求体）
            String url = ConfigUtil.getHttpUrl() + ConfigUtil.get_token + "?phone=" + phone;
            // The phone number is the only query parameter, so phone 123 gives the base URL plus
            // get_token plus "?phone=123"; no authorization header is sent because this call is
            // how a token is obtained.
            FileTools.writeLogToFile("通过手机号拿到token:" + url);

            // 创建GET请求（无请求体）
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // 异步发送请求
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    String msg = e.toString();
                    callback.onUploadFailed("通过手机号拿到token失败", msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String responseBody = response.body().string();
                            JSONObject data = new JSONObject(responseBody);
                            FileTools.writeLogToFile("通过手机号拿到token返回:" + data.toString());
                            // The raw reply is passed on unchecked; uploadFile is the method in
                            // this file that inspects its "res" and "data.token" fields.
                            callback.onAllUploadsComplete(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String msg = e.toString();
                            callback.onUploadFailed("解析服务器响应失败", msg);
                        }
                    } else {
                        String failureResponse = response.message();
                        response.close();
                        callback.onUploadFailed("服务器返回错误", failureResponse);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.toString();
            FileTools.writeLogToFile("通过手机号拿到tokenerr:" + msg);
            callback.onUploadFailed("通过手机号拿到tokenerr", msg);
        }
    }

    /**
     * 4.0保存cid
     * @param context 上下文
     * @param callback 回调接口
     */
    public static void saveCid(Context context, String cid, final UploadCallback callback) {
        try {
            // Same login guard as getToken, checked before any header or body is built.
            String phone = PreferencesUtils.getPhone(context);
            if(phone == null || phone.equals("")){
                FileTools.writeLogToFile("saveCid失败,用户未登录");
                callback.onUploadFailed("saveCid", "saveCid失败,用户未登录");
                return;
            }

            Map<String, String> headers = new HashMap<>();
            headers.put("authorization", PreferencesUtils.getToken(context));

            JSONObject jsonObject = new JSONObject();
            // The phone number is sent twice, once in the JSON body next to the cid and once in
            // the query string built below.
            jsonObject.put("phone", phone);
            jsonObject.put("cid", cid);

            // 构建完整URL
            String url = ConfigUtil.getHttpUrl() + ConfigUtil.save_cid + "?phone=" + phone;
            FileTools.writeLogToFile("saveCid:" + url);

            // 创建POST请求
            Headers headerObj = Headers.of(headers);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .headers(headerObj)
                    .post(body)
                    .build();

            // 异步发送请求
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    String msg = e.toString();
                    callback.onUploadFailed("saveCid失败", msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String responseBody = response.body().string();
                            JSONObject data = new JSONObject(responseBody);
                            FileTools.writeLogToFile("saveCid返回:" + data.toString());
                            callback.onAllUploadsComplete(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String msg = e.toString();
                            callback.onUploadFailed("解析服务器响应失败", msg);
                        }
                    } else {
                        String failureResponse = response.message();
                        response.close();
                        callback.onUploadFailed("服务器返回错误", failureResponse);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.toString();
            FileTools.writeLogToFile("saveCid+err:" + msg);
            callback.onUploadFailed("saveCid+err", msg);
        }
    }

    /**
     * 5.0上传文件
     * @param context 上下文
     * @param file 上传文件
     */
    public static void uploadFile(Context context, File file, final UploadCallback callback) {
        // A fresh token is fetched before every upload, so two round trips run in sequence and the
        // file request is only built inside the token callback.
        try {
            getToken(context, new UploadCallback() {
                @Override
                public void onAllUploadsComplete(JSONObject data) {
                    try {
                        Log.d("MyWidget", "通过手机号,获取token返回:" + data.toString());
                        //检测状态
                        if(!data.has("res")){
                            callback.onUploadFailed("", "上传文件,获取token异常" + data);
                            return;
                        }
                        // res 0 means success and any other value goes to the else branch.
                        // data.token must be present, because a missing key throws a JSONException
                        // that the catch below reports.
                        if(data.getInt("res") == 0){
                            //获取token
                            JSONObject dataInfo = data.getJSONObject("data");
                            // Saved with a "Bearer " prefix, and the header built below reads it
                            // back from preferences in this form.
                            String token ="Bearer " + dataInfo.getString("token");
                            PreferencesUtils.saveToken(context, token);

                            //检测文件是否存在
                            if (!file.exists()) {
                                // The file check comes after the token request, so a missing file
                                // still costs one network round trip.
                                callback.onUploadFailed("文件不存在", "文件路径无效");
                                return;
                            }

                            Map<String, String> headers = new HashMap<>();
                            // Read back from preferences instead of taken from the local token
                            // variable, so the header depends on saveToken having stored the value
                            // just before.
                            headers.put("authorization", PreferencesUtils.getToken(context));
                            // 2. 构建Headers对象
                            Headers headerObj = Headers.of(headers);

                            // 3. 构建请求Body（Multipart格式）
                            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM);

                            // 4. 添加文件到请求Body
                            requestBodyBuilder.addFormDataPart(
                                    "file",
                                    file.getName(),
                                    RequestBody.create(file, MediaType.parse("application/octet-stream"))
                            );
                            // The multipart/form-data body has a single part named "file",
                            // carrying the file's own name and an octet-stream type; OkHttp
                            // streams the file from disk when the request is written.
                            MultipartBody multipartBody = requestBodyBuilder.build();

                            String serialNum = PreferencesUtils.getEqSn(context);
                            // The device serial number from preferences goes into the deviceId
                            // query parameter, which only this upload carries.
                            String url = ConfigUtil.getHttpUrl() + ConfigUtil.upload_file + "?deviceId=" + serialNum;
                            Log.i("蓝牙模块", "上传文件url:" + url);
                            // 5. 创建请求
                            Request request = new Request.Builder()
                                    .url(url)
                                    .headers(headerObj)
                                    .post(multipartBody)
                                    .build();

                            // 异步发送请求
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    e.printStackTrace();
                                    callback.onUploadFailed("上传文件失败", e.toString());
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.isSuccessful()) {
                                        try {
                                            String responseBody = response.body().string();
                                            // This local data is the upload reply and hides the
                                            // token reply of the same name from the enclosing
                                            // method.
                                            JSONObject data = new JSONObject(responseBody);
                                            FileTools.writeLogToFile("上传文件返回:" + data.toString());
                                            callback.onAllUploadsComplete(data);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            callback.onUploadFailed("解析服务器响应失败", e.toString());
                                        }
                                    } else {
                                        String failureResponse = response.message();
                                        response.close();
                                        callback.onUploadFailed("服务器返回错误", failureResponse);
                                    }
                                }
                            });
                        } else {
                            // The whole token reply is appended to the message, so the server's
                            // res value and any text it sent stay visible.
                            callback.onUploadFailed("", "上传文件,获取token异常" + data);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        String msg = e.toString();
                        Log.d("MyWidget", "通过手机号,获取token返回err:" + msg);
                        // Catches JSON errors from a missing data or token field, plus any
                        // exception while building the upload request, such as an invalid URL.
                        callback.onUploadFailed("", "上传文件,获取token异常" + msg);
                    }
                }
                @Override
                public void onUploadFailed(String title, String message) {
                    // Any getToken failure, including the not-logged-in case, is forwarded with an
                    // empty title; getToken's own title is dropped and only its message is kept
                    // after the prefix.
                    callback.onUploadFailed("", "上传文件,获取token异常" + message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUploadFailed("", "上传文件,获取token异常" + e.toString());
        }
    }

    /**
     * 6.0获取手环提醒内容
     * @param context 上下文
     * @param callback 回调接口
     */
    public static void getSHTipMsg(Context context, final UploadCallback callback) {
        // Same shape as getDrugList: an empty JSON body and the authorization header, posted to
        // the get_drug_tip_msg endpoint.
        try {

            Map<String, String> headers = new HashMap<>();
            headers.put("authorization", PreferencesUtils.getToken(context));

            JSONObject jsonObject = new JSONObject();

            String url = ConfigUtil.getHttpUrl() + ConfigUtil.get_drug_tip_msg;
            FileTools.writeLogToFile("获取手环提醒内容:" + url);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
            );

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .headers(Headers.of(headers))
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    String msg = e.toString();
                    callback.onUploadFailed("获取手环提醒内容", msg);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {

                        try {
                            String responseBody = response.body().string();
                            JSONObject data = new JSONObject(responseBody);
                            FileTools.writeLogToFile("获取手环提醒内容服务器返回:" + data.toString());
                            callback.onAllUploadsComplete(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String msg = e.toString();
                            callback.onUploadFailed("解析服务器响应失败", msg);
                        }
                    } else {
                        String failureResponse = response.message();
                        response.close();
                        callback.onUploadFailed("服务器返回错误", failureResponse);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.toString();
            FileTools.writeLogToFile("获取手环提醒内容err:" + msg);
            callback.onUploadFailed("获取手环提醒内容err", msg);
        }
    }

    /**
     * 7.0保存eqInfo
     * @param context 上下文
     * @param callback 回调接口
     */
    public static void saveEqInfo(Context context, String jsonStr, final UploadCallback callback) {
        try {
            // The phone number only guards against a logged-out state; unlike saveCid, it is not
            // sent anywhere in the request.
            String phone = PreferencesUtils.getPhone(context);
            if(phone == null || phone.equals("")){
                FileTools.writeLogToFile("saveEqInfo失败,用户未登录");
                callback.onUploadFailed("saveEqInfo", "saveEqInfo失败,用户未登录");
                return;
            }

            Map<String, String> headers = new HashMap<>();
            headers.put("authorization", PreferencesUtils.getToken(context));

            // 构建完整URL
            String url = ConfigUtil.getHttpUrl() + ConfigUtil.save_eq_info;
            // jsonStr becomes the body exactly as given, without being parsed here, so malformed
            // JSON is only rejected by the server; PushEqInfoUtils.pushEqInfo is one caller.
            FileTools.writeLogToFile("saveEqInfo入参:" + jsonStr);

            // 创建POST请求
            Headers headerObj = Headers.of(headers);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),jsonStr);
            Request request = new Request.Builder()
                    .url(url)
                    .headers(headerObj)
                    .post(body)
                    .build();

            // 异步发送请求
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    String msg = e.toString();
                    callback.onUploadFailed("saveEqInfo失败", msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String responseBody = response.body().string();
                            JSONObject data = new JSONObject(responseBody);
                            FileTools.writeLogToFile("saveEqInfo返回:" + data.toString());
                            callback.onAllUploadsComplete(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String msg = e.toString();
                            callback.onUploadFailed("解析服务器响应失败", msg);
                        }
                    } else {
                        String failureResponse = response.message();
                        response.close();
                        callback.onUploadFailed("服务器返回错误", failureResponse);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.toString();
            FileTools.writeLogToFile("saveEqInfo+err:" + msg);
            callback.onUploadFailed("saveEqInfo+err", msg);
        }
    }

    //定义回调接口
    public interface UploadCallback {
        /**
         * Single result channel for every method: success delivers the parsed reply object, and
         * either method may be called on an OkHttp background thread.
         */
        void onAllUploadsComplete(JSONObject data);
        /**
         * title names the failing stage and may be empty, as uploadFile passes "" for token-stage
         * failures; message carries the exception text, server reason phrase or reply.
         */
        void onUploadFailed(String title, String message);
    }

}
