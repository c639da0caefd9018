package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the push SDK's receiving service: PushService starts it with a client id or a
 * message, and it calls the matching method.
 */
public abstract class GTIntentService extends Service {

    /**
     * Only message data and a client id reach the app through this stub; the push SDK's own
     * service also calls the online-state, service-pid and notification methods below, which this
     * stub never calls.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra(PushService.EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(PushService.EXTRA_PAYLOAD),
                    intent.getStringExtra(PushService.EXTRA_TASK_ID), intent.getStringExtra(PushService.EXTRA_MESSAGE_ID)));
        } else if (intent.hasExtra(PushService.EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(PushService.EXTRA_CLIENT_ID));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    public abstract void onReceiveServicePid(Context context, int pid);
}
