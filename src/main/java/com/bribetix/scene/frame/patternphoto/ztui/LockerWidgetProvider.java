/*
 * An app widget provider that, on each update, binds every listed widget to a RemoteViews built
 * from widget_locker_view. Tapping its widget_locker element fires a PendingIntent that opens
 * MainActivity.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.MainActivity;

public class LockerWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        int count = appWidgetIds.length;

        for (int i = 0; i < count; i++) {
            int widgetId = appWidgetIds[i];
            // 点击触发的 Intent
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is required to start an activity from outside an activity. CLEAR_TOP brings
            // an existing MainActivity forward, finishing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The same request code and an equal intent are used for every widget, so all widgets
            // end up sharing one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            // 获取 RemoteViews
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_locker_view);
            // 设置点击事件处理
            remoteViews.setOnClickPendingIntent(R.id.widget_locker, pendingIntent);
            // 更新到 AppWidget
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
