/*
 * Empty abstract base type with no fields, methods or constructors of its own.
 */
package app.tauri.local_notify;

public abstract class LocalNotifyBase {
}
