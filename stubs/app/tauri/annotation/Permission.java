// Stand-in for the Tauri mobile runtime (app.tauri.annotation): an alias for Android permissions.
package app.tauri.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
    String[] strings() default {};
    String alias() default "";
}
