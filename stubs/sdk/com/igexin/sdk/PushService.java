package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

/**
 * Stand-in for the push vendor's service, which no registry serves. Started with
 * EXTRA_INTENT_SERVICE (the app's GTIntentService class name), it keeps that receiver and hands
 * it this install's client id. Started with a message (see message()), as the push server would,
 * it hands the message to that receiver.
 */
public class PushService extends Service {
    public static final String EXTRA_INTENT_SERVICE = "push.intentService";
    static final String EXTRA_CLIENT_ID = "push.clientId";
    static final String EXTRA_PAYLOAD = "push.payload";
    static final String EXTRA_TASK_ID = "push.taskId";
    static final String EXTRA_MESSAGE_ID = "push.messageId";

    /** The push server's side: a message for the app that runs this service. */
    public static Intent message(Context context, Class<? extends PushService> service, byte[] payload,
            String taskId, String messageId) {
        return new Intent(context, service).putExtra(EXTRA_PAYLOAD, payload)
                .putExtra(EXTRA_TASK_ID, taskId).putExtra(EXTRA_MESSAGE_ID, messageId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("push_service", MODE_PRIVATE);
        String receiver = intent.getStringExtra(EXTRA_INTENT_SERVICE);
        if (receiver != null) {
            prefs.edit().putString("receiver", receiver).apply();
        } else {
            receiver = prefs.getString("receiver", null);
        }
        if (receiver == null) {
            return START_NOT_STICKY;
        }
        Intent forward = new Intent().setClassName(this, receiver);
        if (intent.hasExtra(EXTRA_PAYLOAD)) {
            forward.putExtras(intent);
        } else {
            String clientId = prefs.getString("clientId", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("clientId", clientId).apply();
            }
            forward.putExtra(EXTRA_CLIENT_ID, clientId);
        }
        startService(forward);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
