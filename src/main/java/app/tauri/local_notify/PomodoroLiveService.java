/*
 * Runs a started foreground service that mirrors one pomodoro session as an ongoing notification
 * with a primary button and a stop button. Companion.syncService serialises a PomodoroLiveSnapshot
 * into a POMO_SYNC intent. onStartCommand parses it and hands it to renderNotification, which
 * stores it in snapshot, builds the notification (a promoted one on API 36+ when allowed, a
 * RemoteViews layout otherwise), calls startForeground and arms an ExpiryCheckRunnable on the main
 * handler. Button presses come back to onStartCommand as POMO_* actions, and dispatchNative queues
 * each as a DispatchNativeTask on the single-thread executor under a short wake lock. The static
 * instance field tells syncService whether a service is already live; stopSession, onDestroy and
 * syncService clear it.
 */
package app.tauri.local_notify;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;

import kotlin.text.StringsKt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import foreground.ForegroundCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import model.HashCodes;
import notifycompat.ChannelHelper;

import org.json.JSONException;
import org.json.JSONObject;

import timers.MinuteTickRunnable;

import kotlin.collections.CollectionsKt;

public final class PomodoroLiveService extends Service {
    /**
     * Set in onCreate. stopSession and onDestroy clear it only while it still names this service,
     * and syncService may null it directly. It is volatile so a write made on one thread is
     * visible to readers on others.
     */
    public static volatile PomodoroLiveService instance;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so the minute tick scheduled in onCreate and every DispatchNativeTask run one
     * at a time in submission order. After onDestroy shuts it down, execute throws and
     * dispatchNative falls back to finishing at once.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Last snapshot passed to renderNotification. It is null before the first sync and after
     * stopSession; completeElapsedPhase reads it.
     */
    public PomodoroLiveSnapshot snapshot;

    /**
     * At most one expiry check is pending at a time. Every path that replaces or drops it first
     * removes the old callback from mainHandler.
     */
    public PomodoroExpiryRunnable expiryTask;

    public volatile long lastElapsedRealtime = SystemClock.elapsedRealtime();

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Every branch returns START_NOT_STICKY, so the system does not recreate the service with
        // a null intent after killing it; this guard still covers one arriving.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action == null) {
            return Service.START_NOT_STICKY;
        }
        String commandLine = "pomodoro-live-command action=" + action +
                " start_id=" + startId;
        NotifyDiagnostics.INSTANCE.appendEvent(this, commandLine, "info");
        switch (action) {
            case "app.tauri.local_notify.POMO_SYNC": {
                // A missing extra, malformed JSON or anything fromJson throws leaves next null.
                String snapshotJson = intent.getStringExtra("snapshot");
                PomodoroLiveSnapshot next = null;
                if (snapshotJson != null) {
                    try {
                        next = PomodoroLiveSnapshot.Companion.fromJson(
                                new JSONObject(snapshotJson));
                    } catch (Exception ignored) {
                    }
                }
                // A snapshot that cannot be read ends the whole session instead of crashing the
                // service.
                if (next == null) {
                    stopSession();
                    return Service.START_NOT_STICKY;
                }
                // Rendering comes before the dispatch so startForeground runs promptly, as a
                // service started through startForegroundService must. With defaults 4, 4 & 4
                // selects the no-op callback and 4 & 2 is 0, so skipStop stays false.
                renderNotification(next);
                dispatchNative(this, "sync", null, 4);
                return Service.START_NOT_STICKY;
            }
            // Button actions pass defaults 6: 6 & 4 selects the no-op callback and 6 & 2 sets
            // skipStop, unlike the sync path.
            case "app.tauri.local_notify.POMO_ADVANCE":
                dispatchNative(this, "advance", null, 6);
                return Service.START_NOT_STICKY;
            case "app.tauri.local_notify.POMO_SKIP_BREAK":
                dispatchNative(this, "skip_break", null, 6);
                return Service.START_NOT_STICKY;
            case "app.tauri.local_notify.POMO_PAUSE":
                dispatchNative(this, "pause", null, 6);
                return Service.START_NOT_STICKY;
            case "app.tauri.local_notify.POMO_RESUME":
                dispatchNative(this, "resume", null, 6);
                return Service.START_NOT_STICKY;
            case "app.tauri.local_notify.POMO_STOP":
                dispatchNative(this, "stop", null, 6);
                return Service.START_NOT_STICKY;
            default:
                return Service.START_NOT_STICKY;
        }
    }

    /**
     * Freezes a countdown whose target has passed. The guard lets through only a running countdown
     * with targetAt at or before now: targetAt 1,000 with now 999 returns unchanged, while now
     * 1,000 proceeds. The copy keeps every field except the two after elapsedMs, which become 0
     * and null, and renderNotification then replaces the stored snapshot with it.
     */
    public final void completeElapsedPhase() {
        PomodoroLiveSnapshot current = snapshot;
        if (current == null || current.targetAt == null) {
            return;
        }
        long targetAt = current.targetAt;
        long now = System.currentTimeMillis();
        if (!"running".equals(current.status) || !current.isCountdown() || targetAt > now) {
            return;
        }
        PomodoroLiveSnapshot elapsed = new PomodoroLiveSnapshot(
                current.sessionId,
                current.owner,
                current.presetName,
                current.status,
                current.mode,
                current.phase,
                current.waitingNext,
                current.round,
                current.rounds,
                current.elapsedMs,
                0L,
                null,
                current.syncedAt
        );
        renderNotification(elapsed);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through start intents.
        return null;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Only logs. Nothing here stops the service or clears the session.
        String taskRemovedLine = "pomodoro-live-task-removed " +
                NotifyDiagnostics.runtimeStateSummary(this);
        NotifyDiagnostics.INSTANCE.appendEvent(this, taskRemovedLine, "info");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Published first, so syncService sends later snapshots with a plain startService rather
        // than starting a new foreground service.
        instance = this;
        NotifyDiagnostics.INSTANCE.appendEvent(this,
                "pomodoro-live-created " + NotifyDiagnostics.runtimeStateSummary(this), "info");
        // Both clock readings are taken once at creation and handed to the minute tick, each in
        // its own holder object.
        Ref.LongRef baseElapsedMs = new Ref.LongRef();
        baseElapsedMs.element = SystemClock.elapsedRealtime();
        Ref.LongRef baseUptimeMs = new Ref.LongRef();
        baseUptimeMs.element = SystemClock.uptimeMillis();
        // Fixed delay: the first tick runs 60 s after creation, and each later one starts 60 s
        // after the previous one ends, so slow ticks never overlap. Once the executor is shut down
        // the periodic tick is not rescheduled.
        executor.scheduleWithFixedDelay(new MinuteTickRunnable(this, baseElapsedMs, baseUptimeMs, 1),
                60L, 60L, TimeUnit.SECONDS);
    }

    /**
     * Ends the session from inside the service. It cancels a pending expiry so it cannot fire for
     * a cleared snapshot, drops the snapshot, clears instance only if it still names this service,
     * leaves the foreground and stops itself. The executor lives on until onDestroy.
     */
    public final void stopSession() {
        NotifyDiagnostics.INSTANCE.appendEvent(this,
                "pomodoro-live-stop session=" +
                        (snapshot != null ? Long.valueOf(snapshot.sessionId) : null), "info");
        if (expiryTask != null) {
            mainHandler.removeCallbacks(expiryTask);
        }
        expiryTask = null;
        snapshot = null;
        if (instance == this) {
            instance = null;
        }
        ServiceCompat.stopForeground(this, Service.STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public final void onDestroy() {
        NotifyDiagnostics.INSTANCE.appendEvent(this,
                "pomodoro-live-destroyed session=" +
                        (snapshot != null ? Long.valueOf(snapshot.sessionId) : null), "info");
        if (expiryTask != null) {
            mainHandler.removeCallbacks(expiryTask);
        }
        expiryTask = null;
        if (instance == this) {
            instance = null;
        }
        // Jobs already queued with execute still run, but new submissions throw and the repeating
        // minute tick ends.
        executor.shutdown();
        ServiceCompat.stopForeground(this, Service.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    /**
     * A partial wake lock with a 10 s timeout keeps the CPU awake while a dispatch job runs. The
     * system frees it even if the finish callback never runs.
     */
    public final PowerManager.WakeLock acquireSettleWakeLock() {
        PowerManager powerManager = getSystemService(PowerManager.class);
        PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getPackageName() + ":pomodoro-settle");
        lock.acquire(10_000L);
        return lock;
    }

    /**
     * Collects pomodoro reminders whose time has come and delivers them. Because the test is at <=
     * now, an entry due exactly now counts. When nothing is overdue the store is not rewritten.
     * Returns how many entries were taken out of the store.
     */
    public final int settleOverdueReminders() {
        ReminderStore store = ReminderStore.INSTANCE;
        long now = System.currentTimeMillis();
        List<ReminderEntry> due;
        // Load, filter, remove and save all happen under one monitor on ReminderStore.INSTANCE, so
        // other code that also locks the store sees either all of these removals or none.
        synchronized (store) {
            LinkedHashMap<String, ReminderEntry> remaining = store.loadEntries(this);
            List<ReminderEntry> overdue = new ArrayList<>();
            for (ReminderEntry entry : remaining.values()) {
                if (entry.kind.equals("pomodoro") && entry.at <= now) {
                    overdue.add(entry);
                }
            }
            if (overdue.isEmpty()) {
                due = CollectionsKt.emptyList();
            } else {
                // Entries leave the store and lose their alarms before delivery, so a second
                // settle call cannot deliver them twice. The map is saved once after all removals.
                for (ReminderEntry item : overdue) {
                    remaining.remove(item.key);
                    ReminderStore.cancelAlarm(this, item.key);
                }
                store.saveEntries(this, remaining);
                due = overdue;
            }
        }
        // Read once so the same plugin reference decides every entry. Delivery happens outside the
        // store lock.
        LocalNotifyPlugin plugin = LocalNotifyPlugin.instance;
        for (ReminderEntry entry : due) {
            // Foreground delivery is tried first. A missing plugin or a false return falls back to
            // a posted notification.
            boolean foregroundHandled = plugin != null &&
                    plugin.deliverIfForeground(entry);
            if (!foregroundHandled) {
                ReminderStore.INSTANCE.postNotification(this, entry);
            }
        }
        if (!due.isEmpty()) {
            NotifyDiagnostics.INSTANCE.appendEvent(this,
                    "pomodoro-live-overdue entries=" + due.size() +
                            " foreground=" +
                            (plugin != null && plugin.isScreenInteractive()), "info");
        }
        return due.size();
    }

    /**
     * Replaces the whole visible state for next. It saves next as snapshot, builds the
     * notification from the saved UI strings, re-enters the foreground with it and re-arms the
     * expiry check. It runs for every sync and from completeElapsedPhase.
     */
    public final void renderNotification(PomodoroLiveSnapshot next) {
        snapshot = next;
        PomodoroLiveUi ui = ReminderStore.loadPomodoroUi(this);
        ReminderStore.createChannel(this, ui.channelName, ui.channelDescription);

        String owner = next.owner;
        Long targetAt = next.targetAt;
        String waitingNext = next.waitingNext;
        String phase = next.phase;
        String presetName = next.presetName;
        PendingIntent contentIntent = ReminderStore.createOpenAppIntent(this, "pomodoro:live", owner, "tap");
        String status = next.status;

        PrimaryActionSpec spec;
        // Order matters. Waiting wins first, and a break is checked before paused, so a paused
        // break still offers skip-break rather than resume. Everything else, running focus
        // included, gets pause.
        if ("waiting".equals(status)) {
            spec = new PrimaryActionSpec(
                    2131165345,
                    "app.tauri.local_notify.POMO_ADVANCE",
                    ui.advanceAction
            );
        } else if (next.isBreak()) {
            spec = new PrimaryActionSpec(
                    2131165346,
                    "app.tauri.local_notify.POMO_SKIP_BREAK",
                    ui.skipBreakAction
            );
        } else if ("paused".equals(status)) {
            spec = new PrimaryActionSpec(
                    2131165345,
                    "app.tauri.local_notify.POMO_RESUME",
                    ui.resumeAction
            );
        } else {
            spec = new PrimaryActionSpec(
                    2131165344,
                    "app.tauri.local_notify.POMO_PAUSE",
                    ui.pauseAction
            );
        }

        String stopLabel = ui.stopAction;
        String fallbackText = ui.kindLabel;
        String focusLabel = ui.focusLabel;
        String breakLabel = ui.breakLabel;
        String longBreakLabel = ui.longBreakLabel;
        String pausedLabel = ui.pausedLabel;

        // The distinct request codes 101 and 102 keep the two service PendingIntents apart.
        // FLAG_UPDATE_CURRENT refreshes an existing one, and FLAG_IMMUTABLE gives the explicit
        // mutability flag that newer Android versions require.
        PendingIntent primaryPi = PendingIntent.getService(this,
                101,
                new Intent(this, PomodoroLiveService.class).setAction(spec.serviceAction),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent stopPi = PendingIntent.getService(this,
                102,
                new Intent(this, PomodoroLiveService.class).setAction("app.tauri.local_notify.POMO_STOP"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Integer rounds = next.rounds;
        Integer round = next.round;
        // Built only when both values are known: round 2 of 4 gives "2/4", and either null drops
        // the suffix.
        String roundSuffix = round != null && rounds != null
                ? round + "/" + rounds
                : null;
        String phaseLabel;
        // While waiting, the label names the next phase. Otherwise paused beats the phase, and
        // focus uses focusLabel or presetName depending on StringsKt.isBlank(presetName).
        if ("waiting".equals(status)) {
            if ("long-break".equals(waitingNext)) {
                phaseLabel = ui.waitingLongBreakLabel;
            } else if ("break".equals(waitingNext)) {
                phaseLabel = ui.waitingBreakLabel;
            } else {
                // The upcoming focus round is one past the current one.
                phaseLabel = PomodoroLiveUi.Companion.fillTemplate(ui.waitingFocusTemplate, new Pair[]{
                        new Pair("round",
                                String.valueOf((round != null ? round : 1) + 1))
                });
            }
        } else if ("paused".equals(status)) {
            phaseLabel = pausedLabel;
        } else if (phase.equals("long-break")) {
            phaseLabel = longBreakLabel;
        } else if (phase.equals("break")) {
            phaseLabel = breakLabel;
        } else {
            phaseLabel = StringsKt.isBlank(presetName) ? focusLabel : presetName;
        }
        String notificationTitle = phaseLabel;
        // The suffix is added for every non-waiting status, e.g. phaseLabel + " · 2/4". A paused
        // session without round info appends presetName instead, subject to StringsKt.isBlank(presetName).
        if (roundSuffix != null && !"waiting".equals(status)) {
            notificationTitle = phaseLabel + " · " + roundSuffix;
        } else if ("paused".equals(status) && !StringsKt.isBlank(presetName) && roundSuffix == null) {
            notificationTitle = phaseLabel + " · " + presetName;
        }
        Notification built;
        // The promoted path is taken only on API 36+ and only while the user allows promoted
        // notifications; otherwise the RemoteViews layout below is used.
        if (Build.VERSION.SDK_INT >= 36 &&
                ChannelHelper.canPostPromotedNotifications(getSystemService(NotificationManager.class))) {
            Bundle promotedExtras = new Bundle();
            // Asks the system to show this ongoing notification as promoted.
            promotedExtras.putBoolean("android.requestPromotedOngoing", true);
            Notification.Builder builder = ChannelHelper.createBuilder(this)
                    .setSmallIcon(2131165348)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .addExtras(promotedExtras);
            // The short critical text uses the bare phase label. While waiting it names the next
            // phase, and focus always uses focusLabel, never the preset name or the round.
            String notificationLabel;
            if ("waiting".equals(status)) {
                notificationLabel = "long-break".equals(waitingNext) ? longBreakLabel :
                        "break".equals(waitingNext) ? breakLabel : focusLabel;
            } else if ("paused".equals(status)) {
                notificationLabel = pausedLabel;
            } else if (phase.equals("long-break")) {
                notificationLabel = longBreakLabel;
            } else if (phase.equals("break")) {
                notificationLabel = breakLabel;
            } else {
                notificationLabel = focusLabel;
            }
            ChannelHelper.setShortCriticalText(builder, notificationLabel);
            builder.addAction(new Notification.Action.Builder(null, spec.label, primaryPi).build());
            builder.addAction(new Notification.Action.Builder(null, stopLabel, stopPi).build());
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
            long now = System.currentTimeMillis();
            // The notification shows a live chronometer only while running with a target. A
            // countdown shows it only while the target is still ahead. A count-up keeps ticking
            // past the target: a target 5 s ago with isCountdown false still shows live.
            boolean showsRemaining = "running".equals(status) &&
                    targetAt != null && (!next.isCountdown() || targetAt > now);
            if (showsRemaining && targetAt != null) {
                // setWhen(targetAt) anchors the chronometer, so a countdown runs toward targetAt
                // and a count-up counts from it. The content text falls back to fallbackText when
                // presetName would just repeat the title or StringsKt.isBlank(presetName) holds.
                builder.setContentTitle(notificationTitle)
                        .setContentText(StringsKt.isBlank(presetName) ||
                                presetName.equals(notificationTitle) ?
                                fallbackText : presetName)
                        .setWhen(targetAt)
                        .setShowWhen(true)
                        .setUsesChronometer(true)
                        .setChronometerCountDown(next.isCountdown());
            } else {
                // Paused, waiting or elapsed states show a fixed clock taken from remainingMs at
                // render time, prefixed to the title. It changes only on the next render.
                String remainingText = PomodoroLiveModelsKt.formatClock(next.remainingMs(System.currentTimeMillis()));
                builder.setContentTitle(remainingText + " · " + notificationTitle)
                        .setContentText(StringsKt.isBlank(presetName) ? fallbackText : presetName)
                        .setShowWhen(false);
            }
            built = builder.build();
        } else {
            String packageName = getPackageName();
            RemoteViews remote = new RemoteViews(packageName, 2131427430);
            // Breaks pick the first icon and the first background resource; all other phases pick
            // the second.
            boolean showTomatoIcon = next.isBreak();
            remote.setImageViewResource(2131231044, showTomatoIcon ? 2131165342 : 2131165343);
            remote.setTextViewText(2131231046, notificationTitle);
            long remoteNow = System.currentTimeMillis();
            boolean remoteRunning = "running".equals(status) &&
                    targetAt != null && (!next.isCountdown() || targetAt > remoteNow);
            if (remoteRunning && targetAt != null) {
                long remoteDelta = targetAt - System.currentTimeMillis();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Clamping by direction keeps a countdown from starting below zero and a count-up
                // base from lying in the future. A countdown target 90,000 ms ahead gives base =
                // elapsedRealtime + 90,000, reaching zero at that moment. A count-up target 30,000
                // ms ago gives base = elapsedRealtime − 30,000, so it shows 0:30 and climbs.
                long remainingMs = next.isCountdown() ?
                        Math.max(0L, remoteDelta) : Math.min(0L, remoteDelta);
                // Chronometer bases are measured on the elapsed-realtime clock.
                long base = remainingMs + elapsedRealtime;
                // The chronometer and the static text view share one slot; exactly one of them is
                // visible.
                remote.setViewVisibility(2131231043, View.VISIBLE);
                remote.setViewVisibility(2131231045, View.GONE);
                remote.setChronometerCountDown(2131231043, next.isCountdown());
                remote.setChronometer(2131231043, base, null, true);
            } else {
                String staticTime = PomodoroLiveModelsKt.formatClock(next.remainingMs(System.currentTimeMillis()));
                remote.setViewVisibility(2131231043, View.GONE);
                remote.setViewVisibility(2131231045, View.VISIBLE);
                remote.setTextViewText(2131231045, staticTime);
            }
            int placeholderBackground = showTomatoIcon ? 2131165306 : 2131165307;
            remote.setInt(2131231041, "setBackgroundResource", placeholderBackground);
            remote.setImageViewResource(2131231041, spec.iconRes);
            remote.setContentDescription(2131231041, spec.label);
            // The primary button sends spec.serviceAction back to onStartCommand; the stop button
            // sends POMO_STOP.
            remote.setOnClickPendingIntent(2131231041, primaryPi);
            remote.setContentDescription(2131231042, stopLabel);
            remote.setOnClickPendingIntent(2131231042, stopPi);
            // The title always carries the clock as computed at render time, even when the layout
            // shows a live chronometer.
            String stopStateLabel = PomodoroLiveModelsKt.formatClock(next.remainingMs(System.currentTimeMillis()));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "tau_pomodoro_live");
            builder.setSmallIcon(2131165348);
            builder.setContentTitle(stopStateLabel + " · " + notificationTitle);
            builder.setContentText(StringsKt.isBlank(presetName) ? fallbackText : presetName);
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            builder.setLocalOnly(true);
            builder.setCategory(Notification.CATEGORY_SERVICE);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(remote);
            builder.setCustomBigContentView(remote);
            if (contentIntent != null) {
                builder.setContentIntent(contentIntent);
            }
            built = builder.build();
        }

        Notification notification = built;
        // startForeground is called on every render. The first call meets the foreground-start
        // requirement, and later calls replace the notification under the same id. On API 34+ the
        // call goes through ForegroundCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundCompat.startForegroundCompat(this, notification);
        } else {
            startForeground(7368557, notification);
        }
        String renderedLine = "pomodoro-live-rendered session=" + next.sessionId +
                " status=" + status + " phase=" + phase + " target_at=" + targetAt +
                " remain_ms=" + next.remainMs;
        NotifyDiagnostics.INSTANCE.appendEvent(this, renderedLine, "info");

        // Any earlier expiry callback is dropped before deciding, so a paused, count-up or waiting
        // render leaves none pending.
        if (expiryTask != null) {
            mainHandler.removeCallbacks(expiryTask);
        }
        expiryTask = null;
        boolean needsExpiry = "running".equals(status) &&
                next.isCountdown() && targetAt != null;
        if (needsExpiry && targetAt != null) {
            // delta holds the absolute target time, not a difference; dueInMs is the gap to it. A
            // target 25,000 ms ahead posts with 25,000, and a target already passed posts with 0,
            // so the check runs on the next loop pass.
            long delta = targetAt;
            long baseElapsedRealtime = SystemClock.elapsedRealtime();
            long baseUptimeMillis = SystemClock.uptimeMillis();
            long dueInMs = delta - System.currentTimeMillis();
            if (dueInMs < 0L) {
                dueInMs = 0L;
            }
            NotifyDiagnostics.INSTANCE.appendEvent(this,
                    "pomodoro-live-expiry-scheduled at=" + delta + " in_ms=" + dueInMs, "info");
            expiryTask = new PomodoroExpiryRunnable(baseElapsedRealtime, baseUptimeMillis, this, delta);
            // postDelayed counts uptime, which pauses in deep sleep, so the check can run late.
            // ExpiryCheckRunnable receives both clock bases taken above, along with the target.
            mainHandler.postDelayed(expiryTask, dueInMs);
        }
    }

    // Bit 2 of defaults sets skipStop; bit 4 replaces onFinish with a no-op.
    public static void dispatchNative(PomodoroLiveService service, String actionKind,
                                      Function0 onFinish, int defaults) {
        // Example: defaults 6 gives skipStop true (6 & 2) and the no-op callback (6 & 4). Defaults
        // 4 gives the no-op with skipStop false.
        boolean skipStop = (defaults & 2) != 0;
        Function0 actionDone = (defaults & 4) != 0 ?
                PomodoroLiveService$dispatchNative$1.noOpAction : onFinish;
        // The queue time, on the elapsed-realtime clock, is handed to DispatchNativeTask along
        // with the action.
        long queuedAtMs = SystemClock.elapsedRealtime();
        NotifyDiagnostics.INSTANCE.appendEvent(service,
                "pomodoro-live-action-queued action=".concat(actionKind), "info");
        // The wake lock is taken before queueing, so the CPU stays up until finish runs or the 10
        // s timeout ends. From here on, finish owns its release.
        PowerManager.WakeLock wakeLock = service.acquireSettleWakeLock();
        PomodoroLiveService$dispatchNative$finish$1 finish =
                new PomodoroLiveService$dispatchNative$finish$1(actionDone, wakeLock);
        try {
            service.executor.execute(new PomodoroActionRunnable(service, actionKind, queuedAtMs, finish, skipStop));
        } catch (Exception error) {
            NotifyDiagnostics.INSTANCE.appendEvent(service,
                    "pomodoro-live-dispatch-failed action=" + actionKind + " error=" +
                            error.getClass().getSimpleName(), "warn");
            finish.invoke();
        }
    }

    /**
     * Value holder for the single primary button: the service action it fires, its label and its
     * icon. iconRes is used only by the RemoteViews path, because the promoted actions are built
     * with a null icon. serviceAction must be non-null, since equals and hashCode call methods on
     * it.
     */
    public static final class PrimaryActionSpec {
        public final String serviceAction;
        public final String label;
        public final int iconRes;

        public PrimaryActionSpec(int iconRes, String serviceAction, String label) {
            this.serviceAction = serviceAction;
            this.label = label;
            this.iconRes = iconRes;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof PrimaryActionSpec)) return false;
            PrimaryActionSpec that = (PrimaryActionSpec) other;
            return this.serviceAction.equals(that.serviceAction) &&
                    Objects.equals(this.label, that.label) &&
                    this.iconRes == that.iconRes;
        }

        @Override
        public final int hashCode() {
            // Mixes the same three fields that equals compares, so equal specs hash alike.
            int result = this.serviceAction.hashCode() * 31;
            int combined = HashCodes.step(this.label, result, 31);
            return Integer.hashCode(this.iconRes) + combined;
        }

        @Override
        public final String toString() {
            return "PrimaryActionSpec(" +
                    "serviceAction=" + this.serviceAction + ", " +
                    "label=" + this.label + ", " +
                    "iconRes=" + this.iconRes +
                    ")";
        }
    }

    public static final class Companion {
        /**
         * A null snapshot ends the session: pomodoro alarms are replaced using an empty list, and a
         * live service is stopped. A non-null snapshot is sent as POMO_SYNC JSON when notifications
         * are enabled; otherwise a live service is stopped and the alarms are left untouched.
         */
        public static void syncService(Context context, PomodoroLiveSnapshot snapshot) throws JSONException {
            if (snapshot == null) {
                ReminderStore.INSTANCE.replacePomodoroAlarms(context,
                        CollectionsKt.emptyList(),
                        ReminderStore.loadPomodoroUi(context));
                if (instance != null) {
                    // instance is cleared before stopService, so a sync arriving right after
                    // treats the service as gone and starts it afresh. Stop failures are ignored.
                    instance = null;
                    try {
                        context.stopService(new Intent(context, PomodoroLiveService.class));
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            NotificationManagerCompat settings = NotificationManagerCompat.from(context);
            if (!settings.areNotificationsEnabled()) {
                if (instance != null) {
                    instance = null;
                    try {
                        context.stopService(new Intent(context, PomodoroLiveService.class));
                    } catch (Exception ignored) {
                    }
                }
                return;
            }

            Intent startIntent = new Intent(context, PomodoroLiveService.class)
                    .setAction("app.tauri.local_notify.POMO_SYNC");
            // Nullable fields are written only when set, so the parser in the POMO_SYNC branch
            // sees them as absent rather than as JSON null.
            JSONObject json = new JSONObject()
                    .put("sessionId", snapshot.sessionId)
                    .put("owner", snapshot.owner)
                    .put("presetName", snapshot.presetName)
                    .put("status", snapshot.status)
                    .put("mode", snapshot.mode)
                    .put("phase", snapshot.phase);
            if (snapshot.waitingNext != null) {
                json.put("waitingNext", snapshot.waitingNext);
            }
            if (snapshot.round != null) {
                json.put("round", (int) snapshot.round);
            }
            if (snapshot.rounds != null) {
                json.put("rounds", (int) snapshot.rounds);
            }
            if (snapshot.remainMs != null) {
                json.put("remainMs", (long) snapshot.remainMs);
            }
            if (snapshot.targetAt != null) {
                json.put("targetAt", (long) snapshot.targetAt);
            }
            json.put("elapsedMs", snapshot.elapsedMs)
                    .put("syncedAt", snapshot.syncedAt);
            Intent intent = startIntent.putExtra("snapshot", json.toString());
            try {
                // A live instance is already foreground and gets a plain startService. Otherwise
                // API 26+ uses ChannelHelper.startForegroundService, and the POMO_SYNC branch
                // renders, and so calls startForeground, before doing anything else.
                if (instance != null) {
                    context.startService(intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ChannelHelper.startForegroundService(context, intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception error) {
                NotifyDiagnostics.INSTANCE.appendEvent(context,
                        "pomodoro-live-start-failed error=" + error.getClass().getSimpleName(),
                        "warn");
            }
        }
    }
}
