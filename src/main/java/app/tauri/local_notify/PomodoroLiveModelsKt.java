package app.tauri.local_notify;

import java.util.Locale;

/** Text helpers of the live Pomodoro notification. */
public final class PomodoroLiveModelsKt {
    private PomodoroLiveModelsKt() {
    }

    /** A duration as a clock, rounded up to the second: 90,000 ms gives "01:30", 3,600,000 ms "1:00:00". */
    public static String formatClock(long ms) {
        long seconds = (Math.max(0L, ms) + 999L) / 1000L;
        long hours = seconds / 3600L;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60L % 60L, seconds % 60L)
                : String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }
}
