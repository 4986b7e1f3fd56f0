// Stand-in for the Tauri mobile runtime (app.tauri.plugin): registers plugins by name, dispatches
// a command by plugin and command name to its @Command method, and forwards activity events.
package app.tauri.plugin;

import android.content.Intent;
import android.webkit.WebView;
import app.tauri.annotation.Command;
import app.tauri.annotation.PermissionCallback;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginManager {
    public static final int PERMISSION_REQUEST = 7001;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public void register(String name, Plugin plugin) {
        plugins.put(name, plugin);
    }

    public Plugin get(String name) {
        return plugins.get(name);
    }

    /** Runs a command; an unknown plugin or command, or a thrown error, rejects the invoke. */
    public Invoke run(String pluginName, String command, JSObject args) {
        Invoke invoke = new Invoke(command, args);
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            invoke.reject("unknown plugin " + pluginName);
            return invoke;
        }
        try {
            Method method = plugin.getClass().getMethod(command, Invoke.class);
            if (!method.isAnnotationPresent(Command.class) && !method.isAnnotationPresent(PermissionCallback.class)) {
                throw new NoSuchMethodException(command);
            }
            method.invoke(plugin, invoke);
        } catch (NoSuchMethodException e) {
            invoke.reject("unknown command " + pluginName + "." + command);
        } catch (InvocationTargetException e) {
            invoke.reject(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            invoke.reject(e.toString());
        }
        return invoke;
    }

    public void load(WebView webView) {
        for (Plugin plugin : plugins.values()) plugin.load(webView);
    }

    public void onNewIntent(Intent intent) {
        for (Plugin plugin : plugins.values()) plugin.onNewIntent(intent);
    }

    public void onPause() {
        for (Plugin plugin : plugins.values()) plugin.onPause();
    }

    public void onDestroy() {
        for (Plugin plugin : plugins.values()) plugin.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode) throws Exception {
        if (requestCode != PERMISSION_REQUEST) return;
        for (Plugin plugin : plugins.values()) plugin.onPermissionResult();
    }
}
