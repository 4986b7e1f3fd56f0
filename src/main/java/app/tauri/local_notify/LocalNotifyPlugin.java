package app.tauri.local_notify;

import A.B_2;
import A.G;
import A.n_2;

import C.o_2;

import F1.e_2;

import M1.j;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import app.tauri.PermissionState;
import app.tauri.annotation.Command;
import app.tauri.annotation.Permission;
import app.tauri.annotation.PermissionCallback;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tauri plugin for local notifications and reminders; the POST_NOTIFICATIONS permission is
 * registered under the alias "notifications", which getNotificationPermission and
 * requestPermission look up by that name.
 */
@TauriPlugin(
    permissions = {
        @Permission(
            strings = {"android.permission.POST_NOTIFICATIONS"},
            alias = "notifications"
        )
    }
)
public final class LocalNotifyPlugin extends Plugin {
    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean foreground;
    // Stays false until the setForegroundBanner command sets it, so in-app banners are off by
    // default.
    public boolean foregroundBanner;

    public LocalNotifyPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void b(WebView webView) {
        // Publishing the instance lets handleIntent, which may run for any intent, post to this
        // plugin's handler; actions that arrive before this are still kept in preferences.
        instance = this;
        foreground = true;
        ReminderStore.refreshChannels(activity);
        // The intent that launched the activity is handled too, so a notification tap that started
        // the app is queued.
        handleIntent(activity.getIntent());
    }

    @Override
    public void d(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public void e() {
        foreground = false;
        NotifyDiagnostics.log(
            activity,
            "lifecycle foreground=false pending=" +
            ReminderStore.INSTANCE.loadEntries(activity).size()
        );
    }

    @Override
    public void f() {
        foreground = true;
        NotifyDiagnostics.log(
            activity,
            "lifecycle foreground=true pending=" +
            ReminderStore.INSTANCE.loadEntries(activity).size()
        );
    }

    // Intents without "tau_reminder_key" are ignored; a missing action becomes "tap" and a missing
    // owner is derived from the key. The extras are removed after reading, so handling the same
    // Intent object again finds no key and queues nothing twice.
    public void handleIntent(Intent intent) {
        try {
            if (intent == null) return;
            String key = intent.getStringExtra("tau_reminder_key");
            if (key == null) return;
            String action = intent.getStringExtra("tau_reminder_action");
            if (action == null) action = "tap";
            String owner = intent.getStringExtra("tau_reminder_owner");
            if (owner == null) owner = j.g0(key);
            intent.removeExtra("tau_reminder_key");
            intent.removeExtra("tau_reminder_action");
            intent.removeExtra("tau_reminder_owner");
            // The "pomodoro:live" notification stays up on tap; every other one is cancelled by
            // key.hashCode(), the same id post and cancelOwner use.
            if (!key.equals("pomodoro:live")) {
                new G(activity).b.cancel(null, key.hashCode());
            }
            JSONObject event = new JSONObject()
                .put("action", action)
                .put("key", key)
                .put("owner", owner);
            // Queue the action until the web side drains it with takeActions
            synchronized (ReminderStore.INSTANCE) {
                // Read-modify-write under the same lock as takeActions, so an event appended while
                // the queue is being drained is not lost between the read and the reset.
                String stored = activity.getSharedPreferences("tau_local_notify", 0).getString("actions", "[]");
                JSONArray actions = new JSONArray(stored == null ? "[]" : stored);
                actions.put(event);
                activity.getSharedPreferences("tau_local_notify", 0).edit()
                    .putString("actions", actions.toString())
                    .apply();
            }
            LocalNotifyPlugin plugin = instance;
            if (plugin != null) {
                // The plugin is only notified on the main thread, after the event is already
                // stored.
                plugin.handler.post(new a_2(plugin, 0));
            }
        } catch (JSONException e) {
            // Rethrown unchecked because this method declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    // Returns true only when the entry is shown in-app: the app must be in the foreground, banners
    // enabled, and at least one "delivered" listener registered. The entry is recorded as shown
    // before the main-thread post.
    public boolean showForegroundBanner(final ReminderEntry entry) {
        if (!foreground || !foregroundBanner) return false;
        // Only show in-app when the web side listens for deliveries
        Collection<?> listeners = (Collection<?>) c.get("delivered");
        if (listeners == null || listeners.isEmpty()) return false;
        ReminderStore.INSTANCE.appendShown(activity, entry);
        handler.post(new o_2(1, this, entry));
        return true;
    }

    // Returns "granted", "denied" or "prompt". On API 33+ a runtime state other than GRANTED
    // decides; otherwise the manager check decides, so a granted permission can still report
    // "denied".
    public String getNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionState permission = (PermissionState) a().get(
                "notifications"
            );
            if (permission != PermissionState.GRANTED) {
                return permission == PermissionState.DENIED
                    ? "denied"
                    : "prompt";
            }
        }
        G manager = new G(activity);
        return B_2.a(manager.b) ? "granted" : "denied";
    }

    // Building the status drains the diagnostics store, so every call empties it; calling this
    // only to read permissions discards those events.
    public JSObject buildPermissionStatus() {
        JSObject result = new JSObject();
        result.put("notifications", getNotificationPermission());
        result.put(
            "exactAlarm",
            ReminderStore.canScheduleExactAlarms(activity)
                ? "granted"
                : "denied"
        );
        result.put(
            "pending",
            ReminderStore.INSTANCE.loadEntries(activity).size()
        );
        result.put(
            "diagnostics",
            NotifyDiagnostics.INSTANCE.drainEvents(activity)
        );
        return result;
    }

    @Command
    public void requestPermission(Invoke invoke) {
        // The system dialog is requested only on API 33+ while the state is "prompt"; a denied
        // state answers with the status directly. The callback is found by the name
        // "notificationPermissionResult", which must match that method.
        if (
            Build.VERSION.SDK_INT >= 33 &&
            getNotificationPermission().equals("prompt")
        ) {
            h(new String[]{"notifications"}, invoke, "notificationPermissionResult");
        } else {
            invoke.e(buildPermissionStatus());
        }
    }

    @PermissionCallback
    public void notificationPermissionResult(Invoke invoke) {
        NotifyDiagnostics.log(
            activity,
            "permission-result notifications=" + getNotificationPermission()
        );
        invoke.e(buildPermissionStatus());
    }

    @Command
    public void permissionState(Invoke invoke) {
        NotifyDiagnostics.log(
            activity,
            "permissions notifications=" +
            getNotificationPermission() +
            " exact_alarm=" +
            ReminderStore.canScheduleExactAlarms(activity)
        );
        invoke.e(buildPermissionStatus());
    }

    @Command
    public void setForegroundBanner(Invoke invoke) {
        foregroundBanner = invoke
            .a()
            .a("enabled");
        invoke.d();
    }

    @Command
    public void openSettings(Invoke invoke) {
        // The target defaults to "notifications"; "exactAlarm" below API 31 opens the notification
        // settings, and below API 26 the app details page is used.
        String target = invoke.a().c("target", "notifications");
        Intent intent;
        if (
            e_2.a(target, "exactAlarm") && Build.VERSION.SDK_INT >= 31
        ) {
            intent = new Intent(
                "android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                Uri.parse("package:" + activity.getPackageName())
            );
        } else if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                .putExtra(
                    Settings.EXTRA_APP_PACKAGE,
                    activity.getPackageName()
                );
        } else {
            intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())
            );
        }
        try {
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            invoke.d();
        } catch (Exception e) {
            String message = e.getMessage();
            // A failure rejects with the exception message, or a fixed text when it has none.
            invoke.c(message != null ? message : "无法打开系统设置", null);
        }
    }

    @Command
    public void post(Invoke invoke) {
        JSONObject data = invoke.a();
        String key = data.optString("key", "");
        String title = data.optString("title", "");
        // Both key and title are required; either one missing rejects with the same message.
        if (j.Z(key) || j.Z(title)) {
            invoke.c("通知缺少标题", null);
            return;
        }
        String owner = data.optString("owner", j.g0(key));
        String channelName = data.optString("channelName", "通知");
        String body = data.optString("body", "");
        Context context = activity;
        // The channel name is applied on every post, so passing a new channelName renames the
        // existing channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            NotificationChannel channel = J.d_2.e(manager);
            if (channel == null) {
                J.d_2.o();
                channel = J.d_2.y(channelName);
            }
            channel.setName(channelName);
            manager.createNotificationChannel(channel);
        }
        A.o_2 builder = new A.o_2(context, "tau_instant");
        builder.t.icon = 2131165348;
        builder.e = A.o_2.b(title);
        builder.f = A.o_2.b(body);
        n_2 style = new n_2();
        style.b = A.o_2.b(body);
        builder.d(style);
        builder.m = "msg";
        builder.h = 1;
        builder.c(16);
        PendingIntent contentIntent = ReminderStore.createActionIntent(context, key, owner, "tap");
        if (contentIntent != null) {
            builder.g = contentIntent;
        }
        try {
            // The notification id is key.hashCode(); keys with equal hashes replace each other's
            // notification.
            new G(context).a(key.hashCode(), builder.a());
        } catch (SecurityException e) {
            // Posting is refused while the notification permission is missing
        }
        // Resolves even when posting was refused for lack of permission.
        invoke.d();
    }

    @Command
    public void schedule(Invoke invoke) {
        try {
            JSONObject data = invoke.a();
            // Stored under "snooze_minutes", which scheduleSnooze reads with its own default of
            // 10.
            int snoozeMinutes = data.optInt("snoozeMinutes", 10);
            activity.getSharedPreferences("tau_local_notify", 0).edit()
                .putInt("snooze_minutes", E0.o_2.f(snoozeMinutes, 1, 120))
                .apply();
            ReminderStore.saveChannels(activity, data.optJSONObject("uiChannels"));
            // "items" and "owners" are required; getJSONArray throws when either is missing, and
            // the call rejects.
            JSONArray array = data.getJSONArray("items");
            JSONArray activeOwnerValues = data.getJSONArray("owners");
            java.util.HashSet<String> activeOwners = new java.util.HashSet<>();
            for (int i = 0; i < activeOwnerValues.length(); i++) {
                activeOwners.add(activeOwnerValues.getString(i));
            }
            // Insertion order follows "items"; a repeated key keeps its first position but takes
            // the later entry.
            java.util.LinkedHashMap<String, ReminderEntry> next = new java.util.LinkedHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                ReminderEntry entry = ReminderEntry.Companion.fromJson(array.getJSONObject(i));
                next.put(entry.key, entry);
            }
            java.util.LinkedHashMap<String, ReminderEntry> previous =
                ReminderStore.INSTANCE.loadEntries(activity);
            int pomodoroCount = 0;
            for (ReminderEntry entry : next.values()) {
                if (entry.kind.equals("pomodoro")) ++pomodoroCount;
            }
            NotifyDiagnostics.log(
                activity,
                "schedule requested=" + next.size() +
                " pomodoro=" + pomodoroCount +
                " previous=" + previous.size() +
                " notifications=" + getNotificationPermission() +
                " exact_alarm=" +
                ReminderStore.canScheduleExactAlarms(activity)
            );
            // Keep pending snoozes of owners that are still active, cancel alarms that are gone
            for (java.util.Map.Entry<String, ReminderEntry> old : previous.entrySet()) {
                ReminderEntry entry = old.getValue();
                // A snooze is carried over even though it is absent from "items", as long as its
                // owner is listed in "owners"; anything else no longer present has its alarm
                // cancelled.
                if (
                    old.getKey().endsWith(":snooze") &&
                    activeOwners.contains(entry.owner)
                ) {
                    next.put(old.getKey(), entry);
                } else if (!next.containsKey(old.getKey())) {
                    ReminderStore.cancelAlarm(activity, old.getKey());
                }
            }
            // Entries are saved before alarms are set, and every entry in next is scheduled again,
            // including unchanged ones.
            ReminderStore.INSTANCE.saveEntries(activity, next);
            for (ReminderEntry reminder : next.values()) {
                ReminderStore.scheduleAlarm(activity, reminder);
            }
            NotifyDiagnostics.log(activity, "schedule-complete pending=" + next.size());
            invoke.e(buildPermissionStatus());
        } catch (Exception e) {
            // Alarms cancelled before a failure stay cancelled; only the exception class name is
            // recorded.
            NotifyDiagnostics.INSTANCE.record(
                activity,
                "schedule-failed error=" + e.getClass().getSimpleName(),
                "warn"
            );
            String message = e.getMessage();
            invoke.c(message != null ? message : "提醒排期失败", null);
        }
    }

    @Command
    public void cancelOwner(Invoke invoke) {
        // With no owner given, only entries whose owner is empty match.
        String owner = invoke.a().c("owner", "");
        java.util.LinkedHashMap<String, ReminderEntry> next =
            ReminderStore.INSTANCE.loadEntries(activity);
        // Keys are collected first so the map is not modified while its values are being iterated.
        List<String> keys = new ArrayList<>();
        for (ReminderEntry entry : next.values()) {
            if (entry.owner.equals(owner)) {
                keys.add(entry.key);
            }
        }
        for (String key : keys) {
            next.remove(key);
            ReminderStore.cancelAlarm(activity, key);
            new G(activity).b.cancel(null, key.hashCode());
        }
        ReminderStore.INSTANCE.saveEntries(activity, next);
        invoke.d();
    }

    @Command
    public void snooze(Invoke invoke) {
        try {
            JSObject args = null;
            try {
                // A JSONException leaves args null, so requireNonNull fails and the call rejects
                // through the outer catch.
                args = invoke.a().b();
            } catch (Exception e) {
                if (!(e instanceof JSONException)) throw e;
            }
            Companion.scheduleSnooze(
                activity,
                ReminderEntry.Companion.fromJson(java.util.Objects.requireNonNull(args))
            );
            invoke.d();
        } catch (Exception e) {
            String message = e.getMessage();
            invoke.c(message != null ? message : "稍后提醒失败", null);
        }
    }

    @Command
    public void syncPomodoroLive(Invoke invoke) {
        try {
            JSONObject data = invoke.a();
            ReminderStore.savePomodoroLiveUi(
                activity,
                data.optJSONObject("ui")
            );
            JSONObject snapshotData = data.optJSONObject("snapshot");
            PomodoroLiveSnapshot snapshot =
                snapshotData == null
                    ? null
                    : PomodoroLiveSnapshot.Companion.parse(snapshotData);
            PomodoroLiveService.Companion.sync(activity, snapshot);
            invoke.d();
        } catch (Exception e) {
            NotifyDiagnostics.INSTANCE.record(
                activity,
                "pomodoro-live-sync-failed error=" + e.getClass().getSimpleName(),
                "warn"
            );
            String message = e.getMessage();
            invoke.c(message != null ? message : "同步番茄实时横幅失败", null);
        }
    }

    @Command
    public void takeActions(Invoke invoke) throws JSONException {
        JSObject result = new JSObject();
        JSONArray arr;
        // Returns every queued action and resets the queue to "[]" under the same lock that
        // handleIntent appends under.
        synchronized (ReminderStore.INSTANCE) {
            String stored = activity.getSharedPreferences("tau_local_notify", 0).getString("actions", "[]");
            arr = new JSONArray(stored == null ? "[]" : stored);
            activity.getSharedPreferences("tau_local_notify", 0).edit().putString("actions", "[]").apply();
        }
        result.put("actions", new JSArray(arr.toString()));
        result.put("diagnostics", NotifyDiagnostics.INSTANCE.drainEvents(activity));
        invoke.e(result);
    }

    // The generic cast is erased, so a checked exception escapes without a throws clause; the
    // return type lets callers write "throw".
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public static void scheduleSnooze(android.content.Context context, ReminderEntry e) {
            String detail = e.detail;
            // One snooze per owner: the key is owner + ":snooze", so a new snooze replaces the
            // previous one, and schedule recognises it by this suffix.
            String key = e.owner + ":snooze";
            String body = e.ui != null ? e.ui.body : null;
            if (body == null) {
                body = detail.length() > 0 ? "稍后提醒 · " + detail : "稍后提醒";
            }
            // The long multiplier keeps the product in long; 10 minutes gives 600000 ms after now,
            // 120 gives 7200000.
            long at = context.getSharedPreferences("tau_local_notify", 0).getInt("snooze_minutes", 10) * 60000L
                + System.currentTimeMillis();
            ReminderEntry snooze = new ReminderEntry(
                key,
                e.owner,
                e.kind,
                e.futureId,
                e.title,
                body,
                detail,
                e.mode,
                at,
                e.ui
            );
            java.util.LinkedHashMap<String, ReminderEntry> existing =
                ReminderStore.INSTANCE.loadEntries(context);
            existing.put(key, snooze);
            ReminderStore.INSTANCE.saveEntries(context, existing);
            ReminderStore.scheduleAlarm(context, snooze);
        }
    }

    // Volatile so that intent handling on another thread sees the latest plugin instance.
    public static volatile LocalNotifyPlugin instance;
}
