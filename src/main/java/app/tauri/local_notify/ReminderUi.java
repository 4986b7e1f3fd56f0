/*
 * Immutable value holding one reminder's display settings: locale, snooze length and the labels
 * for the kind subtext, the action buttons and the snoozed body. Two instances are equal when
 * every field matches, and hashCode is consistent with that.
 */
package app.tauri.local_notify;

import kotlin.jvm.internal.Intrinsics;

public final class ReminderUi {
    public final String locale;
    public final int snoozeMinutes;
    public final String kindLabel;
    public final String completeLabel;
    public final String ackLabel;
    public final String snoozeLabel;
    public final String snoozedBody;

    public ReminderUi(String locale, int snoozeMinutes, String kindLabel, String completeLabel, String ackLabel, String snoozeLabel, String snoozedBody) {
        this.locale = locale;
        this.snoozeMinutes = snoozeMinutes;
        this.kindLabel = kindLabel;
        this.completeLabel = completeLabel;
        this.ackLabel = ackLabel;
        this.snoozeLabel = snoozeLabel;
        this.snoozedBody = snoozedBody;
    }

    /**
     * Folds the fields together in declaration order: each step multiplies by 31 and adds the next
     * field's hash. Int overflow wraps silently. Equal instances hash alike because the same seven
     * fields feed both methods.
     */
    @Override  // java.lang.Object
    public final int hashCode() {
        int v = this.locale.hashCode();
        int r1 = ((v * 31) + Integer.hashCode(this.snoozeMinutes));
        int r0 = this.kindLabel.hashCode() + (r1 * 31);
        r0 = this.completeLabel.hashCode() + (r0 * 31);
        r0 = this.ackLabel.hashCode() + (r0 * 31);
        r0 = this.snoozeLabel.hashCode() + (r0 * 31);
        return (r0 * 31) + this.snoozedBody.hashCode();
    }

    /**
     * Checks identity first, then the class, then each field in declaration order. Strings are
     * compared through Intrinsics.areEqual and snoozeMinutes with ==. The first mismatch returns false.
     */
    @Override  // java.lang.Object
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(!(other instanceof ReminderUi)) {
            return false;
        }

        if(!Intrinsics.areEqual(this.locale, ((ReminderUi)(other)).locale)) {
            return false;
        }

        if(this.snoozeMinutes != ((ReminderUi)(other)).snoozeMinutes) {
            return false;
        }

        if(!Intrinsics.areEqual(this.kindLabel, ((ReminderUi)(other)).kindLabel)) {
            return false;
        }

        if(!Intrinsics.areEqual(this.completeLabel, ((ReminderUi)(other)).completeLabel)) {
            return false;
        }

        if(!Intrinsics.areEqual(this.ackLabel, ((ReminderUi)(other)).ackLabel)) {
            return false;
        }

        if(!Intrinsics.areEqual(this.snoozeLabel, ((ReminderUi)(other)).snoozeLabel)) {
            return false;
        }

        if(!Intrinsics.areEqual(this.snoozedBody, ((ReminderUi)(other)).snoozedBody)) {
            return false;
        }

        return true;
    }

    /**
     * Lists all seven fields in declaration order, null values included.
     */
    @Override  // java.lang.Object
    public final String toString() {
        return "ReminderUi(locale=" + this.locale + ", snoozeMinutes=" + this.snoozeMinutes + ", kindLabel=" + this.kindLabel + ", completeLabel=" + this.completeLabel + ", ackLabel=" + this.ackLabel + ", snoozeLabel=" + this.snoozeLabel + ", snoozedBody=" + this.snoozedBody + ")";
    }

    public static final class Companion {}
}
