/*
 * Sends a push client id to the server. saveCid first requests a token and stores it with a
 * "Bearer " prefix. Only then does it post the client id through MyNewOkHttpUtils.saveCid, logging
 * success or failure together with the id under TAG. If the token reply lacks res 0, the client id
 * is not sent.
 */
package com.jh.health2.network;

import android.content.Context;
import android.util.Log;

import com.jh.health2.myutils.PreferencesUtils;

import org.json.JSONObject;

public class CidUtils {

    public static final String TAG = "intentSer";

    /**
     * Both parameters are final because the anonymous callbacks capture them.
     */
    public static void saveCid(final Context context, final String clientid) {

        MyNewOkHttpUtils.getToken(context, new MyNewOkHttpUtils.UploadCallback() {
            @Override
            public void onAllUploadsComplete(JSONObject body) {
                try {
                    Log.d(TAG, "通过手机号,获取token返回:" + body.opt("res"));
                    if (body.has("res") && body.getInt("res") == 0) {
                        String tokenTmp = "Bearer " + body.getJSONObject("data").getString("token");
                        PreferencesUtils.saveToken(context, tokenTmp);

                        // Nested inside the token success branch, so the client id upload always
                        // follows a freshly saved token.
                        MyNewOkHttpUtils.saveCid(context, clientid, new MyNewOkHttpUtils.UploadCallback() {


                            @Override
                            public void onAllUploadsComplete(JSONObject result) {
                                Log.e(TAG, "onReceiveClientId -> " + "上传成功clientid = " + clientid);

                            }

                            @Override
                            public void onUploadFailed(String failTag, String errorMsg) {
                                Log.e(TAG, "onReceiveClientId -> " + "上传失败" + "clientid = " + clientid + " ERR：" + errorMsg);

                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors reading res, data or token are logged here, and the client id upload
                    // is skipped.
                    e.printStackTrace();
                    Log.d(TAG, "通过手机号,获取token返回err:" + e.toString());
                }
            }

            @Override
            public void onUploadFailed(String failTag, String errorMsg) {

            }
        });



    }
}
