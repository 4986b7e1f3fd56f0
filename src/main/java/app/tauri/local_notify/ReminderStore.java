/*
 * Keeps reminder state in the "tau_local_notify" SharedPreferences: the entry list, the per-kind
 * channel settings, the pomodoro live-UI labels and a short history of shown entries. It also
 * schedules and cancels AlarmManager alarms for entries and posts their notifications. The flow is
 * that replacePomodoroAlarms loads the entries, drops every pomodoro-kind entry and cancels its
 * alarm, saves the new set and then arms each new entry. Request codes are hashCodes of the key
 * (or key plus action), so arming and cancelling must use the same key. The synchronized instance
 * methods lock on INSTANCE; the static helpers take no lock.
 */
package app.tauri.local_notify;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import channelcompat.ChannelHelper;
import model.ChannelSpec;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReminderStore {

    /**
     * Shared instance whose monitor guards the load-modify-save sequences in the synchronized
     * methods below, so two threads using INSTANCE cannot interleave writes to the stored lists.
     */
    public static final ReminderStore INSTANCE = new ReminderStore();
    /**
     * Action put on the foreground-service PendingIntent; arming and cancelling both build it
     * through createServiceIntent, so the intents match.
     */
    private static final String FOCUS_ALARM_ACTION = "app.tauri.local_notify.POMO_ALARM";

    public static android.app.PendingIntent createReminderIntent(Context context, ReminderEntry entry, String action) {
        Intent intent = new Intent(context, ReminderActionReceiver.class)
            .putExtra("tau_reminder_key", entry.key)
            .putExtra("tau_reminder_action", action);
        return PendingIntent.getBroadcast(
            context,
            (entry.key + action).hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    public static void saveChannels(Context context, JSONObject raw) throws JSONException {
        ReminderChannels channels = ReminderChannels.Companion.fromJson(raw);
        if (channels == null) return;
        context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE)
            .edit()
            .putString("ui_channels", new JSONObject()
                .put("todo", channels.todo.toJson())
                .put("event", channels.event.toJson())
                .put("pomodoro", channels.pomodoro.toJson())
                .toString())
            .apply();
        ensureChannels(context);
    }

    /**
     * Notification channels exist only on API 26 and up, so older versions return here.
     */
    public static void ensureChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        String serialized = context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).getString("ui_channels", null);
        ReminderChannels channels = null;
        try {
            // When nothing is stored, or parsing fails, channels stays null and each channel below
            // gets its fallback name and description.
            channels = ReminderChannels.Companion.fromJson(serialized == null ? null : new JSONObject(serialized));
        } catch (Exception ignored) {}
        applyChannel(manager, "tau_todo_reminders", channels == null ? null : channels.todo, "待办提醒", "截止任务到点前提醒");
        applyChannel(manager, "tau_event_reminders", channels == null ? null : channels.event, "日程提醒", "日程开始前提醒");
        applyChannel(manager, "tau_pomodoro", channels == null ? null : channels.pomodoro, "番茄专注", "倒计时专注结束");
    }

    /**
     * Reuses the channel if it already exists and creates it only when missing. Name and
     * description are reapplied on every call, so renamed settings reach existing channels through
     * createNotificationChannel.
     */
    public static final void applyChannel(NotificationManager manager, String id, ReminderChannel config, String fallbackName, String fallbackDescription) {
        android.app.NotificationChannel channel = manager.getNotificationChannel(id);
        if (channel == null) {
            ChannelHelper.prepareChannelApi();
            channel = ChannelHelper.newChannel(id, config == null ? fallbackName : config.name);
        }
        channel.setName(config == null ? fallbackName : config.name);
        channel.setDescription(config == null ? fallbackDescription : config.description);
        manager.createNotificationChannel(channel);
    }

    /**
     * Reads the "entries" JSON array into a map keyed by entry key, in stored order. A repeated
     * key overwrites the value but keeps its first position. A missing array gives an empty map. A
     * parse error stops the loop and returns the entries read so far.
     */
    public synchronized LinkedHashMap<String, ReminderEntry> loadEntries(Context context) {
        String raw = context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).getString("entries", "[]");
        LinkedHashMap<String, ReminderEntry> entries = new LinkedHashMap<>();
        try {
            JSONArray array = new JSONArray(raw == null ? "[]" : raw);
            for (int index = 0; index < array.length(); index++) {
                ReminderEntry entry = ReminderEntry.Companion.fromJson(array.getJSONObject(index));
                entries.put(entry.key, entry);
            }
        } catch (Exception ignored) {}
        return entries;
    }

    /**
     * Serializes the map values in iteration order; apply() updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    public synchronized void saveEntries(Context context, LinkedHashMap<String, ReminderEntry> entries) {
        JSONArray items = new JSONArray();
        for (ReminderEntry entry : entries.values()) items.put(entry.toJson());
        context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).edit().putString("entries", items.toString()).apply();
    }

    /**
     * Old pomodoro keys are collected into a list first so the map is not modified while it is
     * being streamed. Old alarms are cancelled before the new ones are armed, so a new entry that
     * reuses an old key ends up armed.
     */
    public synchronized void replacePomodoroAlarms(Context context, List<PomodoroLiveAlarm> alarms, PomodoroLiveUi ui) {
        LinkedHashMap<String, ReminderEntry> entries = loadEntries(context);
        List<String> oldKeys = entries.values().stream()
            .filter(entry -> "pomodoro".equals(entry.kind))
            .map(entry -> entry.key)
            .collect(Collectors.toList());
        for (String key : oldKeys) {
            entries.remove(key);
            cancelAlarm(context, key);
        }
        List<ReminderEntry> next = new ArrayList<>(alarms.size());
        for (PomodoroLiveAlarm alarm : alarms) next.add(ui.toReminderEntry(alarm));
        for (ReminderEntry entry : next) entries.put(entry.key, entry);
        saveEntries(context, entries);
        // Arming happens after the save. If armAlarm throws, the entries stay saved, and entries
        // later in the list are not armed.
        for (ReminderEntry entry : next) armAlarm(context, entry);
    }

    /**
     * Drops any earlier record with the same key, appends this entry last, then keeps the newest
     * 20. For example, 20 stored records plus a new key make 21; the copy starts at index 1, so
     * the oldest record is dropped.
     */
    public synchronized void markShown(Context context, ReminderEntry entry) {
        try {
            String raw = context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).getString("shown", "[]");
            JSONArray shown = new JSONArray(raw == null ? "[]" : raw);
            JSONArray next = new JSONArray();
            for (int index = 0; index < shown.length(); index++) {
                JSONObject item = shown.getJSONObject(index);
                if (!entry.key.equals(item.optString("key"))) next.put(item);
            }
            next.put(entry.toJson());
            // 只保留最近 20 条
            JSONArray trimmed = new JSONArray();
            for (int index = Math.max(0, next.length() - 20); index < next.length(); index++) {
                trimmed.put(next.getJSONObject(index));
            }
            context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).edit().putString("shown", trimmed.toString()).apply();
        } catch (Throwable error) {
            // Any failure, including JSONException, is rethrown unchanged through sneakyThrow, so
            // the method needs no throws clause.
            throw ReminderStore.<RuntimeException>sneakyThrow(error);
        }
    }

    /**
     * The mode depends on exact-alarm permission and kind. A pomodoro entry with permission uses
     * setAlarmClock; other kinds with permission use setExactAndAllowWhileIdle. Without
     * permission, setAndAllowWhileIdle is used, which the system may deliver late.
     */
    public static void armAlarm(Context context, ReminderEntry entry) {
        String kind = entry.kind;
        String key = entry.key;
        long at = entry.at;
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        boolean exact = canScheduleExactAlarms(context);
        // 按精确闹钟权限分流:pomodoro 用 alarm-clock,其余用精确或非精确的 allow-idle。
        String mode = exact && "pomodoro".equals(kind)
            ? "alarm-clock"
            : (exact ? "exact-allow-idle" : "allow-idle");
        // Also the start point for registration_ms in the final log line.
        long armStartedAt = SystemClock.elapsedRealtime();
        Intent eventIntent = new Intent(context, ReminderAlarmReceiver.class)
            .putExtra("tau_reminder_key", key)
            .putExtra("tau_reminder_at", at)
            // 登记时的 elapsedRealtime 基线,含睡眠时间。
            .putExtra("tau_reminder_armed_elapsed", armStartedAt)
            // uptime 基线:不含深度睡眠,与 elapsed 基线配合可算出睡眠时长。
            .putExtra("tau_reminder_armed_uptime", SystemClock.uptimeMillis());
        // The request code is key.hashCode(), which cancelAlarm uses to find this alarm again;
        // FLAG_UPDATE_CURRENT puts the new at time and baselines into an existing intent.
        PendingIntent eventAlarm = PendingIntent.getBroadcast(context, key.hashCode(), eventIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A direct service intent is made only for exact pomodoro alarms. createServiceIntent
        // returns null below API 26, and setAlarmClock then falls back to eventAlarm.
        PendingIntent foregroundAlarm = exact && "pomodoro".equals(kind)
            ? createServiceIntent(context, key, eventIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
            : null;
        if ("pomodoro".equals(kind)) {
            NotifyDiagnostics.INSTANCE.appendEvent(context,
                "alarm-arm key=" + key + " at=" + at
                    + " in_ms=" + (at - System.currentTimeMillis())
                    + " exact=" + exact + " mode=" + mode
                    + " direct_service=" + (foregroundAlarm != null)
                    + " " + NotifyDiagnostics.runtimeStateSummary(context),
                "info");
        }
        try {
            if (exact && "pomodoro".equals(kind)) {
                // The AlarmClockInfo show intent opens the app with action "tap". It can be null
                // when the package has no launch intent.
                alarmManager.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(at, createOpenAppIntent(context, key, entry.owner, "tap"
                    )),
                    foregroundAlarm == null ? eventAlarm : foregroundAlarm
                );
            } else if (exact) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, eventAlarm);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, eventAlarm);
            }
        } catch (Exception error) {
            NotifyDiagnostics.INSTANCE.appendEvent(context,
                "alarm-arm-failed key=" + key + " at=" + at + " mode=" + mode
                    + " error=" + error.getClass().getSimpleName(),
                "warn");
            // Rethrown after logging, so a failed registration skips the backup alarm and the
            // armed log.
            throw error;
        }
        // 直连前台服务时,另以 5s 后的精确广播兜底。
        if (foregroundAlarm != null) {
            try {
                // The backup uses the broadcast PendingIntent, a separate object from the service
                // one, so both alarms stay set. For at = 1_000_000 the backup fires at 1_005_000.
                // A failure here is only logged.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    at + 5_000,
                    eventAlarm
                );
            } catch (Exception error) {
                NotifyDiagnostics.INSTANCE.appendEvent(context,
                    "alarm-backup-failed error=" + error.getClass().getSimpleName(),
                    "warn");
            }
        }
        if ("pomodoro".equals(kind)) {
            String armed = "alarm-armed key=" + key + " at=" + at + " mode=" + mode
                + " registration_ms=" + (SystemClock.elapsedRealtime() - armStartedAt)
                + " next_alarm_at=";
            // Asks the system for its next scheduled alarm clock, which may belong to any app;
            // null is logged when there is none.
            AlarmManager.AlarmClockInfo next = alarmManager.getNextAlarmClock();
            NotifyDiagnostics.INSTANCE.appendEvent(context,
                armed + (next == null ? null : next.getTriggerTime()),
                "info");
        }
    }

    /**
     * Rebuilds the same component and request code that armAlarm used. Extras are not compared
     * when PendingIntents are matched, so the key alone is enough. FLAG_NO_CREATE returns null
     * instead of creating an intent when none exists. The pomodoro check uses the "pomodoro:" key
     * prefix, not the entry kind.
     */
    public static void cancelAlarm(Context context, String key) {
        if (key.startsWith("pomodoro:")) {
            NotifyDiagnostics.INSTANCE.appendEvent(context, "alarm-cancel key=" + key, "info");
        }
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        Intent eventIntent = new Intent(context, ReminderAlarmReceiver.class).putExtra("tau_reminder_key", key);
        PendingIntent eventAlarm = PendingIntent.getBroadcast(context, key.hashCode(), eventIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (eventAlarm != null) {
            alarmManager.cancel(eventAlarm);
        }
        if (key.startsWith("pomodoro:")) {
            PendingIntent foregroundAlarm = createServiceIntent(context, key, eventIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (foregroundAlarm != null) {
                alarmManager.cancel(foregroundAlarm);
            }
        }
    }

    /**
     * Below API 31 exact alarms need no grant, so this returns true there.
     */
    public static boolean canScheduleExactAlarms(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
    }

    /**
     * Returns null when the package has no launcher activity, and callers check for that.
     * SINGLE_TOP with CLEAR_TOP brings an existing activity forward. Hashing key plus action keeps
     * the "tap" and "done" intents for one key apart.
     */
    public static PendingIntent createOpenAppIntent(Context context, String key, String owner, String action) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) return null;
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("tau_reminder_key", key)
            .putExtra("tau_reminder_action", action)
            .putExtra("tau_reminder_owner", owner);
        return PendingIntent.getActivity(context, (key + action).hashCode(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Falls back to a default PomodoroLiveUi when nothing is stored or the stored JSON cannot be
     * parsed.
     */
    public static PomodoroLiveUi loadPomodoroUi(Context context) {
        String serialized = context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).getString("pomodoro_live_ui", null);
        if (serialized == null) return new PomodoroLiveUi();
        try {
            return PomodoroLiveUi.Companion.fromJson(new JSONObject(serialized));
        } catch (Exception ignored) {
            return new PomodoroLiveUi();
        }
    }

    /**
     * A null raw is ignored. Only the listed fields are stored, so any other keys in raw are
     * dropped. The live channel is then created or renamed with the stored name and description.
     */
    public static void savePomodoroUi(Context context, JSONObject raw) throws JSONException {
        if (raw == null) return;
        PomodoroLiveUi ui = PomodoroLiveUi.Companion.fromJson(raw);
        String name = ui.channelName;
        String description = ui.channelDescription;
        context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).edit()
            .putString("pomodoro_live_ui", new JSONObject()
                .put("locale", ui.locale)
                .put("channelName", name)
                .put("channelDescription", description)
                .put("focusLabel", ui.focusLabel)
                .put("breakLabel", ui.breakLabel)
                .put("longBreakLabel", ui.longBreakLabel)
                .put("pausedLabel", ui.pausedLabel)
                .put("waitingBreakLabel", ui.waitingBreakLabel)
                .put("waitingLongBreakLabel", ui.waitingLongBreakLabel)
                .put("waitingFocusTemplate", ui.waitingFocusTemplate)
                .put("pauseAction", ui.pauseAction)
                .put("resumeAction", ui.resumeAction)
                .put("skipBreakAction", ui.skipBreakAction)
                .put("advanceAction", ui.advanceAction)
                .put("stopAction", ui.stopAction)
                .put("kindLabel", ui.kindLabel)
                .put("singleDoneTitle", ui.singleDoneTitle)
                .put("singleDoneBodyTemplate", ui.singleDoneBodyTemplate)
                .put("breakNextTemplate", ui.breakNextTemplate)
                .put("longBreakNextTemplate", ui.longBreakNextTemplate)
                .put("focusNextTemplate", ui.focusNextTemplate)
                .put("cycleDoneTemplate", ui.cycleDoneTemplate)
                .put("tapToContinue", ui.tapToContinue)
                .toString())
            .apply();
        createChannel(context, name, description);
    }

    /**
     * Sound, vibration, badge and lockscreen are set only when the helper finds no live channel.
     * Name and description are updated on every call.
     */
    public static void createChannel(Context context, String name, String description) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        android.app.NotificationChannel channel = ChannelHelper.findLiveChannel(manager);
        if (channel == null) {
            ChannelHelper.prepareChannelApi();
            channel = ChannelHelper.newLiveChannel(name);
            ChannelHelper.configureSound(channel);
            ChannelHelper.configureVibration(channel);
            ChannelHelper.configureBadge(channel);
            ChannelHelper.configureLockscreen(channel);
        }
        channel.setName(name);
        channel.setDescription(description);
        manager.createNotificationChannel(channel);
    }

    /**
     * Copies the source intent with its extras and retargets it to PomodoroLiveService with the
     * focus action. It reuses key.hashCode() as the request code but stays distinct from the
     * broadcast because it is a foreground-service PendingIntent. Returns null below API 26.
     */
    public static PendingIntent createServiceIntent(Context context, String key, Intent source, int flags) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        Intent serviceIntent = new Intent(source)
            .setClass(context, PomodoroLiveService.class)
            .setAction(FOCUS_ALARM_ACTION);
        return PendingIntent.getForegroundService(context, key.hashCode(), serviceIntent, flags);
    }

    /**
     * Posts the notification for a due entry in three steps. It first makes sure the channels
     * exist and records the entry as shown. It then logs the delivery conditions. Finally it
     * builds the notification with buttons chosen by entry.actions.
     */
    public void postNotification(Context context, ReminderEntry entry) {
        String owner = entry.owner;
        String kind = entry.kind;
        String title = entry.title;
        String body = entry.body;
        String actions = entry.actions;
        ReminderUi ui = entry.ui;
        long at = entry.at;
        String key = entry.key;
        ensureChannels(context);
        markShown(context, entry);
        // 番茄提醒晚到 1 分钟以上时记下 pomodoro_delayed 标记。
        if ("pomodoro".equals(kind)) {
            // The flag is rewritten on every pomodoro post. For at = 10:00:00 and a post at
            // 10:01:30, the gap is 90_000 ms, which is at least 60_000, so it is true; an on-time
            // post resets it to false.
            boolean delayed = System.currentTimeMillis() - at >= 60_000L;
            context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).edit().putBoolean("pomodoro_delayed", delayed).apply();
        }
        ChannelSpec spec = "event".equals(kind)
            ? new ChannelSpec("tau_event_reminders", "日程", "event")
            : "pomodoro".equals(kind)
                ? new ChannelSpec("tau_pomodoro", "番茄专注", "alarm")
                : new ChannelSpec("tau_todo_reminders", "待办", "reminder");
        // 诊断:记录通知开关、渠道重要性与声音、勿扰模式和省电状态,便于定位不出声的原因。
        {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            Integer importance = null;
            Boolean sound = null;
            // Channel details exist only on API 26 and up; otherwise importance and sound stay
            // null and are logged as "null".
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                android.app.NotificationChannel channel = manager.getNotificationChannel(spec.id);
                if (channel != null) {
                    importance = channel.getImportance();
                    sound = channel.getSound() != null;
                }
            }
            boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            PowerManager power = context.getSystemService(PowerManager.class);
            String detail = "notification-post key=" + key + " at=" + at
                + " delay_ms=" + (System.currentTimeMillis() - at)
                + " enabled=" + enabled
                + " channel=" + spec.id
                + " importance=" + importance
                + " sound=" + sound
                + " interruption_filter=" + manager.getCurrentInterruptionFilter()
                + " idle=" + power.isDeviceIdleMode()
                + " battery_exempt=" + power.isIgnoringBatteryOptimizations(context.getPackageName());
            // 通知被禁用或渠道重要性为 0 时记为 warn。
            boolean broken = !enabled || (importance != null && importance == NotificationManager.IMPORTANCE_NONE);
            NotifyDiagnostics.INSTANCE.appendEvent(context, detail, broken ? "warn" : "info");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, spec.id);
        builder.setSmallIcon(2131165358);
        builder.setContentTitle(title);
        builder.setContentText(body);
        String subText;
        // Uses the entry's UI title as the subtext, falling back to the channel spec name.
        if (ui == null || (subText = ui.kindLabel) == null) {
            subText = spec.name;
        }
        builder.setSubText(subText);
        builder.setCategory(spec.category);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        // Shows the scheduled time rather than the posting time, so a late notification still
        // displays when it was due.
        builder.setWhen(at);
        builder.setShowWhen(true);
        // "complete" adds a done button only if the app can be launched, and "ack" adds an
        // acknowledge broadcast. Any value except "none", null included, then gets a snooze
        // button. For example, "complete" yields done plus snooze.
        if ("complete".equals(actions)) {
            PendingIntent done = createOpenAppIntent(context, key, owner, "done");
            if (done != null) {
                String doneLabel;
                if (ui == null || (doneLabel = ui.completeLabel) == null) {
                    doneLabel = "完成";
                }
                builder.addAction(0, doneLabel, done);
            }
        } else if ("ack".equals(actions)) {
            String ackLabel;
            if (ui == null || (ackLabel = ui.ackLabel) == null) {
                ackLabel = "知道了";
            }
            builder.addAction(0, ackLabel, createReminderIntent(context, entry, "ack"));
        }
        if (!"none".equals(actions)) {
            String label;
            if (ui == null || (label = ui.snoozeLabel) == null) {
                // Without a UI label, the label is built from the stored snooze_minutes, which
                // defaults to 10.
                label = context.getSharedPreferences("tau_local_notify", Context.MODE_PRIVATE).getInt("snooze_minutes", 10)
                    + " 分钟后";
            }
            builder.addAction(0, label, createReminderIntent(context, entry, "snooze"));
        }
        PendingIntent content = createOpenAppIntent(context, key, owner, "tap");
        if (content != null) builder.setContentIntent(content);
        try {
            // The notification id is key.hashCode(), so posting the same key again replaces the
            // earlier notification. A SecurityException is logged as denied and not rethrown.
            NotificationManagerCompat.from(context).notify(key.hashCode(), builder.build());
            NotifyDiagnostics.INSTANCE.appendEvent(context, "notification-submitted key=" + key, "info");
        } catch (SecurityException ignored) {
            NotifyDiagnostics.INSTANCE.appendEvent(context, "notification-denied key=" + key, "warn");
        }
    }

    // 原样抛出受检异常,不做包装。
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler treat the throwable as unchecked; the return
        // type only lets callers write "throw", and the method never returns.
        throw (T) thrown;
    }
}
