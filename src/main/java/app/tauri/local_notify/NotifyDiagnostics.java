/*
 * Records notification diagnostics in two places: each event is written to logcat at once and also
 * appended as a JSON object to a JSON array kept in a private SharedPreferences file, which
 * drainEvents later returns and clears. appendEvent and drainEvents share that stored array and
 * the dropped counter. Both lock the same instance, so an append's read-modify-write cannot
 * interleave with a drain. runtimeStateSummary is separate and builds a one-line text snapshot of
 * power and process state for callers to put in a message.
 */
package app.tauri.local_notify;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotifyDiagnostics {
    private static final String TAG = "TauNotify";
    private static final String PREFS = "tau_notify_diagnostics";
    private static final String EVENTS = "events";
    private static final String DROPPED = "dropped";
    // Only the newest events are kept; older ones are counted under DROPPED.
    private static final int MAX_EVENTS = 256;

    /**
     * logInfo always goes through this shared instance, so its monitor is the one that serializes
     * access to the stored events.
     */
    public static final NotifyDiagnostics INSTANCE = new NotifyDiagnostics();

    public static void logInfo(Context context, String message) {
        INSTANCE.appendEvent(context, message, "info");
    }

    /**
     * Queries PowerManager, ActivityManager and, from API 28, UsageStatsManager. It joins the
     * answers into space-separated key=value pairs, ending with this process's importance as
     * reported by getMyMemoryState.
     */
    public static String runtimeStateSummary(Context context) {
        try {
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            ActivityManager.RunningAppProcessInfo memoryInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(memoryInfo);

            Boolean backgroundRestricted = null;
            Integer standbyBucket = null;
            // Below API 28 both values stay null and appear as the text "null" in the summary.
            if (Build.VERSION.SDK_INT >= 28) {
                ActivityManager activityManager = context.getSystemService(ActivityManager.class);
                backgroundRestricted = Boolean.valueOf(activityManager.isBackgroundRestricted());
                UsageStatsManager usageStatsManager = context.getSystemService(UsageStatsManager.class);
                standbyBucket = Integer.valueOf(usageStatsManager.getAppStandbyBucket());
            }

            boolean interactive = powerManager.isInteractive();
            boolean deviceIdle = powerManager.isDeviceIdleMode();
            boolean powerSave = powerManager.isPowerSaveMode();
            boolean ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());

            return "interactive=" + interactive
                    + " idle=" + deviceIdle
                    + " power_save=" + powerSave
                    + " battery_exempt=" + ignoringBatteryOptimizations
                    + " background_restricted=" + backgroundRestricted
                    + " standby_bucket=" + standbyBucket
                    + " importance=" + memoryInfo.importance;
        } catch (Exception e) {
            // Any failure from a system service collapses to the exception's simple class name, so
            // callers always receive a string.
            return "runtime_state_error=" + e.getClass().getSimpleName();
        }
    }

    public final void appendEvent(Context context, String message, String level) {
        long occurredAt = System.currentTimeMillis();
        // Wall-clock time goes into the stored "at" field. Elapsed realtime, uptime, pid and tid
        // are appended to the message text itself.
        String line = message + " elapsed_ms=" + SystemClock.elapsedRealtime()
                + " uptime_ms=" + SystemClock.uptimeMillis()
                + " pid=" + Process.myPid()
                + " tid=" + Process.myTid();
        // "warn" maps to Log.WARN (5) and every other level to Log.INFO (4). This happens before
        // the lock, so the event reaches logcat even if storing it fails.
        Log.println(level.equals("warn") ? 5 : 4, TAG, "occurred_at=" + occurredAt + " " + line);
        synchronized (this) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String existing = prefs.getString(EVENTS, "[]");
                // A null stored value is treated the same as an empty array.
                JSONArray events = new JSONArray(existing != null ? existing : "[]");
                events.put(new JSONObject()
                        .put("at", occurredAt)
                        .put("level", level)
                        .put("message", line));
                JSONArray retained = new JSONArray();
                // Keeps only the newest MAX_EVENTS entries. For example, with 256 stored events
                // plus the new one, the length is 257, dropped is 1, and indices 1 to 256 are
                // copied.
                int dropped = Math.max(0, events.length() - MAX_EVENTS);
                for (int index = dropped; index < events.length(); index++) {
                    retained.put(events.getJSONObject(index));
                }
                boolean saved = prefs.edit()
                        .putString(EVENTS, retained.toString())
                        .putInt(DROPPED, prefs.getInt(DROPPED, 0) + dropped)
                        .commit();
                // commit writes synchronously. A false result is only logged, and the event stays
                // visible in logcat alone.
                if (!saved) {
                    Log.w(TAG, "诊断记录保存失败");
                }
            } catch (Exception e) {
                Log.w(TAG, "诊断记录写入失败", e);
            }
        }
    }

    /**
     * Returns all stored events oldest first, then removes them and the dropped counter, so each
     * event is handed out at most once after a successful commit.
     */
    public final synchronized JSONArray drainEvents(Context context) {
        JSONArray retained;
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String existing = prefs.getString(EVENTS, "[]");
            retained = new JSONArray(existing != null ? existing : "[]");
            int dropped = prefs.getInt(DROPPED, 0);
            // The truncation marker is appended after the real events and is stamped with the
            // drain time, not the time of the loss.
            if (dropped > 0) {
                retained.put(new JSONObject()
                        .put("at", System.currentTimeMillis())
                        .put("level", "warn")
                        .put("message", "diagnostics-truncated dropped=" + dropped));
            }
            boolean saved = prefs.edit().remove(EVENTS).remove(DROPPED).commit();
            // If removal does not commit, the same events and count are returned again on the next
            // drain.
            if (!saved) {
                Log.w(TAG, "诊断记录清理失败");
            }
        } catch (Exception e) {
            // On a read or parse failure the caller gets an empty array, and nothing stored is
            // removed.
            Log.w(TAG, "诊断记录读取失败", e);
            retained = new JSONArray();
        }
        return retained;
    }
}
