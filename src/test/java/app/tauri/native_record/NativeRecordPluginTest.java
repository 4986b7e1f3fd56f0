/*
 * Drives the native-record plugin under Robolectric through start, pause, resume, stop, cancel,
 * finalize and openSettings. run builds its arguments from alternating name and value pairs and
 * idles the main looper, while await blocks on the Invoke's monitor for commands that finish on
 * another thread. addAudio registers an AAC track for a path with ShadowMediaExtractor so that
 * stop and finalize find audio there.
 */
package app.tauri.native_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.Settings;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import com.velmeren.tau_mobile.MainActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NativeRecordPluginTest {
    private MainActivity activity;
    private File path;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        path = new File(activity.getCacheDir(), "rec/take.aac");
    }

    /**
     * pairs needs an even length with a String name at each even index; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private Invoke run(String command, Object... pairs) throws Exception {
        JSObject args = new JSObject();
        for (int i = 0; i < pairs.length; i += 2) args.put((String) pairs[i], pairs[i + 1]);
        Invoke invoke = activity.pluginManager.run("native-record", command, args);
        shadowOf(Looper.getMainLooper()).idle();
        return invoke;
    }

    private Invoke startGranted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return run("start", "id", "r1", "onEvent", "ch", "path", path.getPath(), "title", "Note");
    }

    /**
     * wait(100) returns on a notify or after 100 ms, so done is rechecked either way; if it is
     * still false after ten seconds the assertion fails.
     */
    private static void await(Invoke invoke) throws InterruptedException {
        synchronized (invoke) {
            long end = System.currentTimeMillis() + 10_000;
            while (!invoke.done && System.currentTimeMillis() < end) invoke.wait(100);
        }
        assertTrue(invoke.done);
    }

    private static void addAudio(String file) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44_100, 1);
        // A mono 44.1 kHz AAC track with 4096 zero bytes of sample data, registered under the
        // file's data source.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file), format, new byte[4096]);
    }

    /**
     * A granted start finishes at once, creates the recording's parent directory and starts
     * RecordingService, and a second start while it runs fails. Pause and resume each emit an
     * event tagged r1, pause with reason user. Stop then writes the output and reports its
     * duration and its exact size on disk.
     */
    @Test
    public void startPauseResumeStopSavesTheAudioTrack() throws Exception {
        Invoke start = startGranted();
        assertTrue(start.done);
        assertNull(start.error);
        assertTrue(path.getParentFile().isDirectory());
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RecordingService.class.getName(), service.getComponent().getClassName());
        File other = new File(path.getParentFile(), "other.aac");
        assertEquals("已有录音正在进行",
                run("start", "id", "r2", "onEvent", "ch", "path", other.getPath(), "title", "B").error);

        assertNull(run("pause").error);
        assertNull(run("resume").error);
        java.util.List<JSObject> events = new java.util.ArrayList<>();
        // Level events are dropped so that only state changes are compared by position.
        for (JSObject event : start.events) if (!"level".equals(event.getString("type"))) events.add(event);
        assertEquals("paused", events.get(0).getString("type"));
        assertEquals("user", events.get(0).getString("reason"));
        assertEquals("r1", events.get(0).getString("id"));
        assertEquals("resumed", events.get(1).getString("type"));

        addAudio(path.getPath());
        File out = new File(activity.getFilesDir(), "take.m4a");
        Invoke stop = run("stop", "id", "r1", "output", out.getPath());
        await(stop);
        assertNull(stop.error);
        assertTrue(stop.result.has("durationMs"));
        assertTrue(out.isFile());
        assertEquals(out.length(), stop.result.getLong("sizeBytes"));
    }

    /**
     * Without RECORD_AUDIO, start stays unfinished and asks for it; the grant result completes it
     * without error.
     */
    @Test
    public void startWithoutPermissionAsksThenRecordsOnGrant() throws Exception {
        Invoke start = run("start", "id", "r1", "onEvent", "ch", "path", path.getPath(), "title", "Note");
        assertFalse(start.done);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(
                app.tauri.plugin.PluginManager.PERMISSION_REQUEST, asked, new int[] {0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.done);
        assertNull(start.error);
    }

    /**
     * stop fails both before any start and after cancel; cancel also deletes the file at the
     * recording path, which the test creates itself.
     */
    @Test
    public void stopWithoutRecordingRejectsAndCancelDeletesTheFile() throws Exception {
        assertNotNull(run("stop", "id", "r1", "output", "x").error);
        startGranted();
        assertTrue(path.createNewFile());
        assertNull(run("cancel").error);
        assertFalse(path.exists());
        assertNotNull(run("stop", "id", "r1", "output", "x").error);
    }

    /**
     * finalize copies an input that has an AAC track; an input whose only track is a text/vtt
     * subtitle fails and leaves no output, so the out file from the first call is gone too.
     */
    @Test
    public void finalizeCopiesAndRejectsAFileWithoutAudio() throws Exception {
        File in = new File(activity.getFilesDir(), "in.aac");
        File out = new File(activity.getFilesDir(), "out.m4a");
        addAudio(in.getPath());
        Invoke ok = run("finalize", "input", in.getPath(), "output", out.getPath());
        await(ok);
        assertNull(ok.error);
        assertTrue(out.isFile());

        ShadowMediaExtractor.addTrack(DataSource.toDataSource(in.getPath() + ".txt"),
                MediaFormat.createSubtitleFormat("text/vtt", "en"), new byte[16]);
        Invoke bad = run("finalize", "input", in.getPath() + ".txt", "output", out.getPath());
        await(bad);
        assertNotNull(bad.error);
        assertFalse(out.exists());
    }

    /**
     * openSettings opens the app details page for the app's own package URI.
     */
    @Test
    public void openSettingsShowsTheAppDetails() throws Exception {
        assertNull(run("openSettings").error);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.velmeren.tau_mobile", intent.getDataString());
    }
}
