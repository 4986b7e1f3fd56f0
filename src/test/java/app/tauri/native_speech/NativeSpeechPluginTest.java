/*
 * Drives the native-speech plugin under Robolectric, firing recognizer callbacks through
 * ShadowSpeechRecognizer and checking the events each start Invoke collects. idle with a duration
 * also advances the main looper's clock, which the tests use to let delayed work run, such as 150
 * ms between passes or the stop fallback. events flattens the collected events to type:text and
 * optional code words, so a whole sequence compares as one string.
 */
package app.tauri.native_speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.PluginManager;
import com.velmeren.tau_mobile.MainActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class NativeSpeechPluginTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Invoke run(String command) throws Exception {
        JSObject args = new JSObject();
        // Only start gets arguments; every other command sends an empty object.
        if (command.equals("start")) args.put("id", "s1").put("onEvent", "ch").put("language", "en-US");
        Invoke invoke = activity.pluginManager.run("native-speech", command, args);
        idle(0);
        return invoke;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ShadowSpeechRecognizer recognizer() {
        SpeechRecognizer latest = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Fails the test at once if no recognizer has been created yet.
        assertNotNull(latest);
        return shadowOf(latest);
    }

    private static Bundle results(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return bundle;
    }

    private static String events(Invoke invoke) throws Exception {
        StringBuilder out = new StringBuilder();
        for (JSObject event : invoke.events) {
            out.append(event.getString("type")).append(':').append(event.getString("text"));
            if (event.has("code")) out.append(':').append(event.getString("code"));
            out.append(' ');
        }
        return out.toString().trim();
    }

    private Invoke startGranted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return run("start");
    }

    /**
     * start finishes only when the recognizer reports ready. A partial and a result in one pass
     * both arrive as partial events; after 150 ms a new pass begins, stop ends it, and the next
     * result world is appended, giving final:helloworld. A second start issued meanwhile finishes
     * once the recognizer is ready again.
     */
    @Test
    public void listensAcrossPassesAndStopsWithTheFinalText() throws Exception {
        Invoke start = startGranted();
        assertEquals("en-US", recognizer().getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        assertFalse(start.done);
        recognizer().triggerOnReadyForSpeech(new Bundle());
        assertTrue(start.done);
        assertNull(start.error);
        recognizer().triggerOnPartialResults(results("hel"));
        recognizer().triggerOnResults(results("hello"));
        idle(150);
        recognizer().triggerOnReadyForSpeech(new Bundle());
        assertNull(run("stop").error);
        // Called without idling, so the result below still lands in the first session, as its
        // final event shows.
        Invoke next = activity.pluginManager.run("native-speech", "start",
                new JSObject().put("id", "s2").put("onEvent", "ch").put("language", "en-US"));
        recognizer().triggerOnResults(results("world"));
        assertEquals("partial:hel partial:hello final:helloworld", events(start));
        idle(0);
        recognizer().triggerOnReadyForSpeech(new Bundle());
        assertTrue(next.done);
    }

    /**
     * A denied microphone result fails start with the permission error; a fresh activity then asks
     * again, and after a granted result the recognizer's ready callback completes the call.
     */
    @Test
    public void startAsksForTheMicrophoneAndRejectsWhenDenied() throws Exception {
        Invoke start = run("start");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(PluginManager.PERMISSION_REQUEST,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        idle(0);
        assertEquals("麦克风权限未授予", start.error);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Invoke again = run("start");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(PluginManager.PERMISSION_REQUEST,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(0);
        recognizer().triggerOnReadyForSpeech(new Bundle());
        assertTrue(again.done);
        assertNull(again.error);
    }

    @Test
    public void errorsRetryTimeoutsThenFailAsBlankOrReportTheirCode() throws Exception {
        Invoke start = startGranted();
        // Three speech timeouts in a row, each followed by 150 ms, end the retries and fail start
        // with one error event carrying code invalid-input.
        for (int i = 0; i < 3; i++) {
            recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
            idle(150);
        }
        assertEquals("没有识别到语音，请重试", start.error);
        assertEquals("error:没有识别到语音，请重试:invalid-input", events(start));

        Invoke next = run("start");
        // The raw recognizer error 13 on a new start maps to its own message with code
        // needs-assets.
        recognizer().triggerOnError(13);
        assertEquals("error:系统语音识别尚未安装此语言包，请在系统语音服务中下载后重试:needs-assets", events(next));
    }

    /**
     * After stop with only a partial result, the ten-second idle lets the fallback end the session
     * with the same error as the timeouts; cancel destroys the listening recognizer and fails its
     * start with cancelled, sending no events.
     */
    @Test
    public void stopWithoutFinalResultFinishesAfterTheFallbackAndCancelSendsNothing() throws Exception {
        Invoke start = startGranted();
        recognizer().triggerOnReadyForSpeech(new Bundle());
        recognizer().triggerOnPartialResults(results("partial only"));
        run("stop");
        idle(10_000);
        assertEquals("partial:partial only error:没有识别到语音，请重试:invalid-input", events(start));

        Invoke next = run("start");
        SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNull(run("cancel").error);
        assertTrue(shadowOf(listening).isDestroyed());
        assertEquals("cancelled", next.error);
        assertEquals("", events(next));
    }
}
