package app.ui;

import android.content.Intent;
import androidx.activity.result.ActivityResultCallback;
import java.util.function.BiFunction;

/** A registered request: its callback and how its result is read from the result code and data. */
public final class ResultRegistration {
    public final ActivityResultCallback callback;
    public final BiFunction<Integer, Intent, Object> parser;

    public ResultRegistration(ActivityResultCallback callback, BiFunction<Integer, Intent, Object> parser) {
        this.callback = callback;
        this.parser = parser;
    }
}
