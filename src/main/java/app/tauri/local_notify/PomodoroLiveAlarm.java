/*
 * Holds one alarm entry from a pomodoro response as an immutable value. equals and hashCode cover
 * all nine fields, so two alarms match only when every field matches.
 */
package app.tauri.local_notify;

import kotlin.jvm.internal.Intrinsics;

public final class PomodoroLiveAlarm {
    public final String key;
    public final String owner;
    public final long ownerId;
    public final long at;
    public final String kind;
    public final int round;
    public final int rounds;
    public final int minutes;
    public final boolean waiting;

    /**
     * Stores arguments as given, without validation. PomodoroLiveResponse.Companion.fromJson fills
     * defaults for fields missing from the JSON.
     */
    public PomodoroLiveAlarm(String key, String owner, long ownerId, long at, String kind, int round, int rounds, int minutes, boolean waiting) {
        this.key = key;
        this.owner = owner;
        this.ownerId = ownerId;
        this.at = at;
        this.kind = kind;
        this.round = round;
        this.rounds = rounds;
        this.minutes = minutes;
        this.waiting = waiting;
    }

    /**
     * Mixes the fields in declaration order with the usual multiplier of 31, folding each long to
     * an int by XOR of its high and low halves. key, owner and kind are dereferenced directly, so
     * all three must be non-null.
     */
    @Override
    public final int hashCode() {
        int hashCode = (this.owner.hashCode() + (this.key.hashCode() * 31)) * 31;
        int i = (hashCode + Long.hashCode(this.ownerId)) * 31;
        return Boolean.hashCode(this.waiting) + ((Integer.hashCode(this.minutes) + ((Integer.hashCode(this.rounds) + ((Integer.hashCode(this.round) + ((this.kind.hashCode() + ((Long.hashCode(this.at) + i) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PomodoroLiveAlarm)) {
            return false;
        }
        PomodoroLiveAlarm that = (PomodoroLiveAlarm) obj;
        // The three strings go through Intrinsics.areEqual, while the numeric and boolean fields use ==,
        // matching the fields hashCode uses.
        if (!Intrinsics.areEqual(this.key, that.key) ||
            !Intrinsics.areEqual(this.owner, that.owner) ||
            this.ownerId != that.ownerId ||
            this.at != that.at ||
            !Intrinsics.areEqual(this.kind, that.kind) ||
            this.round != that.round ||
            this.rounds != that.rounds ||
            this.minutes != that.minutes ||
            this.waiting != that.waiting) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "PomodoroLiveAlarm(key=" + this.key + ", owner=" + this.owner + ", ownerId=" + this.ownerId
                + ", at=" + this.at + ", kind=" + this.kind + ", round=" + this.round + ", rounds=" + this.rounds
                + ", minutes=" + this.minutes + ", waiting=" + this.waiting + ")";
    }

    public static final class Companion {
    }
}
