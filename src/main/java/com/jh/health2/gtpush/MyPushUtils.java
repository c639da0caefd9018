/*
 * Starts DemoPushService with an explicit intent whose extra, under the push SDK's own key, names
 * DemoIntentService as the class that should receive the SDK's events.
 */
package com.jh.health2.gtpush;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushService;

/**
 * 推送初始化：启动推送服务，cid 和透传消息交给 DemoIntentService
 */
public class MyPushUtils {

    public static void init(Context context) {
        Intent intent = new Intent(context, DemoPushService.class);
        intent.putExtra(PushService.EXTRA_INTENT_SERVICE, DemoIntentService.class.getName());
        context.startService(intent);
    }
}
