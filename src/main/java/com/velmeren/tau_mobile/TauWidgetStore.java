/*
 * Reads widget-snapshot.json from the app's files directory into a WidgetSnapshotData, and builds
 * PendingIntents that open MainActivity at a given URI. loadSnapshot returns null when the file is
 * absent or when anything in reading or parsing throws, so callers must handle a missing snapshot.
 * Inside a readable file, every missing field falls back to a default instead.
 */
package com.velmeren.tau_mobile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TauWidgetStore {
    public static WidgetSnapshotData loadSnapshot(Context context) {
        File snapshotFile = new File(context.getFilesDir(), "widget-snapshot.json");
        // A directory at this path also yields null.
        if (!snapshotFile.isFile()) {
            return null;
        }

        // Any failure here, including invalid JSON, lands in the catch and returns null rather
        // than a partial snapshot.
        try {
            String text = FilesKt.readText(snapshotFile, Charsets.UTF_8);
            JSONObject root = new JSONObject(text);
            JSONObject flashcards = root.optJSONObject("flashcards");
            JSONObject todos = root.optJSONObject("todos");
            JSONArray agenda = root.optJSONArray("agenda");
            ArrayList agendaItems = new ArrayList();

            if (agenda != null) {
                // Only the first three agenda entries are looked at; with five entries, indices 0
                // to 2 are read. An entry that is not an object is skipped but still uses up one
                // of the three slots, so the list can end up with fewer than three rows.
                int count = Math.min(agenda.length(), 3);
                for (int index = 0; index < count; index++) {
                    JSONObject item = agenda.optJSONObject(index);
                    if (item == null) {
                        continue;
                    }

                    String id = item.optString("id", "");
                    Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
                    // An entry without kind defaults to calendar, missing strings become empty,
                    // and done defaults to false.
                    String kind = item.optString("kind", "calendar");
                    Intrinsics.checkNotNullExpressionValue(kind, "optString(...)");
                    String time = item.optString("time", "");
                    Intrinsics.checkNotNullExpressionValue(time, "optString(...)");
                    String title = item.optString("title", "");
                    Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
                    agendaItems.add(new WidgetAgendaRow(id, kind, time, title, item.optBoolean("done", false)));
                }
            }

            // topDeckId stays null unless the key is present with a non-null value.
            Long topDeckId =
                flashcards == null
                    || !flashcards.has("topDeckId")
                    || flashcards.isNull("topDeckId")
                    ? null
                    : Long.valueOf(flashcards.optLong("topDeckId"));

            String date = root.optString("date", "");
            Intrinsics.checkNotNullExpressionValue(date, "optString(...)");
            String summaryMeta = root.optString("summaryMeta", "");
            Intrinsics.checkNotNullExpressionValue(summaryMeta, "optString(...)");

            // Without a flashcards object, or when dailyGoal is missing from it, the goal defaults
            // to 20 while every count defaults to 0.
            return new WidgetSnapshotData(
                date,
                summaryMeta,
                flashcards == null ? 0 : flashcards.optInt("dueCount", 0),
                flashcards == null ? 0 : flashcards.optInt("reviewedToday", 0),
                flashcards == null ? 20 : flashcards.optInt("dailyGoal", 20),
                topDeckId,
                flashcards == null
                    ? ""
                    : flashcards.optString(
                        "topDeckName",
                        ""
                    ),
                todos == null ? 0 : todos.optInt("todayRemaining", 0),
                todos == null ? 0 : todos.optInt("totalCompleted", 0),
                todos == null ? 0 : todos.optInt("totalCount", 0),
                agendaItems
            );
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * requestCode is passed through unchanged; TileActionRunnable passes a tile's actionId here
     * and the tile service as the context.
     */
    public static PendingIntent createOpenPendingIntent(int requestCode, Context context, String uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri), context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent =
            PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        Intrinsics.checkNotNullExpressionValue(pendingIntent, "getActivity(...)");
        return pendingIntent;
    }
}
