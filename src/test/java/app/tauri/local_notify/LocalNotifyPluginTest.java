/*
 * Drives the local-notify plugin through the activity's plugin manager under Robolectric and
 * checks what it does to the shadowed notification and alarm managers, the reminder store and the
 * started services. Each test gets a fresh activity from start, and run idles the main looper
 * after every command, so work posted there has finished before the assertions. The pomodoro tests
 * build the live service by hand from the intent the plugin started, then poll with await because
 * their results arrive off the main looper.
 */
package app.tauri.local_notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.PluginManager;
import com.velmeren.tau_mobile.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotifyPluginTest {
    private static final long FUTURE = 4_102_444_800_000L;
    private ActivityController<MainActivity> controller;
    private Application app;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume, so its plugin manager is
        // ready before any command runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        app = controller.get().getApplication();
        // Granting POST_NOTIFICATIONS up front lets post and fired alarms show notifications; the
        // permission test denies it again on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Parses args as a JSON object and returns the Invoke without waiting for it to be done;
     * idling drains only the main looper, so work finishing on other threads needs await.
     */
    private Invoke run(String command, String args) throws Exception {
        Invoke invoke = controller.get().pluginManager.run("local-notify", command, new JSObject(args));
        shadowOf(Looper.getMainLooper()).idle();
        return invoke;
    }

    private static String item(String key, long at) {
        return "{\"key\":\"" + key + "\",\"owner\":\"todo\",\"kind\":\"todo\",\"ownerId\":2,\"title\":\"Pay rent\",\"body\":\"today\",\"at\":" + at + "}";
    }

    private Invoke schedule(String... items) throws Exception {
        return run("schedule", "{\"snoozeMinutes\":5,\"owners\":[\"todo\"],\"items\":[" + String.join(",", items) + "]}");
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * The pending count that permissionState reports; the tests below see it fall to zero after an
     * alarm fires or an owner is cancelled.
     */
    private int pending() throws Exception {
        return run("permissionState", "{}").result.getInt("pending");
    }

    @Test
    public void postShowsANotificationWhoseTapIsQueuedForTakeActions() throws Exception {
        assertNull(run("post", "{\"key\":\"todo:1\",\"title\":\"Call Ann\",\"body\":\"at noon\"}").error);
        Notification shown = notifications.getNotification("todo:1".hashCode());
        assertEquals("Call Ann", title(shown));
        assertEquals("通知缺少标题", run("post", "{\"key\":\"todo:3\"}").error);

        // getSavedIntent recovers the intent inside the PendingIntent, and newIntent hands it to
        // the activity the way a tap would.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        controller.newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification("todo:1".hashCode()));
        JSONArray actions = run("takeActions", "{}").result.getJSONArray("actions");
        assertEquals(1, actions.length());
        assertEquals("tap", actions.getJSONObject(0).getString("action"));
        assertEquals("todo", actions.getJSONObject(0).getString("owner"));
        assertEquals(0, run("takeActions", "{}").result.getJSONArray("actions").length());
    }

    /**
     * One scheduled item is stored and arms an alarm at exactly its at time; firing that alarm
     * shows the reminder with the asserted label on its first action and leaves nothing pending.
     */
    @Test
    public void scheduleStoresAndArmsAndTheAlarmShowsTheReminder() throws Exception {
        long at = System.currentTimeMillis() + 60_000;
        assertEquals(1, schedule(item("todo:2", at)).result.getInt("pending"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);

        // Idling after fireAlarm lets the work that delivery posts to the main looper run before
        // the notification is looked up.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = notifications.getNotification("todo:2".hashCode());
        assertEquals("Pay rent", title(shown));
        assertEquals("完成", shown.actions[0].title.toString());
        assertEquals(0, pending());
    }

    @Test
    public void snoozeActionAndCommandKeepOneSnoozePerOwnerThatCancelOwnerDrops() throws Exception {
        schedule(item("todo:2", System.currentTimeMillis() + 60_000));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = notifications.getNotification("todo:2".hashCode());
        Intent snooze = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        new ReminderActionReceiver().onReceive(app, snooze);
        assertNull(notifications.getNotification("todo:2".hashCode()));
        ReminderEntry snoozed = ReminderStore.INSTANCE.loadEntries(app).get("todo:snooze");
        assertNotNull(snoozed);
        // Math.abs allows for the receiver's clock reading and the test's reading differing in
        // either direction, within five seconds.
        assertTrue(Math.abs(snoozed.at - (System.currentTimeMillis() + 5 * 60_000)) < 5_000);

        assertNull(run("snooze", item("todo:4", 1)).error);
        assertEquals(1, pending());
        assertNull(run("cancelOwner", "{\"owner\":\"todo\"}").error);
        assertEquals(0, pending());
    }

    @Test
    public void bootRearmsStoredRemindersAndDropsLongPastOnes() throws Exception {
        schedule(item("todo:5", FUTURE), item("todo:6", System.currentTimeMillis() - 120_000));
        ReminderStore.cancelAlarm(app, "todo:5");
        int before = alarms.getScheduledAlarms().size();
        new ReminderBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(before + 1, alarms.getScheduledAlarms().size());
        assertEquals(List.of("todo:5"), new ArrayList<>(ReminderStore.INSTANCE.loadEntries(app).keySet()));
    }

    @Test
    public void foregroundBannerTakesAnAlarmInsteadOfANotification() throws Exception {
        // events collects what the plugin emits to this listener; it is read only after the alarm
        // has fired.
        List<JSObject> delivered = run("registerListener", "{\"event\":\"delivered\",\"handler\":\"h\"}").events;
        // With the foreground banner on, the fired alarm posts no notification and sends a
        // delivered event carrying the key instead.
        assertNull(run("setForegroundBanner", "{\"enabled\":true}").error);
        schedule(item("todo:7", System.currentTimeMillis() + 60_000));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification("todo:7".hashCode()));
        assertEquals("todo:7", delivered.get(0).getString("key"));
    }

    /**
     * A running snapshot makes the plugin start the live service with a POMO_SYNC intent, and the
     * live title ends with preset name, round and rounds; syncing an empty object stops the
     * service.
     */
    @Test
    public void syncPomodoroLiveStartsAndStopsTheLiveService() throws Exception {
        assertNull(run("syncPomodoroLive", "{\"snapshot\":{\"sessionId\":1,\"owner\":\"pomodoro\",\"presetName\":\"Work\","
                + "\"status\":\"running\",\"mode\":\"countdown\",\"phase\":\"focus\",\"round\":2,\"rounds\":4,\"elapsedMs\":0,"
                + "\"remainMs\":1500000,\"targetAt\":" + FUTURE + ",\"syncedAt\":1}}").error);
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("app.tauri.local_notify.POMO_SYNC", sync.getAction());
        // Robolectric records started services without running them, so the test builds the
        // service from that intent; startCommand passes flags 0 and start id 1.
        PomodoroLiveService service = Robolectric.buildService(PomodoroLiveService.class, sync).create().startCommand(0, 1).get();
        assertEquals("Work", service.snapshot.presetName);
        Notification live = shadowOf(service).getLastForegroundNotification();
        assertTrue(String.valueOf(live.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith("Work · 2/4"));

        assertNull(run("syncPomodoroLive", "{}").error);
        assertEquals(PomodoroLiveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Runs the main looper until the condition holds; the core answers on the service's executor. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after five seconds without failing, so the assertion that follows is what
        // reports a timeout.
        long end = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeping lets other threads make progress, and idling then runs whatever they posted
            // to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Syncs a running session and starts the live service as Android does; the core arms its alarm. */
    private PomodoroLiveService startLive(String args) throws Exception {
        run("syncPomodoroLive", args);
        PomodoroLiveService service = Robolectric.buildService(PomodoroLiveService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Waits for exactly one scheduled alarm, so it assumes no other alarm was armed earlier in
        // the test.
        await(() -> alarms.getScheduledAlarms().size() == 1);
        return service;
    }

    private View primaryButton(PomodoroLiveService service) {
        // Inflates the last foreground notification's RemoteViews into a throwaway parent and
        // finds the primary button by its raw view id.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app))
                .findViewById(2131231041);
    }

    /**
     * A running session's primary button reads Pause and an alarm is armed at targetAt. The click
     * sends POMO_PAUSE, which the test delivers by hand with start id 2; once the snapshot reads
     * paused, the rerendered button reads Resume and no alarm is left.
     */
    @Test
    public void liveNotificationButtonGoesThroughTheCoreAndRerenders() throws Exception {
        PomodoroLiveService service = startLive("{\"ui\":{\"pauseAction\":\"Pause\",\"resumeAction\":\"Resume\"},\"snapshot\":{\"sessionId\":1,"
                + "\"owner\":\"pomodoro\",\"status\":\"running\",\"mode\":\"countdown\",\"phase\":\"focus\",\"elapsedMs\":0,"
                + "\"remainMs\":1500000,\"targetAt\":" + FUTURE + ",\"syncedAt\":1}}");
        assertEquals(FUTURE, alarms.getScheduledAlarms().get(0).triggerAtTime);

        View pause = primaryButton(service);
        assertEquals("Pause", pause.getContentDescription());
        pause.performClick();
        Intent pressed = shadowOf(app).getNextStartedService();
        assertEquals("app.tauri.local_notify.POMO_PAUSE", pressed.getAction());
        service.onStartCommand(pressed, 0, 2);
        await(() -> "paused".equals(service.snapshot.status));
        assertEquals("Resume", primaryButton(service).getContentDescription());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * A 300 ms focus phase in round 1: once the core's alarm fires after the end, the session
     * moves to waiting, a reminder keyed pomodoro:1 is posted with the asserted title and text,
     * and the live title contains the asserted waiting text.
     */
    @Test
    public void phaseEndAlarmPostsTheReminderOfTheEndedRoundAndWaits() throws Exception {
        long end = System.currentTimeMillis() + 300;
        PomodoroLiveService service = startLive("{\"snapshot\":{\"sessionId\":1,\"owner\":\"pomodoro\",\"status\":\"running\","
                + "\"mode\":\"countdown\",\"phase\":\"focus\",\"round\":1,\"rounds\":4,\"elapsedMs\":0,"
                + "\"remainMs\":300,\"targetAt\":" + end + ",\"syncedAt\":1}}");
        // The alarm is fired only after the clock has passed end, so the phase is over when the
        // core handles it.
        await(() -> System.currentTimeMillis() > end);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        await(() -> "waiting".equals(service.snapshot.status));

        Notification reminder = notifications.getNotification("pomodoro:1".hashCode());
        assertEquals("第 1 轮完成，休息 5 分钟", String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("打开 Tau 继续下一阶段", String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Notification live = shadowOf(service).getLastForegroundNotification();
        assertTrue(String.valueOf(live.extras.getCharSequence(Notification.EXTRA_TITLE)).contains("待开始休息"));
    }

    /**
     * With the permission denied, requestPermission leaves its Invoke unfinished and asks for
     * POST_NOTIFICATIONS; the granted result completes it as granted, and a second request answers
     * granted straight away.
     */
    @Test
    public void requestPermissionAsksOnlyWhileNotDecided() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Invoke asked = run("requestPermission", "{}");
        assertFalse(asked.done);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Result code 0 equals PackageManager.PERMISSION_GRANTED.
        controller.get().onRequestPermissionsResult(PluginManager.PERMISSION_REQUEST,
                new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
        assertEquals("granted", asked.result.getString("notifications"));
        assertEquals("granted", run("requestPermission", "{}").result.getString("notifications"));
    }

    /**
     * Target exactAlarm opens the exact-alarm request page for the app's package URI; with no
     * target the app's notification settings open, with the package passed as the APP_PACKAGE
     * extra.
     */
    @Test
    public void openSettingsOpensThePageOfItsTarget() throws Exception {
        run("openSettings", "{\"target\":\"exactAlarm\"}");
        Intent exact = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", exact.getAction());
        assertEquals("package:com.velmeren.tau_mobile", exact.getDataString());
        run("openSettings", "{}");
        Intent channels = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", channels.getAction());
        assertEquals("com.velmeren.tau_mobile", channels.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
