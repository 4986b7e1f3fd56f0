// Stand-in for the Tauri mobile runtime (app.tauri.plugin): the base of a native plugin. It keeps
// the activity, answers permission states for the aliases of its @TauriPlugin annotation (also as
// the checkPermissions command), asks Android for them and calls the named @PermissionCallback,
// and hands events to listeners, which the page adds with the registerListener command.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import app.tauri.PermissionState;
import app.tauri.annotation.Command;
import app.tauri.annotation.Permission;
import app.tauri.annotation.TauriPlugin;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public abstract class Plugin {
    private final Activity host;
    /** Event name to its listeners. */
    public final Map<String, Collection<Consumer<JSObject>>> listeners = new HashMap<>();
    Invoke pendingInvoke;
    String pendingCallback;

    public Plugin(Activity activity) {
        this.host = activity;
    }

    /** Called once the web view is ready. */
    public void load(WebView webView) {
    }

    /** Called for each new intent of the activity. */
    public void onNewIntent(Intent intent) {
    }

    /** Called when the activity pauses. */
    public void onPause() {
    }

    /** Called when the activity is destroyed. */
    public void onDestroy() {
    }

    public synchronized void addListener(String event, Consumer<JSObject> listener) {
        listeners.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** The registerListener command: each event of that name is sent on the handler channel. */
    @Command
    public void registerListener(Invoke invoke) {
        RegisterListenerArgs args = invoke.parseArgs(RegisterListenerArgs.class);
        addListener(args.event, args.handler::send);
        invoke.resolve();
    }

    public static class RegisterListenerArgs {
        public String event;
        public Channel handler;
    }

    public void trigger(String event, JSObject data) {
        Collection<Consumer<JSObject>> listeners = this.listeners.get(event);
        if (listeners == null) return;
        for (Consumer<JSObject> listener : listeners) listener.accept(data);
    }

    private Map<String, String[]> aliases() {
        Map<String, String[]> map = new LinkedHashMap<>();
        TauriPlugin plugin = getClass().getAnnotation(TauriPlugin.class);
        if (plugin != null) {
            for (Permission permission : plugin.permissions()) map.put(permission.alias(), permission.strings());
        }
        return map;
    }

    /** The state of every alias. */
    public Map<String, PermissionState> getPermissionStates() {
        Map<String, PermissionState> states = new HashMap<>();
        for (String alias : aliases().keySet()) states.put(alias, getPermissionState(alias));
        return states;
    }

    /** The checkPermissions command: each alias with its state, e.g. {"microphone": "prompt"}. */
    @Command
    public void checkPermissions(Invoke invoke) {
        JSObject states = new JSObject();
        for (Map.Entry<String, PermissionState> entry : getPermissionStates().entrySet()) {
            states.put(entry.getKey(), entry.getValue().name().toLowerCase(java.util.Locale.ROOT).replace('_', '-'));
        }
        invoke.resolve(states);
    }

    public PermissionState getPermissionState(String alias) {
        String[] permissions = aliases().get(alias);
        if (permissions == null) return null;
        boolean asked = host.getSharedPreferences("tauri_permissions", 0).getBoolean(alias, false);
        for (String permission : permissions) {
            if (host.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return asked ? PermissionState.DENIED : PermissionState.PROMPT;
            }
        }
        return PermissionState.GRANTED;
    }

    public void requestPermissionForAlias(String alias, Invoke invoke, String callback) {
        requestPermissionForAliases(new String[]{alias}, invoke, callback);
    }

    /** Asks Android for the permissions of the aliases; the callback runs on the result. */
    public void requestPermissionForAliases(String[] aliasNames, Invoke invoke, String callback) {
        List<String> permissions = new ArrayList<>();
        for (String alias : aliasNames) {
            String[] strings = aliases().get(alias);
            if (strings != null) for (String permission : strings) permissions.add(permission);
            host.getSharedPreferences("tauri_permissions", 0).edit().putBoolean(alias, true).apply();
        }
        pendingInvoke = invoke;
        pendingCallback = callback;
        host.requestPermissions(permissions.toArray(new String[0]), PluginManager.PERMISSION_REQUEST);
    }

    /** Hands the pending permission request to its callback method. */
    void onPermissionResult() throws Exception {
        Invoke invoke = pendingInvoke;
        String callback = pendingCallback;
        pendingInvoke = null;
        pendingCallback = null;
        if (invoke != null) getClass().getMethod(callback, Invoke.class).invoke(this, invoke);
    }
}
