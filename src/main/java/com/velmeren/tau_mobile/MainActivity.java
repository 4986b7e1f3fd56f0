/*
 * The start activity: a RustWebView that loads the app's page, with the native plugins registered
 * with the runtime's plugin manager under their command names. It forwards new intents (tau://
 * links from widgets and tiles), pauses, permission results and its end to the plugins, and
 * prunes the incoming-share folder in the background when it starts; shares (ACTION_SEND) are
 * copied there by the dispatch TaskRunnable and announced to the page. It draws edge to edge through
 * the app/ui system-bar style of its API level and tells the page the bars' and the keyboard's
 * insets; the page's JS dialogs go through RustWebChromeClient.
 */
package com.velmeren.tau_mobile;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import androidx.core.view.WindowInsetsCompat;
import app.tauri.dispatch.TaskRunnable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import app.tauri.local_notify.LocalNotifyPlugin;
import app.tauri.native_record.NativeRecordPlugin;
import app.tauri.native_speech.NativeSpeechPlugin;
import app.tauri.plugin.PluginManager;
import app.tauri.plugin_secrets.PluginSecretsPlugin;
import app.ui.CutoutSystemBarsStyle;
import app.ui.EdgeToEdgeStyle;
import app.ui.SystemBarColor;
import app.ui.PlainSystemBarsStyle;
import app.ui.SystemBarsStyle;
import app.ui.TransparentCutoutSystemBarsStyle;
import app.ui.TransparentSystemBarsStyle;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.Pair;

public class MainActivity extends Activity implements LifecycleOwner {
    public static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    public static WeakReference<MainActivity> activityRef = new WeakReference<>(null);

    public final PluginManager pluginManager = new PluginManager();
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    public RustWebView webView;
    /** The keyboard height and top last sent to the page. */
    public Pair insetsState;
    /** The system-bar insets ("top:bottom") last sent to the page. */
    public String lastSafeAreaInsets;

    public WebView findWebView() {
        return webView;
    }

    /** Takes a share's attachments only from another app's content provider. */
    public void verifyContentUri(Uri uri) {
        String authority = uri.getAuthority();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || authority == null
                || authority.startsWith(getPackageName())) {
            throw new SecurityException("not a shared content uri");
        }
    }

    /** The attachment's display name without path parts, given the type's extension when it has none. */
    public String resolveFileName(Uri uri, String mimeType) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) name = cursor.getString(0);
        }
        if (name == null) name = uri.getLastPathSegment();
        name = name == null || name.isBlank() ? "shared" : name.replaceAll("[/\\\\]", "_");
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return name.contains(".") || extension == null ? name : name + "." + extension;
    }

    /** Copies a share into the incoming-share folder in the background. */
    private void receiveShare(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            backgroundExecutor.execute(new TaskRunnable(3, intent, this));
        }
    }

    /** Deletes what earlier shares left in the incoming-share folder. */
    public static void pruneIncomingShares(File dir) {
        File[] entries = dir.listFiles();
        if (entries == null) return;
        new ArrayList<>(Arrays.asList(entries)).removeIf(new PruneIncomingSharesPredicate());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        backgroundExecutor.execute(new TileActionRunnable(0, this));
        webView = new RustWebView(this);
        webView.setWebChromeClient(new RustWebChromeClient(this));
        webView.setWebViewClient(new RustWebViewClient());
        webView.setOnScrollChangeListener(new ScrollResetListener());
        setContentView(webView);
        applySystemBars();
        View root = findViewById(android.R.id.content);
        PermissionAndInsetsCallback insets = new PermissionAndInsetsCallback(0, this);
        root.setOnApplyWindowInsetsListener((view, windowInsets) -> insets.onApplyWindowInsets(view, WindowInsetsCompat.toWindowInsetsCompat(windowInsets)).toWindowInsets());
        root.addOnLayoutChangeListener(new RootLayoutChangeListener(root));
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        pluginManager.register("local-notify", new LocalNotifyPlugin(this));
        pluginManager.register("native-record", new NativeRecordPlugin(this));
        pluginManager.register("native-speech", new NativeSpeechPlugin(this));
        pluginManager.register("plugin-secrets", new PluginSecretsPlugin(this));
        pluginManager.load(webView);
        webView.loadApp();
        receiveShare(getIntent());
    }

    /** Transparent status bar, a scrim behind the navigation bar, icons dark on a light theme. */
    private void applySystemBars() {
        int sdk = Build.VERSION.SDK_INT;
        EdgeToEdgeStyle style = sdk >= 30 ? new TransparentCutoutSystemBarsStyle() : sdk >= 29 ? new TransparentSystemBarsStyle()
                : sdk >= 28 ? new CutoutSystemBarsStyle() : sdk >= 26 ? new SystemBarsStyle() : new PlainSystemBarsStyle();
        boolean dark = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        SystemBarColor statusBar = new SystemBarColor(Color.TRANSPARENT, Color.TRANSPARENT);
        SystemBarColor navigationBar = new SystemBarColor(Color.argb(0xe6, 0xff, 0xff, 0xff), Color.argb(0x80, 0x1b, 0x1b, 0x1b));
        style.setUp(statusBar, navigationBar, getWindow(), getWindow().getDecorView(), dark, dark);
        style.adjustCutout(getWindow());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pluginManager.onNewIntent(intent);
        receiveShare(intent);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        pluginManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            pluginManager.onRequestPermissionsResult(requestCode);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        pluginManager.onDestroy();
        super.onDestroy();
    }
}
