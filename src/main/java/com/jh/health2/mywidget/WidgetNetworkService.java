/*
 * Runs widget-triggered network work in the background. Each enqueued intent first fetches a token
 * and saves it with a "Bearer " prefix, then hands the intent to refresh. An intent whose "type"
 * is "refreshAllData" reloads the drug list, passes it to DrugUtils.dealDrugToJs and redraws the
 * widget list. Any other intent submits a check with its "id" and "checkFlag". When that check
 * returns res 0, refresh runs again with a refreshAllData intent, so the widget shows the new
 * state.
 */
package com.jh.health2.mywidget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.jh.health2.myutils.DrugUtils;
import com.jh.health2.myutils.PreferencesUtils;
import com.jh.health2.network.MyNewOkHttpUtils;

import org.json.JSONObject;

public class WidgetNetworkService extends JobIntentService {

    /**
     * All work for this service is queued under this single id.
     */
    private static final int JOB_ID = 1001;

    /**
     * Callers put either a "type" extra or "id" and "checkFlag" extras on the intent, since
     * refresh branches on these.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // Start the job for this intent
        enqueueWork(context, WidgetNetworkService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Fetch a fresh token first, then run the requested widget action
        MyNewOkHttpUtils.getToken(getApplicationContext(), new MyNewOkHttpUtils.UploadCallback() {
            @Override
            public void onAllUploadsComplete(JSONObject body) {
                try {
                    Log.d("MyWidget", "通过手机号,获取token返回:" + body.opt("res"));
                    // Only a res of exactly 0 continues. A missing res or any other value ends the
                    // job with no refresh. A malformed data or token field throws and lands in the
                    // catch below.
                    if (body.has("res") && body.getInt("res") == 0) {
                        // For example, a token "abc" is stored as "Bearer abc".
                        String tokenTmp = "Bearer " + body.getJSONObject("data").getString("token");
                        PreferencesUtils.saveToken(getApplicationContext(), tokenTmp);

                        // Called inside the success callback, so the requested action starts only
                        // after the new token has been saved.
                        refresh(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("MyWidget", "通过手机号,获取token返回err:" + e.toString());
                }
            }

            @Override
            public void onUploadFailed(String failTag, String errorMsg) {

            }
        });


    }

    public void refresh(Intent intent) {

        String opeType = intent.getStringExtra("type");
        // A null or missing type is not a refresh request, so the intent falls through to the
        // check path.
        if (opeType != null && opeType.equals("refreshAllData")) {
            Log.d("MyWidget", "请求最新的所有数据,不需要刷新");
            MyNewOkHttpUtils.getDrugList(getApplicationContext(),
                    new MyNewOkHttpUtils.UploadCallback() {
                        @Override
                        public void onAllUploadsComplete(JSONObject body) {
                            Log.d("MyWidget", "更新小组件的时候,获取用药接口返回:" + body.toString());

                            DrugUtils.dealDrugToJs(getApplicationContext(), body);
                            MyWidget.refreshList(getApplicationContext());
                        }

                        @Override
                        public void onUploadFailed(String failTag, String errorMsg) {
                            Log.d("MyWidget", "更新小组件的时候,获取用药接口失败返回:" + errorMsg);
                        }
                    });
            // Without this return, a refresh intent would also go on to submit a check with a null
            // id.
            return;
        }

        String id = intent.getStringExtra("id");
        // A missing checkFlag becomes -1 and is sent as it is.
        Integer checkFlag = intent.getIntExtra("checkFlag", -1);
        Log.d("MyWidget", "打卡了，进行网络请求:id:" + id + " checkFlag:" + checkFlag);

        try {
            Log.d("MyWidget", "正在请求接口...");
            MyNewOkHttpUtils.checkDrug(getApplicationContext(), id, checkFlag, new MyNewOkHttpUtils.UploadCallback() {
                @Override
                public void onAllUploadsComplete(JSONObject body) {
                    Log.d("MyWidget", "打卡上传返回:" + body.toString());
                    // optInt defaults to -1, so a body without res counts as a failed check and
                    // triggers no reload.
                    if (body.optInt("res", -1) == 0) {
                        // The new intent carries only type, so this call takes the refreshAllData
                        // branch and returns, which ends the chain.
                        refresh(new Intent().putExtra("type", "refreshAllData"));
                    }

                }

                @Override
                public void onUploadFailed(String failTag, String errorMsg) {
                    Log.d("MyWidget", "打卡上传失败:" + errorMsg);

                }
            });
            // Logged once checkDrug returns, whatever its callback later reports.
            Log.d("MyWidget", "接口请求成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
