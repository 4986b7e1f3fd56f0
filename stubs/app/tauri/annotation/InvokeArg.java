// Stand-in for the Tauri mobile runtime (app.tauri.annotation): marks a plugin member for PluginManager.
package app.tauri.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface InvokeArg {
}
