// The start (Robolectric is the host): starts MainActivity from the manifest's launch intent, then
// runs each step of a JSON steps file (-Dsteps=path, default steps/example.json) and prints its
// result. Run: mvn -B test -Dtest=StartRun [-Dsteps=my-steps.json]
package com.velmeren.tau_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.quicksettings.TileService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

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

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        System.out.println("started " + controller.get().getComponentName().getClassName());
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
            for (Map.Entry<Invoke, String> entry : invokes.entrySet()) {
                Invoke invoke = entry.getKey();
                int from = printed.getOrDefault(invoke, 0);
                for (int e = from; e < invoke.events.size(); e++) {
                    System.out.println("  event of " + entry.getValue() + ": " + invoke.events.get(e));
                }
                printed.put(invoke, invoke.events.size());
            }
        }
    }

    private String step(JSONObject step) throws Exception {
        if (step.has("grant")) {
            shadowOf(app).grantPermissions(step.getString("grant"));
            return "granted";
        }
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
            controller.newIntent(intent);
            idle();
            String result = "delivered; activity intent " + describe(controller.get().getIntent());
            return intent.getAction() != null && intent.getAction().startsWith(Intent.ACTION_SEND) ? result + "; " + share() : result;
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
            alarms.fireAlarm(next);
            idle();
            return "fired " + describe(shadowOf(next.operation).getSavedIntent());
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

    /** Waits for the share's copy in cache/incoming-share and prints its manifest. */
    private String share() throws Exception {
        File shares = new File(app.getCacheDir(), "incoming-share");
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end) {
            File[] dirs = shares.listFiles(dir -> new File(dir, "manifest.json").exists());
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

    private String command(JSONObject step) throws Exception {
        JSONObject args = step.optJSONObject("args");
        Invoke invoke = controller.get().pluginManager.run(step.getString("plugin"),
                step.getString("command"), new JSObject(args == null ? "{}" : args.toString()));
        invokes.put(invoke, step.getString("plugin") + " " + step.getString("command"));
        synchronized (invoke) {
            long end = System.currentTimeMillis() + 2_000;
            while (!invoke.done && System.currentTimeMillis() < end) {
                idle();
                invoke.wait(50);
            }
        }
        idle();
        String result = !invoke.done ? "pending" : invoke.error != null ? "rejected: " + invoke.error
                : "resolved: " + invoke.result;
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? result : result + "; started " + describe(started);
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
        int id = widgets.createWidget(Class.forName(getClass().getPackage().getName() + "." + name)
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
