/*
 * Holds one immutable timer-session snapshot parsed from JSON and answers time and phase questions
 * from it. Companion.fromJson fills every field, supplying defaults for missing keys and null for
 * missing optional numbers. remainingMs derives a display time from status, mode and targetAt
 * against a clock the caller passes in, and isBreak reads the current phase or, while waiting, the
 * next one. equals, hashCode and toString cover all thirteen fields, so two snapshots match only
 * when every field does.
 */
package app.tauri.local_notify;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class PomodoroLiveSnapshot {
    public final long sessionId;
    public final String owner, presetName, status, mode, phase, waitingNext;
    public final Integer round, rounds;
    public final long elapsedMs;
    /**
     * These two are null when the JSON key is absent or null, and remainingMs relies on that to
     * choose between a live value and a stored one.
     */
    public final Long remainMs, targetAt;
    public final long syncedAt;

    public PomodoroLiveSnapshot(long sessionId, String owner, String presetName, String status, String mode, String phase, String waitingNext, Integer round, Integer rounds, long elapsedMs, Long remainMs, Long targetAt, long syncedAt) {
        this.sessionId = sessionId;
        this.owner = owner;
        this.presetName = presetName;
        this.status = status;
        this.mode = mode;
        this.phase = phase;
        this.waitingNext = waitingNext;
        this.round = round;
        this.rounds = rounds;
        this.elapsedMs = elapsedMs;
        this.remainMs = remainMs;
        this.targetAt = targetAt;
        this.syncedAt = syncedAt;
    }

    /**
     * While status is "running" and targetAt is set, the result is computed live. Countdown mode
     * gives targetAt minus nowMs, and any other mode gives nowMs minus targetAt; both are clamped
     * at zero. Example: with targetAt 60000 and nowMs 45000, countdown gives 15000, while the
     * other mode gives max(0, -15000) = 0. Otherwise the stored remainMs is returned, and if that
     * is null, elapsedMs is returned, even in countdown mode.
     */
    public final long remainingMs(long nowMs) {
        if (Intrinsics.areEqual(this.status, "running") && this.targetAt != null) return Math.max(0, this.isCountdown() ? (this.targetAt - nowMs) : (nowMs - this.targetAt));
        if (this.remainMs != null) return this.remainMs;
        return this.elapsedMs;
    }

    public final boolean isCountdown() {
        return Intrinsics.areEqual(this.mode, "countdown");
    }

    /**
     * While waiting, the answer comes from waitingNext: null gives false and any value other than
     * "focus" gives true. Otherwise any phase other than "focus" counts as a break. phase is
     * dereferenced directly, so it must be non-null.
     */
    public final boolean isBreak() {
        if (Intrinsics.areEqual(this.status, "waiting")) {
            if (this.waitingNext == null) return false;
            return !this.waitingNext.equals("focus");
        }
        return !this.phase.equals("focus");
    }

    /**
     * Folds every field in declaration order with multiplier 31, and nullable fields add 0. owner,
     * presetName, status, mode and phase are dereferenced directly and must be non-null. Keep this
     * in step with equals.
     */
    @Override public final int hashCode() {
        int h = Long.hashCode(this.sessionId) * 31 + this.owner.hashCode();
        h = h * 31 + this.presetName.hashCode();
        h = h * 31 + this.status.hashCode();
        h = h * 31 + this.mode.hashCode();
        h = h * 31 + this.phase.hashCode();
        h = h * 31 + (this.waitingNext == null ? 0 : this.waitingNext.hashCode());
        h = h * 31 + (this.round == null ? 0 : this.round.hashCode());
        h = h * 31 + (this.rounds == null ? 0 : this.rounds.hashCode());
        h = h * 31 + Long.hashCode(this.elapsedMs);
        h = h * 31 + (this.remainMs == null ? 0 : this.remainMs.hashCode());
        h = h * 31 + (this.targetAt == null ? 0 : this.targetAt.hashCode());
        return h * 31 + Long.hashCode(this.syncedAt);
    }
    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PomodoroLiveSnapshot)) return false;
        PomodoroLiveSnapshot that = (PomodoroLiveSnapshot) other;
        if (this.sessionId != that.sessionId) return false;
        if (!(Intrinsics.areEqual(this.owner, that.owner))) return false;
        if (!(Intrinsics.areEqual(this.presetName, that.presetName))) return false;
        if (!(Intrinsics.areEqual(this.status, that.status))) return false;
        if (!(Intrinsics.areEqual(this.mode, that.mode))) return false;
        if (!(Intrinsics.areEqual(this.phase, that.phase))) return false;
        if (!(Intrinsics.areEqual(this.waitingNext, that.waitingNext))) return false;
        if (!(Intrinsics.areEqual(this.round, that.round))) return false;
        if (!(Intrinsics.areEqual(this.rounds, that.rounds))) return false;
        if (this.elapsedMs != that.elapsedMs) return false;
        if (!(Intrinsics.areEqual(this.remainMs, that.remainMs))) return false;
        if (!(Intrinsics.areEqual(this.targetAt, that.targetAt))) return false;
        return this.syncedAt == that.syncedAt;
    }
    @Override public final String toString() {
        return "PomodoroLiveSnapshot(sessionId=" + this.sessionId + ", owner=" + this.owner + ", presetName=" + this.presetName + ", status=" + this.status + ", mode=" + this.mode + ", phase=" + this.phase + ", waitingNext=" + this.waitingNext + ", round=" + this.round + ", rounds=" + this.rounds + ", elapsedMs=" + this.elapsedMs + ", remainMs=" + this.remainMs + ", targetAt=" + this.targetAt + ", syncedAt=" + this.syncedAt + ")";
    }

    public static final class Companion {

        /**
         * Defaults for missing keys are sessionId 0, owner "pomodoro:0", status "running", mode
         * "countdown", phase "focus" and elapsedMs 0.
         */
        public static PomodoroLiveSnapshot fromJson(JSONObject json) {
            long sessionId = json.optLong("sessionId", 0);
            String owner = json.optString("owner", "pomodoro:0");
            String presetName = json.optString("presetName", "");
            String status = json.optString("status", "running");
            String mode = json.optString("mode", "countdown");
            String phase = json.optString("phase", "focus");
            String waitingNextRaw = json.optString("waitingNext", "");
            // waitingNext becomes null whenever StringsKt.isBlank holds for the raw text, which turns isBreak's
            // waiting branch to false.
            String waitingNext = StringsKt.isBlank(waitingNextRaw) ? null : waitingNextRaw;
            // The has/isNull check yields null instead of optInt's zero, so a missing round stays
            // distinct from round 0. The same holds for rounds, remainMs and targetAt.
            Integer round = json.has("round") && !json.isNull("round") ? json.optInt("round") : null;
            Integer rounds = json.has("rounds") && !json.isNull("rounds") ? json.optInt("rounds") : null;
            long elapsedMs = json.optLong("elapsedMs", 0);
            Long remainMs = json.has("remainMs") && !json.isNull("remainMs") ? json.optLong("remainMs") : null;
            Long targetAt = json.has("targetAt") && !json.isNull("targetAt") ? json.optLong("targetAt") : null;
            // A missing syncedAt takes the wall-clock time at parse, so two parses of the same
            // JSON without it can compare unequal.
            long syncedAt = json.optLong("syncedAt", System.currentTimeMillis());
            return new PomodoroLiveSnapshot(sessionId, owner, presetName, status, mode, phase, waitingNext, round, rounds, elapsedMs, remainMs, targetAt, syncedAt);
        }
    }
}
