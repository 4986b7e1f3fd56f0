// Stand-in for the Tauri mobile runtime (app.tauri.plugin): one command call, its JSON arguments
// and its outcome (resolved data or rejection message), plus the events its channels carried.
package app.tauri.plugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Invoke {
    public final String command;
    private final JSObject args;
    public final List<JSObject> events = new ArrayList<>();
    public volatile boolean done;
    public volatile JSObject result;
    public volatile String error;

    public Invoke(String command, JSObject args) {
        this.command = command;
        this.args = args == null ? new JSObject() : args;
    }

    /** The command's arguments. */
    public JSObject getArgs() {
        return args;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public synchronized void resolve(JSObject data) {
        result = data;
        done = true;
        notifyAll();
    }

    public synchronized void reject(String message) {
        error = message;
        done = true;
        notifyAll();
    }

    /** Fills the public fields of an argument class from the JSON arguments; Channel fields get a
     * channel whose events land in this invoke's events list. */
    public <T> T parseArgs(Class<T> type) {
        try {
            return fill(type.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | JSONException error) {
            throw new IllegalArgumentException(error.getMessage(), error);
        }
    }

    private <T> T fill(T value) throws ReflectiveOperationException, JSONException {
        Class<?> type = value.getClass();
        for (Field field : type.getFields()) {
            if (!args.has(field.getName())) continue;
            Object raw = args.get(field.getName());
            if (field.getType() == Channel.class) {
                field.set(value, new Channel(String.valueOf(raw), data -> {
                    synchronized (events) {
                        events.add(data);
                    }
                }));
            } else if (field.getType() == String.class) {
                field.set(value, raw == JSONObject.NULL ? null : String.valueOf(raw));
            } else if (field.getType() == int.class) {
                field.setInt(value, args.getInt(field.getName()));
            } else if (field.getType() == long.class) {
                field.setLong(value, args.getLong(field.getName()));
            } else if (field.getType() == boolean.class) {
                field.setBoolean(value, args.getBoolean(field.getName()));
            } else if (field.getType() == double.class) {
                field.setDouble(value, args.getDouble(field.getName()));
            } else {
                field.set(value, raw);
            }
        }
        return value;
    }
}
