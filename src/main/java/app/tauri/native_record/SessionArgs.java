package app.tauri.native_record;

import F1.e_2;

import app.tauri.annotation.InvokeArg;

/**
 * Carries only the session id. getId throws when the payload had none.
 */
@InvokeArg
public final class SessionArgs {
    public String id;

    public final String getId() {
        String str = this.id;
        if (str != null) {
            return str;
        }
        e_2.g("id");
        throw null;
    }

    public final void setId(String str) {
        e_2.e("<set-?>", str);
        this.id = str;
    }
}
