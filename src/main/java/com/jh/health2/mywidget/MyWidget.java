/*
 * Home-screen widget provider. onUpdate binds each widget's list to MyWidgetService and sets click
 * broadcasts that come back to this class's onReceive. onReceive hands refresh and check-in work
 * to WidgetNetworkService. refreshList lets other code make every placed widget reload its rows
 * after the drug list changes.
 */
package com.jh.health2.mywidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.jh.health2.R;

/**
 * 桌面用药小组件：今日用药列表（MyWidgetService 提供每一行）、刷新按钮、每行的打卡按钮
 */
public class MyWidget extends AppWidgetProvider {
    public static final String ACTION_REFRESH = "com.jh.health2.widget.REFRESH";
    public static final String ACTION_CHECK = "com.jh.health2.widget.CHECK";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, MyWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent equality ignores extras. Putting the intent's own URI into its data makes the
            // intents for different widget ids compare unequal, so each widget gets its own
            // adapter binding instead of sharing one.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setRemoteAdapter(R.id.stack_view, serviceIntent);
            views.setEmptyView(R.id.stack_view, R.id.rl_empty);
            // The refresh broadcast needs nothing filled in, so it can stay immutable.
            views.setOnClickPendingIntent(R.id.bt_refresh_w, broadcast(context, ACTION_REFRESH, PendingIntent.FLAG_IMMUTABLE));
            // 每行的打卡按钮填入 id 和 checkFlag
            views.setPendingIntentTemplate(R.id.stack_view, broadcast(context, ACTION_CHECK, PendingIntent.FLAG_MUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches standard widget broadcasts such as APPWIDGET_UPDATE to onUpdate. The
        // two custom actions are checked after that.
        super.onReceive(context, intent);
        if (ACTION_REFRESH.equals(intent.getAction())) {
            // A refresh carries no row data, only a type of "refreshAllData".
            WidgetNetworkService.enqueueWork(context, new Intent().putExtra("type", "refreshAllData"));
        } else if (ACTION_CHECK.equals(intent.getAction())) {
            // Copies the extras a row filled in (the drug id and checkFlag 1) into a new intent
            // for the service.
            WidgetNetworkService.enqueueWork(context, new Intent().putExtras(intent));
        }
    }

    /**
     * Both actions use request code 0 but differ by action, so they remain two separate
     * PendingIntents. The check template must be FLAG_MUTABLE so each row's fill-in extras can be
     * merged into it.
     */
    private static PendingIntent broadcast(Context context, String action, int mutability) {
        Intent intent = new Intent(context, MyWidget.class).setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | mutability);
    }

    /**
     * 用药清单更新后，让小组件重新读取列表
     */
    public static void refreshList(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidget.class));
        // Makes each widget's factory run onDataSetChanged, which reads the rows again from
        // DrugUtils. With no widget placed the id array is empty and nothing happens.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stack_view);
    }
}
