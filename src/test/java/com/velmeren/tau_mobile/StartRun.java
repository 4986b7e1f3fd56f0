// The start (Robolectric is the host): starts MainActivity from the manifest's launch intent, then
// runs each step of a JSON steps file (-Dsteps=path, default steps/example.json) and prints its
// result. After each step it plays the rest of the host as Android does: it runs the services that
// the app started, and prints what they were handed, command results that came later, channel
// events and each new script handed to the page. Run: mvn -B test -Dtest=StartRun [-Dsteps=my-steps.json]
package com.velmeren.tau_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.service.quicksettings.TileService;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StartRun {
    private static final Map<String, Integer> WIDGET_LAYOUTS = Map.of(
            "TauTodayWidgetProvider", 2131427441,
            "TauCaptureWidgetProvider", 2131427439,
            "TauFlashcardWidgetProvider", 2131427440);

    private Application app;
    private ActivityController<MainActivity> controller;
    /** Each command's invoke with its step, and how many of its events are printed. */
    private final Map<Invoke, String> invokes = new java.util.LinkedHashMap<>();
    private final Map<Invoke, Integer> printed = new java.util.HashMap<>();
    /** Invokes whose result is printed. */
    private final Set<Invoke> settled = new HashSet<>();
    /** The running services by class name, each one instance as on a device. */
    private final Map<String, ServiceController<? extends Service>> services = new java.util.LinkedHashMap<>();
    private int startId;
    /** The permission request that grant or deny answered last. */
    private ShadowActivity.PermissionsRequest answered;
    private String script;
    private int widgetId;
    /** The page's dialog that is open, and what went back to the page from it. */
    private JsResult dialog;
    private JsResult returned;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // On a device the platform gives "AndroidKeyStore"; here the host installs the stand-in.
        keystore.AndroidKeyStoreProvider.install();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        System.out.println("started " + controller.get().getComponentName().getClassName());
        host();
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(
                Paths.get(System.getProperty("steps", "steps/example.json"))), StandardCharsets.UTF_8));
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            String result;
            try {
                result = step(step);
            } catch (Exception e) {
                result = "failed: " + e;
            }
            System.out.println("step " + (i + 1) + " " + step + "\n  -> " + result);
            try {
                host();
            } catch (Exception e) {
                System.out.println("  host failed: " + e);
            }
        }
    }

    /** What Android does after a step: runs the started services, then prints what came of it. */
    private void host() throws Exception {
        settle();
        services();
        for (Map.Entry<Invoke, String> entry : invokes.entrySet()) {
            Invoke invoke = entry.getKey();
            int from = printed.getOrDefault(invoke, 0);
            for (int e = from; e < invoke.events.size(); e++) {
                System.out.println("  event of " + entry.getValue() + ": " + invoke.events.get(e));
            }
            printed.put(invoke, invoke.events.size());
            if (invoke.done && settled.add(invoke)) System.out.println("  result of " + entry.getValue() + ": " + result(invoke));
        }
        String last = shadowOf(controller.get().webView).getLastEvaluatedJavascript();
        if (last != null && !last.equals(script)) System.out.println("  script to the page: " + last);
        script = last;
    }

    /**
     * Each service that the app started is created once and every intent for it goes to
     * onStartCommand of that instance; one that the app stops or that stops itself is destroyed.
     */
    private void services() throws Exception {
        for (boolean moved = true; moved; ) {
            moved = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; moved = true) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
                System.out.println("  service " + name.substring(name.lastIndexOf('.') + 1) + " <- " + intent.getAction());
                service.withIntent(intent).startCommand(0, ++startId);
                settle();
            }
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; moved = true) {
                destroy(intent.getComponent().getClassName());
            }
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    destroy(name);
                    moved = true;
                }
            }
        }
    }

    private void destroy(String name) {
        ServiceController<? extends Service> service = services.remove(name);
        if (service == null) return;
        service.destroy();
        System.out.println("  service " + name.substring(name.lastIndexOf('.') + 1) + " destroyed");
    }

    /** Runs the main looper until the app lets go of its wake lock (work on its own threads). */
    private static void settle() throws InterruptedException {
        idle();
        long end = System.currentTimeMillis() + 2_000;
        while (ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld()
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    private String step(JSONObject step) throws Exception {
        if (step.has("grant")) {
            shadowOf(app).grantPermissions(step.getString("grant"));
            return "granted" + answer();
        }
        if (step.has("deny")) {
            shadowOf(app).denyPermissions(step.getString("deny"));
            return "denied" + answer();
        }
        if (step.has("tap")) {
            PendingIntent content = shown(step.getString("tap")).contentIntent;
            if (content == null) return "nothing to tap";
            return send(content);
        }
        if (step.has("press")) return press(step.getString("press"));
        if (step.has("click")) {
            View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(
                    app.getResources().getIdentifier(step.getString("click"), "id", app.getPackageName()));
            int broadcasts = shadowOf(app).getBroadcastIntents().size();
            view.performClick();
            return "clicked" + delivered(broadcasts);
        }
        if (step.has("dialog")) return dialog(step);
        if (step.has("button")) return button(step);
        if (step.has("plugin")) return command(step);
        if (step.has("broadcast")) {
            Intent intent = intent(step.optJSONObject("intent") != null ? step.getJSONObject("intent") : new JSONObject());
            String receiver = step.getString("broadcast");
            intent.setClassName(app, receiver.contains(".") ? receiver : getClass().getPackage().getName() + "." + receiver);
            app.sendBroadcast(intent);
            idle();
            android.app.AlarmManager alarms = app.getSystemService(android.app.AlarmManager.class);
            return "sent; alarms scheduled " + shadowOf(alarms).getScheduledAlarms().size() + ", notifications shown "
                    + app.getSystemService(android.app.NotificationManager.class).getActiveNotifications().length;
        }
        if (step.has("intent")) {
            Intent intent = intent(step.getJSONObject("intent"));
            Set<String> before = shares();
            controller.newIntent(intent);
            idle();
            String result = "delivered; activity intent " + describe(controller.get().getIntent());
            return intent.getAction() != null && intent.getAction().startsWith(Intent.ACTION_SEND) ? result + "; " + share(before) : result;
        }
        if (step.has("audioTrack")) {
            android.media.MediaFormat format = android.media.MediaFormat.createAudioFormat(
                    android.media.MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 1);
            org.robolectric.shadows.ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(
                    step.getString("audioTrack")), format, new byte[4096]);
            return "audio track in " + step.getString("audioTrack");
        }
        if (step.has("speech")) {
            org.robolectric.shadows.ShadowSpeechRecognizer recognizer = shadowOf(
                    org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer());
            android.os.Bundle results = new android.os.Bundle();
            results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION,
                    new java.util.ArrayList<>(java.util.List.of(step.getString("speech"))));
            recognizer.triggerOnReadyForSpeech(new android.os.Bundle());
            recognizer.triggerOnResults(results);
            return "heard \"" + step.getString("speech") + "\"";
        }
        if (step.has("notifications")) {
            StringBuilder out = new StringBuilder("shown:");
            for (android.service.notification.StatusBarNotification shown : app.getSystemService(
                    android.app.NotificationManager.class).getActiveNotifications()) {
                out.append(" \"").append(shown.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append('"');
            }
            return out.toString();
        }
        if (step.has("alarm")) {
            org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
            if (next == null) return "no alarm";
            return fire(alarms, next);
        }
        if (step.has("wait")) return pass(step.getLong("wait"));
        if (step.has("screen")) {
            boolean on = "on".equals(step.getString("screen"));
            shadowOf(app.getSystemService(android.os.PowerManager.class)).setIsInteractive(on);
            idle();
            return "screen " + (on ? "on" : "off");
        }
        if (step.has("widget")) return widget(step);
        if (step.has("tile")) {
            Class<? extends TileService> tile = Class.forName(getClass().getPackage().getName() + "."
                    + step.getString("tile")).asSubclass(TileService.class);
            QuickSettingsHost.bind(tile).onClick();
            idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            return started == null ? "nothing started" : "started " + describe(started);
        }
        return "unknown step";
    }

    /**
     * Time passes as on a device: real time for the wall clock, the main looper's clock by as
     * much, then each alarm whose time has come fires.
     */
    private String pass(long ms) throws Exception {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle();
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        StringBuilder out = new StringBuilder("waited " + ms + " ms");
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean wallClock = alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime > now) continue;
            out.append("; ").append(fire(alarms, alarm));
            settle();
        }
        return out.toString();
    }

    private static String fire(org.robolectric.shadows.ShadowAlarmManager alarms,
            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        idle();
        return "fired " + describe(shadowOf(alarm.operation).getSavedIntent());
    }

    private Set<String> shares() {
        String[] names = new File(app.getCacheDir(), "incoming-share").list();
        return names == null ? new HashSet<>() : new HashSet<>(java.util.Arrays.asList(names));
    }

    /** Waits for the copy that this share made in cache/incoming-share and prints its manifest. */
    private String share(Set<String> before) throws Exception {
        File shares = new File(app.getCacheDir(), "incoming-share");
        long end = System.currentTimeMillis() + 2_000;
        while (System.currentTimeMillis() < end) {
            File[] dirs = shares.listFiles(dir -> !before.contains(dir.getName()) && new File(dir, "manifest.json").exists());
            if (dirs != null && dirs.length > 0) {
                Thread.sleep(50);
                idle();
                return "copied to " + dirs[0].getName() + ": " + new String(Files.readAllBytes(
                        new File(dirs[0], "manifest.json").toPath()), StandardCharsets.UTF_8);
            }
            Thread.sleep(20);
        }
        return "nothing copied";
    }

    /** Answers a pending permission request as the system dialog does, with the current grants. */
    private String answer() throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request == null || request == answered) return "";
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = controller.get().checkSelfPermission(request.requestedPermissions[i]);
        }
        // The system dialog's result goes back to the activity that asked, which hands it on.
        shadowOf(controller.get()).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(
                request.requestedPermissions), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
        StringBuilder out = new StringBuilder("; answered the request:");
        for (int i = 0; i < results.length; i++) {
            out.append(' ').append(request.requestedPermissions[i])
                    .append(results[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied");
        }
        return out.toString();
    }

    /** The shown notification whose title holds the text. */
    private Notification shown(String title) {
        for (android.service.notification.StatusBarNotification shown : app.getSystemService(
                NotificationManager.class).getActiveNotifications()) {
            CharSequence text = shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            if (text != null && text.toString().contains(title)) return shown.getNotification();
        }
        throw new IllegalArgumentException("no notification titled " + title);
    }

    /** Presses the button with that title on a shown notification: an action or a button of its layout. */
    private String press(String title) throws Exception {
        for (android.service.notification.StatusBarNotification shown : app.getSystemService(
                NotificationManager.class).getActiveNotifications()) {
            Notification notification = shown.getNotification();
            if (notification.actions != null) {
                for (Notification.Action action : notification.actions) {
                    if (title.contentEquals(action.title)) return send(action.actionIntent);
                }
            }
            if (notification.contentView != null) {
                FrameLayout parent = new FrameLayout(app);
                View layout = notification.contentView.apply(app, parent);
                ArrayList<View> found = new ArrayList<>();
                layout.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (!found.isEmpty()) {
                    int broadcasts = shadowOf(app).getBroadcastIntents().size();
                    found.get(0).performClick();
                    return "pressed" + delivered(broadcasts);
                }
            }
        }
        return "no button " + title;
    }

    private String send(PendingIntent intent) throws Exception {
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        intent.send();
        return "sent" + delivered(broadcasts);
    }

    /**
     * Delivers what a touch sent as on a device: an activity intent for MainActivity goes to the
     * running one as a new intent; broadcasts reach their receivers; services run after the step.
     */
    private String delivered(int broadcasts) throws Exception {
        idle();
        StringBuilder out = new StringBuilder();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                controller.newIntent(started);
                idle();
                out.append("; new intent to MainActivity ").append(describe(started));
            } else {
                out.append("; started ").append(describe(started));
            }
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = broadcasts; i < sent.size(); i++) out.append("; broadcast ").append(describe(sent.get(i)));
        return out.toString();
    }

    /** Calls MainActivity's WebChromeClient as the WebView does for the page's alert, confirm or prompt. */
    private String dialog(JSONObject step) throws Exception {
        WebChromeClient chrome = shadowOf(controller.get().webView).getWebChromeClient();
        String kind = step.getString("dialog");
        String message = step.optString("message", "");
        returned = null;
        JsResult.ResultReceiver receiver = result -> returned = result;
        String url = RustWebView.APP_URL;
        if (kind.equals("prompt")) {
            dialog = new JsPromptResult(receiver);
            chrome.onJsPrompt(controller.get().webView, url, message, step.optString("default", ""), (JsPromptResult) dialog);
        } else {
            dialog = new JsResult(receiver);
            if (kind.equals("confirm")) {
                chrome.onJsConfirm(controller.get().webView, url, message, dialog);
            } else {
                chrome.onJsAlert(controller.get().webView, url, message, dialog);
            }
        }
        idle();
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (shown == null || !shown.isShowing()) return "no dialog shown";
        StringBuilder out = new StringBuilder("shown: \"").append(shadowOf(shown).getMessage()).append('"');
        if (shadowOf(shown).getView() instanceof EditText) {
            out.append(", text \"").append(((EditText) shadowOf(shown).getView()).getText()).append('"');
        }
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (shown.getButton(which).getVisibility() == View.VISIBLE) out.append(", button ").append(shown.getButton(which).getText());
        }
        return out.toString();
    }

    /** Types the text into the open prompt, presses its button or back, and prints what went to the page. */
    private String button(JSONObject step) throws Exception {
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (shown == null || !shown.isShowing()) return "no dialog shown";
        if (step.has("text")) ((EditText) shadowOf(shown).getView()).setText(step.getString("text"));
        String button = step.getString("button");
        if (button.equals("back")) {
            shown.onBackPressed();
        } else {
            shown.getButton(button.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        idle();
        if (returned == dialog) {
            return dialog instanceof JsPromptResult ? "to the page: \"" + ((JsPromptResult) dialog).getStringResult() + "\""
                    : "to the page: confirmed";
        }
        return shadowOf(dialog).wasCancelled() ? "to the page: cancelled" : "nothing to the page; dialog still shown " + shown.isShowing();
    }

    private String command(JSONObject step) throws Exception {
        JSONObject args = step.optJSONObject("args");
        Invoke invoke = controller.get().pluginManager.run(step.getString("plugin"),
                step.getString("command"), new JSObject(args == null ? "{}" : args.toString()));
        invokes.put(invoke, step.getString("plugin") + " " + step.getString("command")
                + (args != null && args.has("event") ? " " + args.getString("event") : ""));
        synchronized (invoke) {
            long end = System.currentTimeMillis() + 2_000;
            while (!invoke.done && System.currentTimeMillis() < end) {
                idle();
                invoke.wait(50);
            }
        }
        idle();
        String result = !invoke.done ? "pending" : result(invoke);
        if (invoke.done) settled.add(invoke);
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? result : result + "; started " + describe(started);
    }

    private static String result(Invoke invoke) {
        return invoke.error != null ? "rejected: " + invoke.error : "resolved: " + invoke.result;
    }

    private String widget(JSONObject step) throws Exception {
        if (step.has("snapshot")) {
            JSONObject snapshot = step.getJSONObject("snapshot");
            if (!snapshot.has("date")) {
                snapshot.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()));
            }
            Files.write(new File(app.getFilesDir(), "widget-snapshot.json").toPath(),
                    snapshot.toString().getBytes(StandardCharsets.UTF_8));
        }
        String name = step.getString("widget");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgetId = widgets.createWidget(Class.forName(getClass().getPackage().getName() + "." + name)
                .asSubclass(android.appwidget.AppWidgetProvider.class), WIDGET_LAYOUTS.get(name));
        StringBuilder out = new StringBuilder("widget " + id + ":");
        texts(widgets.getViewFor(id), out);
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(' ').append(app.getResources().getResourceEntryName(view.getId()))
                    .append("=\"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static String describe(Intent intent) {
        return (intent.getComponent() == null ? "" : intent.getComponent().getShortClassName() + " ")
                + intent.getAction() + " " + intent.getDataString() + " " + intent.getType()
                + (intent.getExtras() == null ? "" : " " + new java.util.TreeSet<>(intent.getExtras().keySet()));
    }

    private static Intent intent(JSONObject spec) throws Exception {
        Intent intent = new Intent(spec.optString("action", null));
        if (spec.has("data")) intent.setData(Uri.parse(spec.getString("data")));
        if (spec.has("type")) intent.setType(spec.getString("type"));
        JSONObject extras = spec.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, extras.getString(key));
            }
        }
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
