// Stand-in for the Tauri mobile runtime (app.tauri): the state of an Android permission.
package app.tauri;

public enum PermissionState {
    GRANTED, DENIED, PROMPT, PROMPT_WITH_RATIONALE
}
