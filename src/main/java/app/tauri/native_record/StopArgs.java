package app.tauri.native_record;

import F1.e_2;

import app.tauri.annotation.InvokeArg;

/**
 * Stop arguments. id is compared with the active recording before anything stops, and both getters
 * throw when unset.
 */
@InvokeArg
public final class StopArgs {
    public String id;
    public String output;

    public final String getId() {
        String str = this.id;
        if (str != null) {
            return str;
        }
        e_2.g("id");
        throw null;
    }

    public final String getOutput() {
        String str = this.output;
        if (str != null) {
            return str;
        }
        e_2.g("output");
        throw null;
    }

    public final void setId(String str) {
        e_2.e("<set-?>", str);
        this.id = str;
    }

    public final void setOutput(String str) {
        e_2.e("<set-?>", str);
        this.output = str;
    }
}
