/*
 * Posts a high-importance notification with the given title and body on one fixed channel. Tapping
 * it brings MainActivity forward and dismisses the notification. Each call gets a new id, so
 * earlier notifications stay in the shade instead of being replaced.
 */
package com.jh.health2.mynotifi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jh.health2.MainActivity;
import com.jh.health2.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 手机通知栏提醒，点击打开首页
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "drug_remind";
    /**
     * Counter for notify ids. incrementAndGet hands out 1, 2, 3 and so on, so no call replaces
     * another call's notification, and the atomic update keeps ids distinct across threads.
     */
    private static final AtomicInteger NOTIFICATION_ID = new AtomicInteger();

    public static void showNotification(Context context, String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // fail, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "用药提醒", NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 and the same intent, so they share one
        // PendingIntent. FLAG_UPDATE_CURRENT reuses it, and FLAG_IMMUTABLE stops other apps from
        // changing its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push_small)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID.incrementAndGet(), builder.build());
    }
}
