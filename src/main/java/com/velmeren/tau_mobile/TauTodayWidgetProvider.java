/*
 * Renders the today widget from the stored snapshot: a date and weekday header, a flashcard badge,
 * up to three agenda rows, and a message panel with a footer. The snapshot's date is compared with
 * today, and a stale snapshot's agenda is hidden instead of shown. Rows and their icon, title and
 * subtitle views are addressed by index through four parallel arrays. Each update and onDisabled
 * also ask TauWidgetRefreshReceiver to reschedule.
 */
package com.velmeren.tau_mobile;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import kotlin.text.StringsKt;

public final class TauTodayWidgetProvider extends AppWidgetProvider {
    /**
     * Parallel arrays indexed by row 0 to 2, holding the container, icon, title and subtitle
     * views. The fixed 3 in the loops below relies on all four having three entries.
     */
    public static final int[] rowIds = {2131231183, 2131231184, 2131231185};
    public static final int[] rowIconIds = {2131231180, 2131231181, 2131231182};
    public static final int[] rowTitleIds = {2131231186, 2131231187, 2131231188};
    public static final int[] rowSubtitleIds = {2131231189, 2131231190, 2131231191};

    @Override
    public final void onDisabled(Context context) {
        TauWidgetRefreshReceiver.Companion.scheduleRefresh(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Companion.updateTodayWidgets(context, appWidgetManager, appWidgetIds);
        TauWidgetRefreshReceiver.Companion.scheduleRefresh(context);
    }

    public static final class Companion {

        public static void updateTodayWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            WidgetSnapshotData data = TauWidgetStore.loadSnapshot(context);
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            // Calendar.getInstance uses the default time zone, and MONTH is zero-based, hence the
            // +1.
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String weekday;
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The default case leaves the
            // weekday empty.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case 1:
                    weekday = "\u5468\u65e5";
                    break;
                case 2:
                    weekday = "\u5468\u4e00";
                    break;
                case 3:
                    weekday = "\u5468\u4e8c";
                    break;
                case 4:
                    weekday = "\u5468\u4e09";
                    break;
                case 5:
                    weekday = "\u5468\u56db";
                    break;
                case 6:
                    weekday = "\u5468\u4e94";
                    break;
                case 7:
                    weekday = "\u5468\u516d";
                    break;
                default:
                    weekday = "";
                    break;
            }
            // Because the month is shifted to be 1-based, 5 March yields 3 followed by 5, each
            // with its suffix.
            String dateText = month + "\u6708" + day + "\u65e5";
            // A snapshot written on an earlier day is treated as stale
            boolean stale = data != null && data.date.length() > 0 && !data.date.equals(today);
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), 2131427441);
                views.setTextViewText(2131231205, dateText);
                views.setTextViewText(2131231213, weekday);
                // Two separate views open the agenda, each with its own number. The badge view
                // below serves both as a click target and as text.
                views.setOnClickPendingIntent(2131231207,
                        TauWidgetStore.createOpenPendingIntent(2001, context, "tau://action/agenda"));
                views.setOnClickPendingIntent(2131231209,
                        TauWidgetStore.createOpenPendingIntent(2002, context, "tau://action/agenda"));
                views.setOnClickPendingIntent(2131231204,
                        TauWidgetStore.createOpenPendingIntent(2003, context, "tau://action/voice"));
                views.setOnClickPendingIntent(2131231203,
                        TauWidgetStore.createOpenPendingIntent(2004, context, "tau://action/todo/new"));
                // Uses the deck-specific link only for a fresh snapshot with a deck id and cards
                // due, the same rule as the flashcard widget.
                views.setOnClickPendingIntent(2131231206,
                        TauWidgetStore.createOpenPendingIntent(2005, context,
                        (data != null ? data.topDeckId : null) != null && !stale && data.dueCount > 0
                        ? "tau://action/flashcard?deckId=" + data.topDeckId : "tau://action/flashcard"));

                String badgeText;
                boolean badgeDone;
                // A fresh snapshot with no cards due marks the badge done, which switches both its
                // background resource and its text colour. Stale or missing data shows the pending
                // badge text.
                if (data != null && !stale) {
                    int due = data.dueCount;
                    if (due <= 0) {
                        badgeText = data.reviewedToday > 0 ? "\u590d\u4e60\u5df2\u6e05\u7a7a" : "\u95ea\u5361 0";
                        badgeDone = true;
                    } else {
                        badgeText = due + " \u5f20\u5f85\u590d\u4e60";
                        badgeDone = false;
                    }
                } else {
                    badgeText = "\u5f85\u5237\u65b0";
                    badgeDone = false;
                }
                views.setTextViewText(2131231206, badgeText);
                views.setInt(2131231206, "setBackgroundResource", badgeDone ? 2131165316 : 2131165315);
                views.setTextColor(2131231206, ContextCompat.getColor(context, badgeDone ? 2131034905 : 2131034910));

                // Every row is hidden first, and only the rows filled below are shown again, so no
                // row appears without content.
                for (int index = 0; index < 3; index++) {
                    views.setViewVisibility(rowIds[index], View.GONE);
                }
                // No snapshot at all: the message panel shows prompt texts instead of rows.
                if (data == null) {
                    views.setViewVisibility(2131231209, View.VISIBLE);
                    views.setTextViewText(2131231211,
                            "\u8f7b\u70b9\u6253\u5f00 Tau \u540c\u6b65\u4eca\u65e5\u8bae\u7a0b");
                    views.setTextColor(2131231211, ContextCompat.getColor(context, 2131034900));
                    views.setTextViewText(2131231210,
                            "\u968f\u65f6\u70b9\u53f3\u4e0b\u89d2\u8bf4\u4e00\u6bb5\u6216\u5feb\u901f\u5efa\u5f85\u529e");
                    views.setTextViewText(2131231212, "\u6253\u5f00 Tau \u540e\u81ea\u52a8\u66f4\u65b0");
                } else {
                    int reviewed = data.reviewedToday;
                    int completedTodos = data.totalCompleted;
                    String footer = data.summaryMeta;
                    ArrayList<?> rows = data.agenda;
                    // A stale snapshot keeps all rows hidden and shows the message panel, even
                    // when agendaRows is not empty.
                    if (stale) {
                        views.setViewVisibility(2131231209, View.VISIBLE);
                        views.setTextViewText(2131231211,
                                "\u65b0\u7684\u4e00\u5929 \u00b7 \u8f7b\u70b9\u540c\u6b65\u4eca\u65e5\u8bae\u7a0b");
                        views.setTextColor(2131231211, ContextCompat.getColor(context, 2131034900));
                        views.setTextViewText(2131231210,
                                "\u5df2\u81ea\u52a8\u9690\u85cf\u6628\u65e5\u7f13\u5b58\uff0c\u907f\u514d\u8bef\u770b\u8fc7\u671f\u65e5\u7a0b\u4e0e\u5f85\u529e");
                        views.setTextViewText(2131231212, "\u8de8\u5348\u591c\u5f85\u5237\u65b0");
                    } else if (!rows.isEmpty()) {
                        views.setViewVisibility(2131231209, View.GONE);
                        int count = Math.min(rows.size(), 3);
                        for (int index = 0; index < count; index++) {
                            WidgetAgendaRow row = (WidgetAgendaRow) rows.get(index);
                            views.setViewVisibility(rowIds[index], View.VISIBLE);
                            String target = row.id;
                            views.setImageViewResource(rowIconIds[index],
                                    row.kind.equals("todo") ? 2131165311 : 2131165310);
                            views.setTextViewText(rowTitleIds[index], row.title);
                            views.setTextViewText(rowSubtitleIds[index], row.time);
                            // When StringsKt.isBlank(target) does not hold, the target is URI-encoded into
                            // the query; otherwise the plain agenda link is used. Row numbers run
                            // from 2010 to 2012 by index.
                            String rowUri = !StringsKt.isBlank(target) ? "tau://action/agenda?target=" + Uri.encode(target)
                                    : "tau://action/agenda";
                            views.setOnClickPendingIntent(rowIds[index],
                                    TauWidgetStore.createOpenPendingIntent(index + 2010, context, rowUri));
                        }
                        // When StringsKt.isBlank(footer) holds, the footer falls back to a text built from
                        // pendingTodos.
                        if (StringsKt.isBlank(footer)) {
                            footer = "\u4eca\u65e5\u5f85\u529e\u4f59 " + data.todayRemaining + " \u9879";
                        }
                        views.setTextViewText(2131231212, footer);
                    } else if (completedTodos <= 0 && reviewed <= 0) {
                        views.setViewVisibility(2131231209, View.VISIBLE);
                        views.setTextViewText(2131231211,
                                "\u4eca\u5929\u8fd8\u6ca1\u6709\u65e5\u7a0b\u6216\u5f85\u529e");
                        views.setTextColor(2131231211, ContextCompat.getColor(context, 2131034900));
                        views.setTextViewText(2131231210,
                                "\u70b9\u4e0b\u65b9\u300c\u8bf4\u4e00\u6bb5\u300d\u6216\u300c+ \u5f85\u529e\u300d\uff0c3 \u79d2\u8bb0\u4e0b\u60f3\u6cd5");
                        if (StringsKt.isBlank(footer)) {
                            footer = "\u968f\u65f6\u8bb0\u5f55\u7b2c\u4e00\u6761\u60f3\u6cd5";
                        }
                        views.setTextViewText(2131231212, footer);
                    } else {
                        views.setViewVisibility(2131231209, View.VISIBLE);
                        views.setTextViewText(2131231211, "\u4eca\u5929\u5b89\u6392\u5df2\u5168\u90e8\u6e05\u7a7a");
                        views.setTextColor(2131231211, ContextCompat.getColor(context, 2131034905));
                        views.setTextViewText(2131231210,
                                "\u5df2\u5b8c\u6210 " + completedTodos + " \u9879\u5f85\u529e\u4e0e " + reviewed
                                + " \u5f20\u95ea\u5361\u590d\u4e60");
                        if (StringsKt.isBlank(footer)) {
                            footer = "\u4eca\u5929\u5f88\u68d2\uff0c\u4fdd\u6301\u8282\u594f";
                        }
                        views.setTextViewText(2131231212, footer);
                    }
                }
                // Each widget id is pushed its own RemoteViews built in this pass.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }
}
