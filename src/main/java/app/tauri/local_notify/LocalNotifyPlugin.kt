/*
 * Bridges JavaScript commands to Android notifications and reminder alarms, storing reminders
 * through ReminderStore and logging through NotifyDiagnostics. Taps on notifications come back as
 * intents. They are queued as JSON in the "tau_local_notify" shared preferences, announced by an
 * empty "notificationAction" event, and drained by takeActions. The static instance points at the
 * live plugin so intent handling and the companion snoozeEntry can reach it, and the lifecycle
 * overrides maintain the foreground flag that deliverIfForeground checks. Each read-modify-write
 * of the reminder map or the action queue in this class holds the ReminderStore monitor, so
 * concurrent commands do not drop each other's changes.
 */
package app.tauri.local_notify

import app.tauri.PermissionState
import app.tauri.annotation.Command
import app.tauri.annotation.Permission
import app.tauri.annotation.PermissionCallback
import app.tauri.annotation.TauriPlugin
import app.tauri.plugin.Invoke
import app.tauri.plugin.JSArray
import app.tauri.plugin.JSObject
import app.tauri.plugin.Plugin
import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@TauriPlugin(permissions = [Permission(alias = "notifications", strings = [Manifest.permission.POST_NOTIFICATIONS])])
class LocalNotifyPlugin(val activity: Activity) : Plugin(activity), DefaultLifecycleObserver {
    /**
     * Set true by a and false by e and b; volatile so threads calling isScreenInteractive see the
     * latest value written by those callbacks.
     */
    @Volatile var foreground = false
    /**
     * The trigger calls in this class are posted here so they run on the main looper.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Changed only by setForegroundBanner and false on each new plugin; while it is false,
     * deliverIfForeground returns false.
     */
    @Volatile var foregroundBanner = false

    /**
     * Publishes this plugin as instance before handling the launch intent, so a tap that started
     * the activity is queued and its event reaches this plugin.
     */
    override fun load(webView: WebView) {
        instance = this
        NotifyDiagnostics.logInfo(activity, "notify-load manufacturer=${Build.MANUFACTURER} model=${Build.MODEL} sdk=${Build.VERSION.SDK_INT} android=${Build.VERSION.RELEASE} ${NotifyDiagnostics.runtimeStateSummary(activity)}")
        (activity as LifecycleOwner).lifecycle.addObserver(this)
        ReminderStore.ensureChannels(activity)
        handleIntent(activity.intent)
    }

    override fun onResume(owner: LifecycleOwner) {
        foreground = true
        NotifyDiagnostics.logInfo(activity, "lifecycle-enter foreground=true ${NotifyDiagnostics.runtimeStateSummary(activity)}")
        NotifyDiagnostics.logInfo(activity, "lifecycle foreground=true pending=${ReminderStore.INSTANCE.loadEntries(activity).size}")
    }

    override fun onPause(owner: LifecycleOwner) {
        foreground = false
        NotifyDiagnostics.logInfo(activity, "lifecycle-enter foreground=false ${NotifyDiagnostics.runtimeStateSummary(activity)}")
        NotifyDiagnostics.logInfo(activity, "lifecycle foreground=false pending=${ReminderStore.INSTANCE.loadEntries(activity).size}")
    }

    /**
     * Clears instance only while it still points here, so a newer plugin that has already
     * registered keeps its reference.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        foreground = false
        owner.lifecycle.removeObserver(this)
        if (instance === this) instance = null
    }

    /**
     * Later intents take the same path as the launch intent.
     */
    override fun onNewIntent(intent: Intent) = handleIntent(intent)

    /**
     * Only intents carrying "tau_reminder_key" are handled; the action defaults to "tap" and the
     * owner is derived from the key when absent. The three extras are removed so that handling the
     * same Intent object again returns at the first line instead of queueing a duplicate.
     */
    fun handleIntent(intent: Intent?) {
        val key = intent?.getStringExtra("tau_reminder_key") ?: return
        val action = intent.getStringExtra("tau_reminder_action") ?: "tap"
        val owner = intent.getStringExtra("tau_reminder_owner") ?: key.substringBefore(':')
        intent.removeExtra("tau_reminder_key")
        intent.removeExtra("tau_reminder_action")
        intent.removeExtra("tau_reminder_owner")
        // Notifications are posted with key.hashCode() as their id, so this removes the tapped
        // one; the "pomodoro:live" notification stays shown.
        if (key != "pomodoro:live") {
            NotificationManagerCompat.from(activity).cancel(key.hashCode())
        }
        val payload = JSONObject()
            .put("action", action)
            .put("key", key)
            .put("owner", owner)
        // Действие копится в очереди, пока JS не заберёт его через takeActions
        synchronized(ReminderStore.INSTANCE) {
            // Read, append and write happen under the lock so an append that races with the reset
            // in takeActions cannot lose an action.
            val text = activity.getSharedPreferences("tau_local_notify", Activity.MODE_PRIVATE)
                .getString("actions", "[]") ?: "[]"
            val actions = JSONArray(text)
            actions.put(payload)
            activity.getSharedPreferences("tau_local_notify", Activity.MODE_PRIVATE)
                .edit()
                .putString("actions", actions.toString())
                .apply()
        }
        // The event carries no data, so JavaScript must call takeActions to fetch the queue.
        // Without a live plugin the action simply waits there.
        val plugin = instance
        if (plugin != null) {
            plugin.mainHandler.post { plugin.trigger("notificationAction", JSObject()) }
        }
    }

    /**
     * Receives the outcome of the request started in requestPermission, which names this method as
     * its callback.
     */
    @PermissionCallback
    fun notificationPermissionResult(invoke: Invoke) {
        NotifyDiagnostics.logInfo(activity, "permission-result notifications=${notificationPermissionState()}")
        invoke.resolve(permissionStatus())
    }

    @Command
    fun requestPermission(invoke: Invoke) {
        // The system dialog is requested only on Android 13+ while the state is still "prompt";
        // otherwise the current status is returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            notificationPermissionState() == "prompt"
        ) {
            requestPermissionForAliases(
                arrayOf("notifications"),
                invoke,
                "notificationPermissionResult"
            )
            return
        }
        invoke.resolve(permissionStatus())
    }

    @Command
    fun permissionState(invoke: Invoke) {
        NotifyDiagnostics.logInfo(activity, "permissions notifications=${notificationPermissionState()} exact_alarm=${ReminderStore.canScheduleExactAlarms(activity)}")
        invoke.resolve(permissionStatus())
    }

    @Command
    fun post(invoke: Invoke) {
        val payload = invoke.getArgs()
        val key = payload.optString("key", "")
        val title = payload.optString("title", "")
        if (!key.isBlank() && !title.isBlank()) {
            val owner = payload.optString("owner", key.substringBefore(':'))
            val channelName = payload.optString("channelName", "通知")
            val body = payload.optString("body", "")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = activity.getSystemService(NotificationManager::class.java)
                // An existing channel is reused but renamed to channelName on every call, so the
                // name passed most recently is the one settings show.
                val channel = manager.getNotificationChannel("tau_instant")
                    ?: NotificationChannel("tau_instant", channelName, NotificationManager.IMPORTANCE_HIGH)
                channel.name = channelName
                manager.createNotificationChannel(channel)
            }
            val builder = NotificationCompat.Builder(activity, "tau_instant")
                .setSmallIcon(2131165358)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setCategory("msg")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
            val contentIntent: PendingIntent? = ReminderStore.createOpenAppIntent(activity, key, owner, "tap")
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent)
            }
            try {
                // Using key.hashCode() as the id means posting the same key again replaces the
                // earlier notification, and handleIntent and cancelOwner can remove it by key.
                NotificationManagerCompat.from(activity).notify(key.hashCode(), builder.build())
            } catch (_: SecurityException) {
                // Без разрешения на уведомления показ молча пропускается
            }
            invoke.resolve()
            return
        }
        invoke.reject("通知缺少标题")
    }

    @Command
    fun syncPomodoroLive(invoke: Invoke) {
        // A missing "snapshot" object becomes null and is still passed to
        // PomodoroLiveService.sync, after the "ui" object has been saved. Failures are recorded
        // with only the exception class name.
        try {
            val payload = invoke.getArgs()
            ReminderStore.savePomodoroUi(activity, payload.optJSONObject("ui"))
            val snapshot = payload.optJSONObject("snapshot")?.let { PomodoroLiveSnapshot.Companion.fromJson(it) }
            PomodoroLiveService.Companion.syncService(activity, snapshot)
            invoke.resolve()
        } catch (error: Exception) {
            NotifyDiagnostics.INSTANCE.appendEvent(activity, "pomodoro-live-sync-failed error=${error.javaClass.simpleName}", "warn")
            invoke.reject(error.message ?: "同步番茄实时横幅失败")
        }
    }

    @Command
    fun schedule(invoke: Invoke) {
        try {
            val payload = invoke.getArgs()
            // Snooze length is clamped to 1..120 minutes with a default of 10, so 0 becomes 1 and
            // 500 becomes 120. It and the channels are written before "items" and "owners" are
            // read, so a payload missing those arrays still changes both settings.
            activity.getSharedPreferences("tau_local_notify", Activity.MODE_PRIVATE)
                .edit()
                .putInt("snooze_minutes", payload.optInt("snoozeMinutes", 10).coerceIn(1, 120))
                .apply()
            ReminderStore.saveChannels(activity, payload.optJSONObject("uiChannels"))
            val items = payload.getJSONArray("items")
            val ownerArray = payload.getJSONArray("owners")
            val owners = HashSet<String>()
            for (i in 0 until ownerArray.length()) owners.add(ownerArray.getString(i))
            // Pomodoro items in the payload are ignored, and when keys repeat, the later item
            // wins.
            val incomingNormal = LinkedHashMap<String, ReminderEntry>()
            for (i in 0 until items.length()) {
                val entry = ReminderEntry.Companion.fromJson(items.getJSONObject(i))
                if (entry.kind != "pomodoro") incomingNormal[entry.key] = entry
            }
            synchronized(ReminderStore.INSTANCE) {
                val previous = ReminderStore.INSTANCE.loadEntries(activity)
                NotifyDiagnostics.logInfo(activity, "schedule requested=${items.length()} pomodoro=${previous.values.count{it.kind=="pomodoro"}} previous=${previous.size} notifications=${notificationPermissionState()} exact_alarm=${ReminderStore.canScheduleExactAlarms(activity)}")
                // Помодоро и отложенные напоминания известных владельцев сохраняются поверх новых записей
                for ((key, entry) in previous) {
                    // A stored snooze whose owner is absent from "owners" is dropped like any
                    // ordinary entry.
                    val preserveSnooze = key.endsWith(
                        ":snooze"
                    ) && entry.owner in owners
                    if (entry.kind != "pomodoro" && !preserveSnooze) {
                        // Only dropped keys have their alarm cancelled; keys still present are
                        // passed to armAlarm below.
                        if (!incomingNormal.containsKey(key)) {
                            ReminderStore.cancelAlarm(activity, key)
                        }
                        continue
                    }
                    // Worked case: previous {"a:snooze" owned by a, "b"}, owners [a] and items [c]
                    // give {c, a:snooze}, and only b's alarm is cancelled.
                    incomingNormal[key] = entry
                }
                ReminderStore.INSTANCE.saveEntries(activity, incomingNormal)
                // Pomodoro entries stay in the store but are not armed here.
                incomingNormal.values.filter { it.kind != "pomodoro" }.forEach { ReminderStore.armAlarm(activity, it) }
            }
            NotifyDiagnostics.logInfo(activity, "schedule-complete pending=${incomingNormal.size}")
            invoke.resolve(permissionStatus())
        } catch (error: Exception) {
            NotifyDiagnostics.INSTANCE.appendEvent(activity, "schedule-failed error=${error.javaClass.simpleName}", "warn")
            invoke.reject(error.message ?: "提醒排期失败")
        }
    }

    @Command
    fun cancelOwner(invoke: Invoke) {
        val owner = invoke.getArgs().getString("owner", "")
        synchronized(ReminderStore.INSTANCE) {
            val current = ReminderStore.INSTANCE.loadEntries(activity)
            // filter builds a separate list, so removing from current inside forEach does not
            // disturb the iteration. Each matching entry loses its stored record, its alarm and
            // its posted notification.
            current.values.filter { it.owner == owner }.forEach {
                current.remove(it.key)
                ReminderStore.cancelAlarm(activity, it.key)
                NotificationManagerCompat.from(activity).cancel(it.key.hashCode())
            }
            ReminderStore.INSTANCE.saveEntries(activity, current)
        }
        invoke.resolve()
    }

    @Command
    fun takeActions(invoke: Invoke) {
        val ret = JSObject()
        // Reading and resetting the queue under one lock means each queued action is returned by
        // exactly one call.
        ret.put("actions", JSArray(synchronized(ReminderStore.INSTANCE) {
            val text = activity.getSharedPreferences("tau_local_notify", Activity.MODE_PRIVATE)
                .getString("actions", "[]") ?: "[]"
            val actions = JSONArray(text)
            activity.getSharedPreferences("tau_local_notify", Activity.MODE_PRIVATE)
                .edit()
                .putString("actions", "[]")
                .apply()
            actions
        }.toString()))
        ret.put("diagnostics", NotifyDiagnostics.INSTANCE.drainEvents(activity))
        invoke.resolve(ret)
    }

    @Command
    fun openSettings(invoke: Invoke) {
        // Unknown targets open app notification settings on API 26+ and the app details page below
        // that. On the same rules, pomodoroSound below 26 ends on app details and exactAlarm below
        // 31 ends on notification settings.
        val target = invoke.getArgs().getString("target", "notifications")
        val fallback = Intent(
            "android.settings.APPLICATION_DETAILS_SETTINGS",
            Uri.parse("package:${activity.packageName}")
        )
        val intent = when {
            target == "background" -> fallback
            target == "battery" -> Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
            target == "pomodoroSound" && Build.VERSION.SDK_INT >= 26 -> Intent(
                "android.settings.CHANNEL_NOTIFICATION_SETTINGS"
            ).putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                .putExtra("android.provider.extra.CHANNEL_ID", "tau_pomodoro")
            target == "exactAlarm" && Build.VERSION.SDK_INT >= 31 -> Intent(
                "android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                Uri.parse("package:${activity.packageName}")
            )
            Build.VERSION.SDK_INT >= 26 -> Intent(
                "android.settings.APP_NOTIFICATION_SETTINGS"
            ).putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
            else -> fallback
        }
        fun fail(error: Exception) {
            invoke.reject(error.message ?: "无法打开系统设置")
        }
        try {
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (error: Exception) {
            // A failed specific intent is retried once with the app details page, and the call
            // fails only if that page cannot open either. The identity check keeps the fallback
            // from being launched twice.
            if (intent === fallback) {
                fail(error)
                return
            }
            try {
                activity.startActivity(fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (fallbackError: Exception) {
                fail(fallbackError)
                return
            }
        }
        try {
            invoke.resolve()
        } catch (error: Exception) {
            fail(error)
        }
    }

    @Command
    fun snooze(invoke: Invoke) {
        try {
            val args = invoke.getArgs()
            // A JSONException here becomes null, and the !! then throws into the outer catch, so
            // both bad and missing data end through the same failure path.
            val data = try {
                args.copy()
            } catch (_: JSONException) {
                null
            }
            snoozeEntry(activity, ReminderEntry.Companion.fromJson(data!!))
            invoke.resolve()
        } catch (error: Exception) {
            invoke.reject(error.message ?: "稍后提醒失败")
        }
    }

    @Command
    fun setForegroundBanner(invoke: Invoke) {
        foregroundBanner = invoke.getArgs().getBoolean("enabled", false)
        invoke.resolve()
    }

    /**
     * Reports notifications and exactAlarm as "granted"/"denied" strings and the other checks as
     * booleans, plus the stored reminder count and diagnostics. backgroundRestricted needs API 28
     * and pomodoroAudible needs API 26 and an existing channel; otherwise those keys are absent
     * rather than false.
     */
    fun permissionStatus(): JSObject {
        val payload = JSObject()
        payload.put("notifications", notificationPermissionState())
        payload.put("exactAlarm", if (ReminderStore.canScheduleExactAlarms(activity)) "granted" else "denied")
        payload.put("batteryExempt", activity.getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(activity.packageName))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            payload.put("backgroundRestricted", activity.getSystemService(ActivityManager::class.java).isBackgroundRestricted)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getSystemService(NotificationManager::class.java)
                .getNotificationChannel("tau_pomodoro")
                ?.let {
                // Audible means the channel has an importance of at least IMPORTANCE_DEFAULT and a
                // sound set.
                payload.put(
                    "pomodoroAudible",
                    it.importance >= NotificationManager.IMPORTANCE_DEFAULT && it.sound != null
                )
            }
        }
        payload.put("pomodoroDelayed", activity.getSharedPreferences("tau_local_notify", Activity.MODE_PRIVATE).getBoolean("pomodoro_delayed", false))
        payload.put(
            "pending",
            ReminderStore.INSTANCE.loadEntries(
                activity
            ).size
        )
        payload.put("diagnostics", NotifyDiagnostics.INSTANCE.drainEvents(activity))
        return payload
    }

    /**
     * On Android 13+, DENIED maps to "denied" and any other non-granted state, including a missing
     * entry, maps to "prompt". Once the permission is granted, or on older versions,
     * areNotificationsEnabled decides, so notifications switched off in system settings still read
     * "denied".
     */
    fun notificationPermissionState(): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val state = super.getPermissionStates()["notifications"]
            if (state != PermissionState.GRANTED) {
                return if (state == PermissionState.DENIED) "denied" else "prompt"
            }
        }
        return NotificationManagerCompat.from(
            activity
        ).areNotificationsEnabled().let { if (it) "granted" else "denied" }
    }

    /**
     * Returns false unless the activity is in the foreground with an interactive screen, the
     * banner is enabled and listeners holds at least one "delivered" listener. Otherwise it marks
     * the entry shown before posting the event and returns true.
     */
    fun deliverIfForeground(entry: ReminderEntry): Boolean {
        if (!isScreenInteractive() || !foregroundBanner) return false
        val listeners = listeners["delivered"] as Collection<*>?
        if (listeners == null || listeners.isEmpty()) return false
        ReminderStore.INSTANCE.markShown(activity, entry)
        mainHandler.post {
            val event = JSObject()
            event.put("key", entry.key)
            trigger("delivered", event)
        }
        return true
    }

    /**
     * Both conditions must hold, so a foreground activity behind a switched-off screen does not
     * count as interactive.
     */
    fun isScreenInteractive() = foreground && activity.getSystemService(PowerManager::class.java).isInteractive

    companion object {
        /**
         * Set in i and cleared in b; handleIntent fires its event through this reference even when
         * it runs on another plugin object.
         */
        @JvmField @Volatile var instance: LocalNotifyPlugin? = null

        /**
         * Keeps one snooze per owner under owner + ":snooze", so a new snooze replaces the earlier
         * one for that owner.
         */
        fun snoozeEntry(context: Context, entry: ReminderEntry) {
            val key = entry.owner + ":snooze"
            // Without ui.snoozeBody, the body is "稍后提醒" followed by " · " and the detail when the
            // detail is non-empty.
            val body = entry.ui?.snoozedBody
                ?: if (entry.detail.isEmpty()) "稍后提醒"
                else "稍后提醒 · ${entry.detail}"
            val now = System.currentTimeMillis()
            val minutes = context.getSharedPreferences(
                "tau_local_notify",
                Activity.MODE_PRIVATE
            ).getInt("snooze_minutes", 10)
            // With the default 10 minutes, the trigger time is now + 600000 ms. The Long literal
            // keeps the product in Long arithmetic. The minutes come from the setting clamped in
            // schedule, or 10 before schedule has stored one.
            val snoozed = ReminderEntry(
                key,
                entry.owner,
                entry.kind,
                entry.ownerId,
                entry.title,
                body,
                entry.detail,
                entry.actions,
                now + minutes * 60_000L,
                entry.ui
            )
            // Load, insert, save and arm stay under one lock, so a concurrent schedule cannot
            // write back an older map over the new snooze.
            synchronized(ReminderStore.INSTANCE) {
                val entries = ReminderStore.INSTANCE.loadEntries(context)
                entries[key] = snoozed
                ReminderStore.INSTANCE.saveEntries(context, entries)
                ReminderStore.armAlarm(context, snoozed)
            }
        }
    }
}
