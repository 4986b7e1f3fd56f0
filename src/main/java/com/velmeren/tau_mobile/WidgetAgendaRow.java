/*
 * Immutable value type for one agenda line of the widget snapshot, built by
 * TauWidgetStore.loadSnapshot from up to three JSON entries. Two rows are equal when all five
 * fields match, and hashCode folds in the same five fields, so equal rows hash alike.
 */
package com.velmeren.tau_mobile;

import kotlin.jvm.internal.Intrinsics;
import model.HashCodes;

public final class WidgetAgendaRow {
    public final String id;
    public final String kind;
    public final String time;
    public final String title;
    public final boolean done;

    public WidgetAgendaRow(String id, String kind, String time, String title, boolean done) {
        this.id = id;
        this.kind = kind;
        this.time = time;
        this.title = title;
        this.done = done;
    }

    @Override
    public String toString() {
        return "WidgetAgendaRow(id=" + id + ", kind=" + kind + ", time=" + time + ", title=" + title + ", done=" + done + ")";
    }

    @Override
    public int hashCode() {
        // id is folded in first and done last, using multiplier 31; id.hashCode() requires a
        // non-null id.
        return Boolean.hashCode(done) + HashCodes.step(title, HashCodes.step(time, HashCodes.step(kind, id.hashCode() * 31, 31), 31), 31);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof WidgetAgendaRow)) {
            return false;
        }

        WidgetAgendaRow that = (WidgetAgendaRow)other;
        if (!Intrinsics.areEqual(id, that.id)) {
            return false;
        } else if (!Intrinsics.areEqual(kind, that.kind)) {
            return false;
        } else if (!Intrinsics.areEqual(time, that.time)) {
            return false;
        } else if (!Intrinsics.areEqual(title, that.title)) {
            return false;
        }

        return done == that.done;
    }
}
