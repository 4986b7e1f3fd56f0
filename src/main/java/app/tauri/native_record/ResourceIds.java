/*
 * Empty final class with no members or behavior.
 */
package app.tauri.native_record;

public final class ResourceIds {
}
