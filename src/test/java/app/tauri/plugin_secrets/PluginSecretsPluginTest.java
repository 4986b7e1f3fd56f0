package app.tauri.plugin_secrets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.PluginManager;
import com.velmeren.tau_mobile.MainActivity;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginSecretsPluginTest {
    private MainActivity activity;
    private PluginManager plugins;

    @Before
    public void start() {
        keystore.AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugins = activity.pluginManager;
    }

    private JSObject access(String operation, String namespace, String key, Object... pairs) throws Exception {
        JSObject args = new JSObject();
        args.put("operation", operation).put("namespace", namespace).put("key", key);
        for (int i = 0; i < pairs.length; i += 2) args.put((String) pairs[i], pairs[i + 1]);
        Invoke invoke = plugins.run("plugin-secrets", "access", args);
        assertNull(invoke.error);
        return invoke.result;
    }

    @Test
    public void setGetDeleteRoundTrip() throws Exception {
        access("set", "ns", "token", "value", "s3cret");
        assertEquals("s3cret", access("get", "ns", "token").getString("value"));
        File dir = new File(activity.getNoBackupFilesDir(), "plugin-secrets");
        byte[] stored = java.nio.file.Files.readAllBytes(dir.listFiles()[0].listFiles()[0].toPath());
        assertFalse("stored encrypted", new String(stored, "ISO-8859-1").contains("s3cret"));
        access("delete", "ns", "token");
        assertFalse(access("get", "ns", "token").has("value"));
    }

    @Test
    public void compareAppliesOnlyWhenExpectedMatches() throws Exception {
        assertEquals(true, access("compare", "ns", "k", "value", "one").getBoolean("applied"));
        assertEquals(false, access("compare", "ns", "k", "expected", "wrong", "value", "two").getBoolean("applied"));
        assertEquals("one", access("get", "ns", "k").getString("value"));
        assertEquals(true, access("compare", "ns", "k", "expected", "one", "value", "two").getBoolean("applied"));
        assertEquals("two", access("get", "ns", "k").getString("value"));
    }

    @Test
    public void clearDropsOnlyItsNamespace() throws Exception {
        access("set", "a", "k", "value", "1");
        access("set", "b", "k", "value", "2");
        access("clear", "a", "");
        assertFalse(access("get", "a", "k").has("value"));
        assertEquals("2", access("get", "b", "k").getString("value"));
    }

    @Test
    public void unknownOperationRejects() throws Exception {
        JSObject args = new JSObject();
        args.put("operation", "rename").put("namespace", "ns").put("key", "k");
        Invoke invoke = plugins.run("plugin-secrets", "access", args);
        assertEquals(false, invoke.error == null);
    }
}
