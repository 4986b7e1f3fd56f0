/*
 * Keeps the placed widgets refreshed once a day. Any broadcast to this receiver runs a full widget
 * update through TauWidgetUpdater, and scheduleRefresh either sets or cancels the single alarm
 * that sends that same broadcast. updateAllWidgets calls scheduleRefresh itself, so each delivery
 * re-arms the alarm for the next midnight. The cycle continues only while at least one today or
 * flashcard widget is placed.
 */
package com.velmeren.tau_mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TauWidgetRefreshReceiver extends BroadcastReceiver {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        TauWidgetUpdater.updateAllWidgets(context);
    }

    public static final class Companion {
        public static void scheduleRefresh(Context context) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Capture widgets are not in this list, so a home screen holding only capture widgets
            // gets no alarm.
            List classes = CollectionsKt.listOf(new Class[]{
                TauTodayWidgetProvider.class,
                TauFlashcardWidgetProvider.class
            });
            boolean hasWidgets = classes.isEmpty() == false;
            if (hasWidgets) {
                // The flag starts again at false and becomes true at the first provider that has a
                // placed widget; the loop stops there.
                hasWidgets = false;
                Iterator iterator = classes.iterator();
                while (iterator.hasNext()) {
                    Class provider = (Class)iterator.next();
                    int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
                    Intrinsics.checkNotNullExpressionValue(ids, "getAppWidgetIds(...)");
                    if (ids.length != 0) {
                        hasWidgets = true;
                        break;
                    }
                }
            }

            android.app.AlarmManager alarmManager = context.getSystemService(android.app.AlarmManager.class);
            Intent intent = new Intent(context, TauWidgetRefreshReceiver.class);
            // Both branches build the PendingIntent with the same request code and target, so the
            // cancel call matches an alarm set by an earlier call.
            PendingIntent pending = PendingIntent.getBroadcast(context, 2401, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            if (hasWidgets == false) {
                alarmManager.cancel(pending);
                return;
            }

            // Next refresh at the coming midnight
            Calendar calendar = Calendar.getInstance();
            // Going a day ahead before clearing the time fields makes a call at 23:59 fire one
            // minute later, while a call at 00:01 fires almost a full day later.
            calendar.add(5, 1);
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            // Setting an alarm again with an equal PendingIntent replaces the earlier one rather
            // than adding a second.
            alarmManager.setAndAllowWhileIdle(0, calendar.getTimeInMillis(), pending);
        }
    }
}
