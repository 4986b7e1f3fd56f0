package com.velmeren.tau_mobile;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.service.quicksettings.TileService;
import kotlin.jvm.internal.Intrinsics;

public final class TauWidgetUpdater {
    public static void updateAllWidgets(Context context) {
        // Scheduling runs before the updates, so the alarm is already set or cancelled even if a
        // later update throws.
        TauWidgetRefreshReceiver.Companion.scheduleRefresh(context);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        int[] todayIds = manager.getAppWidgetIds(new ComponentName(context, TauTodayWidgetProvider.class));
        Intrinsics.checkNotNull(todayIds);
        if (todayIds.length != 0) {
            int[] rowViewIds = TauTodayWidgetProvider.rowIds;
            TauTodayWidgetProvider.Companion.updateTodayWidgets(context, manager, todayIds);
        }

        int[] captureIds = manager.getAppWidgetIds(new ComponentName(context, TauCaptureWidgetProvider.class));
        Intrinsics.checkNotNull(captureIds);
        if (captureIds.length != 0) {
            TauCaptureWidgetProvider.Companion.updateCaptureWidgets(context, manager, captureIds);
        }

        int[] flashcardIds = manager.getAppWidgetIds(new ComponentName(context, TauFlashcardWidgetProvider.class));
        Intrinsics.checkNotNull(flashcardIds);
        if (flashcardIds.length != 0) {
            TauFlashcardWidgetProvider.Companion.updateFlashcardWidgets(context, manager, flashcardIds);
        }

        // Failures from either tile request are swallowed so they cannot break the widget refresh;
        // if the first one throws, the second is not attempted.
        try {
            TileService.requestListeningState(context, new ComponentName(context, TauVoiceTileService.class));
            TileService.requestListeningState(context, new ComponentName(context, TauTodoTileService.class));
        } catch (Throwable ignored) {
        }
    }
}
