// Stand-in for the Tauri mobile runtime (app.tauri.annotation): declares a plugin's permissions.
package app.tauri.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface TauriPlugin {
    Permission[] permissions() default {};
}
