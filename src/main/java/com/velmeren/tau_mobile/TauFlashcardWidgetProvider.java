/*
 * Renders the flashcard widget from the stored snapshot: a count, label, title and subtitle, a
 * progress ring drawn into a bitmap, and a click target for the flashcard action. The snapshot is
 * read once per update and checked against today's date. The same texts and ring are then built
 * for every widget id. Updates and onDisabled both ask TauWidgetRefreshReceiver to reschedule.
 */
package com.velmeren.tau_mobile;

import androidx.core.content.ContextCompat;
import kotlin.ranges.RangesKt;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import kotlin.text.StringsKt;

public final class TauFlashcardWidgetProvider extends AppWidgetProvider {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onDisabled(Context context) {
        TauWidgetRefreshReceiver.Companion.scheduleRefresh(context);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Companion.updateFlashcardWidgets(context, appWidgetManager, appWidgetIds);
        TauWidgetRefreshReceiver.Companion.scheduleRefresh(context);
    }

    public static final class Companion {

        /**
         * One of four display states is chosen. A fresh snapshot may have nothing due but some
         * cards reviewed, may have cards due, or may have neither. Otherwise the snapshot is
         * missing or stale.
         */
        public static void updateFlashcardWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            WidgetSnapshotData data = TauWidgetStore.loadSnapshot(context);
            // Locale.US keeps the date digits independent of the device locale, so the string can
            // be compared with the snapshot's date.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            // A snapshot written on an earlier day is treated as stale
            boolean stale = data != null && data.date.length() > 0 && !data.date.equals(today);
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), 2131427440);
                String title;
                String subtitle;
                String label;
                String count;
                boolean allDone;
                float progress;
                if (data != null && !stale) {
                    title = data.topDeckName;
                    int reviewed = data.reviewedToday;
                    int due = data.dueCount;
                    // Everything reviewed for today: the count shows 0, and the ring is full and
                    // drawn in the done colour.
                    if (due == 0 && reviewed > 0) {
                        if (StringsKt.isBlank(title)) {
                            title = "\u5168\u90e8\u724c\u7ec4\u5df2\u6e05\u7a7a";
                        }
                        subtitle = "\u4eca\u65e5\u5df2\u590d\u4e60 " + reviewed + " \u5f20";
                        label = "\u4eca\u65e5\u5df2\u5b8c\u6210";
                        allDone = true;
                        count = "0";
                        progress = 1.0F;
                    } else if (due != 0) {
                        // Example: 6 due and 4 reviewed give a total of 10, so the ring fills 4 /
                        // 10 = 0.4. Raising the total to at least 1 avoids dividing by zero or a
                        // negative number.
                        int total = due + reviewed;
                        if (total < 1) {
                            total = 1;
                        }
                        count = String.valueOf(due);
                        if (StringsKt.isBlank(title)) {
                            title = "\u5168\u90e8\u724c\u7ec4";
                        }
                        subtitle = "\u4eca\u65e5\u5df2\u590d\u4e60 " + reviewed + " \u5f20";
                        progress = (float) reviewed / total;
                        label = "\u5f85\u590d\u4e60\u95ea\u5361";
                        allDone = false;
                    } else {
                        title = "\u8fd8\u6ca1\u6709\u5230\u671f\u95ea\u5361";
                        subtitle = "\u53bb\u724c\u7ec4\u65b0\u5efa\u6216\u5bfc\u5165";
                        count = "0";
                        label = "\u5f85\u590d\u4e60\u95ea\u5361";
                        allDone = false;
                        progress = 0.0F;
                    }
                } else {
                    // No snapshot, or one from an earlier day: placeholder texts, a dash as the
                    // count and an empty ring. Only the title depends on stale.
                    title = stale ? "\u5feb\u7167\u6765\u81ea\u6628\u5929" : "\u8f7b\u70b9\u540c\u6b65\u95ea\u5361";
                    label = "\u7b49\u5f85\u5237\u65b0";
                    count = "\u2014";
                    subtitle = "\u6253\u5f00 Tau \u66f4\u65b0\u4eca\u65e5\u6392\u671f";
                    progress = 0.0F;
                    allDone = false;
                }
                views.setTextViewText(2131231196, count);
                views.setTextViewText(2131231200, label);
                views.setTextViewText(2131231197, title);
                views.setTextViewText(2131231199, subtitle);

                // Progress ring drawn into a bitmap sized from 50dp, kept within 80..220 px
                int size = RangesKt.coerceIn((int) (50 * context.getResources().getDisplayMetrics().density), 80, 220);
                float sizeF = size;
                // The stroke is 10.5% of the bitmap side; for example, a 150 px bitmap gives a
                // 15.75 px stroke.
                float strokeWidth = 0.105F * sizeF;
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The inset is half the stroke plus 2 px, so the stroked arc stays inside the
                // bitmap. A 15.75 px stroke gives 9.875 px on each side.
                float inset = strokeWidth / 2.0F + 2.0F;
                float end = sizeF - inset;
                RectF bounds = new RectF(inset, inset, end, end);
                Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint.Style style = Paint.Style.STROKE;
                trackPaint.setStyle(style);
                trackPaint.setStrokeWidth(strokeWidth);
                trackPaint.setColor(ContextCompat.getColor(context, 2131034912));
                // The full circle is drawn first as the track, and the progress arc is drawn over
                // it.
                canvas.drawArc(bounds, 0.0F, 360.0F, false, trackPaint);
                // Clamps progress to the range 0 to 1: negative values give no arc, and values
                // above 1 give a full circle.
                float sweep = 1.0F;
                if (progress < 0.0F) {
                    sweep = 0.0F;
                } else if (!(progress > 1.0F)) {
                    sweep = progress;
                }
                // With zero sweep nothing is drawn over the track.
                if (sweep > 0.0F) {
                    Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    progressPaint.setStyle(style);
                    progressPaint.setStrokeWidth(strokeWidth);
                    progressPaint.setStrokeCap(Paint.Cap.ROUND);
                    progressPaint.setColor(ContextCompat.getColor(context, allDone ? 2131034905 : 2131034898));
                    // Starting at -90 degrees puts the arc's start at the top; a sweep of 0.4
                    // covers 144 degrees.
                    canvas.drawArc(bounds, -90.0F, sweep * 360.0F, false, progressPaint);
                }
                views.setImageViewBitmap(2131231198, bitmap);
                // Opens a specific deck only when a fresh snapshot has a deck id and cards due;
                // otherwise it uses the generic flashcard link. data.dueCount is read only after
                // deckId proved data non-null.
                views.setOnClickPendingIntent(2131231201,
                        TauWidgetStore.createOpenPendingIntent(2201, context,
                        (data != null ? data.topDeckId : null) != null && !stale && data.dueCount > 0
                        ? "tau://action/flashcard?deckId=" + data.topDeckId : "tau://action/flashcard"));
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }
}
