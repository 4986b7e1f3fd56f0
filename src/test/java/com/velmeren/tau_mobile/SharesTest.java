package com.velmeren.tau_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharesTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final File shares = new File(controller.get().getCacheDir(), "incoming-share");

    /** Delivers the share and waits for its manifest (written on the background executor). */
    private JSONObject share(Intent intent) throws Exception {
        controller.newIntent(intent);
        long end = System.currentTimeMillis() + 10_000;
        File[] dirs;
        while ((dirs = shares.listFiles(dir -> new File(dir, "manifest.json").exists())) == null || dirs.length == 0) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no share manifest");
            Thread.sleep(20);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(new String(Files.readAllBytes(new File(dirs[0], "manifest.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void sendCopiesTheAttachmentAndTextAndTellsThePage() throws Exception {
        Uri photo = Uri.parse("content://com.example.files/photos/cat.jpg");
        shadowOf(controller.get().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("meow!".getBytes()));
        JSONObject manifest = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, photo).putExtra(Intent.EXTRA_SUBJECT, "  Cat ").putExtra(Intent.EXTRA_TEXT, "look"));
        assertEquals("Cat", manifest.getString("subject"));
        assertEquals("look", manifest.getString("text"));
        JSONObject file = manifest.getJSONArray("files").getJSONObject(0);
        assertEquals("cat.jpg", file.getString("fileName"));
        assertEquals("image/jpeg", file.getString("mimeType"));
        assertEquals(5, file.getLong("size"));
        File dir = shares.listFiles()[0];
        assertEquals("meow!", new String(Files.readAllBytes(new File(dir, file.getString("localPath")).toPath())));
        assertEquals("window.dispatchEvent(new Event('tau:incoming-share'))",
                shadowOf(controller.get().webView).getLastEvaluatedJavascript());
    }

    @Test
    public void ownFilesAreRefusedAndANewSharePrunesTheLastOne() throws Exception {
        ArrayList<Uri> streams = new ArrayList<>(List.of(Uri.parse("content://com.velmeren.tau_mobile.files/secret.db")));
        JSONObject first = share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)
                .putExtra(Intent.EXTRA_TEXT, "one"));
        assertEquals(1, first.getInt("failedCount"));
        assertEquals(0, first.getJSONArray("files").length());
        File firstDir = shares.listFiles()[0];

        new File(firstDir, "manifest.json").renameTo(new File(firstDir, "seen.json"));
        share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "two"));
        assertFalse(firstDir.exists());
        assertEquals(1, shares.listFiles().length);
    }
}
