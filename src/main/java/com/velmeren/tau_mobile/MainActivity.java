/*
 * The start activity: a WebView that loads the app's page, with the native plugins registered
 * with the runtime's plugin manager under their command names. It forwards new intents (tau://
 * links from widgets and tiles), pauses, permission results and its end to the plugins, and
 * prunes the incoming-share folder in the background when it starts.
 */
package com.velmeren.tau_mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import app.tauri.native_record.NativeRecordPlugin;
import app.tauri.native_speech.NativeSpeechPlugin;
import app.tauri.plugin.PluginManager;
import app.tauri.plugin_secrets.PluginSecretsPlugin;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends Activity {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    public static WeakReference<MainActivity> activityRef = new WeakReference<>(null);

    public final PluginManager pluginManager = new PluginManager();
    public WebView webView;

    /** Deletes what earlier shares left in the incoming-share folder. */
    public static void pruneIncomingShares(File dir) {
        File[] entries = dir.listFiles();
        if (entries == null) return;
        for (File entry : entries) C1.k_2.J(entry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        keystore.AndroidKeyStoreProvider.install();
        backgroundExecutor.execute(new TileActionRunnable(0, this));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        pluginManager.register("native-record", new NativeRecordPlugin(this));
        pluginManager.register("native-speech", new NativeSpeechPlugin(this));
        pluginManager.register("plugin-secrets", new PluginSecretsPlugin(this));
        pluginManager.load(webView);
        webView.loadUrl("http://tauri.localhost/");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        pluginManager.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginManager.onPause();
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
        pluginManager.onDestroy();
        super.onDestroy();
    }
}
