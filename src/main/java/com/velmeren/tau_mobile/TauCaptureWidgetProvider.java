package com.velmeren.tau_mobile;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

public final class TauCaptureWidgetProvider extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Companion.updateCaptureWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static final class Companion {

        /**
         * Each widget id gets a fresh RemoteViews, so nothing carries over from an earlier update.
         * The three buttons pass their own numbers, 2101 to 2103, with their links.
         */
        public static void updateCaptureWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), 2131427439);
                views.setOnClickPendingIntent(2131231194,
                        TauWidgetStore.createOpenPendingIntent(2101, context, "tau://action/voice"));
                views.setOnClickPendingIntent(2131231192,
                        TauWidgetStore.createOpenPendingIntent(2102, context, "tau://action/capture"));
                views.setOnClickPendingIntent(2131231193,
                        TauWidgetStore.createOpenPendingIntent(2103, context, "tau://action/todo/new"));
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }
}
