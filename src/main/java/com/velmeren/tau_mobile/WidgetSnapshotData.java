package com.velmeren.tau_mobile;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;
import model.HashCodes;

public final class WidgetSnapshotData {
    public final String date;

    public final String summaryMeta;

    public final int dueCount;

    public final int reviewedToday;

    /**
     * Defaults to 20 rather than 0 when loadSnapshot finds no value.
     */
    public final int dailyGoal;

    /**
     * Null when the snapshot has no flashcards object or no non-null topDeckId; otherwise the
     * number read from it.
     */
    public final Long topDeckId;

    public final String topDeckName;

    public final int todayRemaining;

    public final int totalCompleted;

    public final int totalCount;

    /**
     * Holds WidgetAgendaRow items, at most three when built by loadSnapshot.
     */
    public final ArrayList agenda;

    public WidgetSnapshotData(String date, String summaryMeta, int dueCount, int reviewedToday, int dailyGoal, Long topDeckId, String topDeckName, int todayRemaining, int totalCompleted, int totalCount, ArrayList agenda) {
        this.date = date;
        this.summaryMeta = summaryMeta;
        this.dueCount = dueCount;
        this.reviewedToday = reviewedToday;
        this.dailyGoal = dailyGoal;
        this.topDeckId = topDeckId;
        this.topDeckName = topDeckName;
        this.todayRemaining = todayRemaining;
        this.totalCompleted = totalCompleted;
        this.totalCount = totalCount;
        this.agenda = agenda;
    }

    @Override
    public String toString() {
        return "WidgetSnapshotData(date=" + date + ", summaryMeta=" + summaryMeta + ", dueCount=" + dueCount + ", reviewedToday=" + reviewedToday + ", dailyGoal=" + dailyGoal + ", topDeckId=" + topDeckId + ", topDeckName=" + topDeckName + ", todayRemaining=" + todayRemaining + ", totalCompleted=" + totalCompleted + ", totalCount=" + totalCount + ", agenda=" + agenda + ")";
    }

    @Override
    public int hashCode() {
        // date, summaryMeta and agenda are dereferenced directly here and in equals, so both
        // methods assume these are non-null; topDeckId is the one field with an explicit null
        // branch.
        int result = HashCodes.step(summaryMeta, date.hashCode() * 31, 31);
        result = (Integer.hashCode(dueCount) + result) * 31;
        result = (Integer.hashCode(reviewedToday) + result) * 31;
        result = (Integer.hashCode(dailyGoal) + result) * 31;
        result = (result + (topDeckId == null ? 0 : topDeckId.hashCode())) * 31;
        result = HashCodes.step(topDeckName, result, 31);
        result = (Integer.hashCode(todayRemaining) + result) * 31;
        result = (Integer.hashCode(totalCompleted) + result) * 31;
        result = (Integer.hashCode(totalCount) + result) * 31;
        // The agenda hash is added last without a further multiply by 31.
        return agenda.hashCode() + result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof WidgetSnapshotData)) {
            return false;
        }

        WidgetSnapshotData that = (WidgetSnapshotData)other;
        if (!date.equals(that.date)) {
            return false;
        } else if (!summaryMeta.equals(that.summaryMeta)) {
            return false;
        } else if (dueCount != that.dueCount) {
            return false;
        } else if (reviewedToday != that.reviewedToday) {
            return false;
        } else if (dailyGoal != that.dailyGoal) {
            return false;
        } else if (Intrinsics.areEqual(topDeckId, that.topDeckId) == false) {
            return false;
        } else if (!topDeckName.equals(that.topDeckName)) {
            return false;
        } else if (todayRemaining != that.todayRemaining) {
            return false;
        } else if (totalCompleted != that.totalCompleted) {
            return false;
        } else if (totalCount != that.totalCount) {
            return false;
        }

        return agenda.equals(that.agenda);
    }
}
