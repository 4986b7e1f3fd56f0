/*
 * Models one scheduled reminder as an immutable value and converts it to and from JSON. toJson
 * writes the ten core fields and, when present, a nested "ui" object with seven keys.
 * Companion.fromJson reads the same keys back. Missing core fields make fromJson throw. A
 * malformed "ui" object only drops the UI part and still returns an entry. equals and hashCode
 * cover every field, so an entry that passes through toJson and fromJson with a valid ui compares
 * equal to the original.
 */
package app.tauri.local_notify;

import model.HashCodes;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class ReminderEntry {
  public final String actions;
  public final String body;
  public final String detail;
  public final long at;
  public final String key;
  public final String kind;
  public final String owner;
  public final long ownerId;
  public final String title;
  public final ReminderUi ui;

  public ReminderEntry(
      String key,
      String owner,
      String kind,
      long ownerId,
      String title,
      String body,
      String detail,
      String actions,
      long at,
      ReminderUi ui) {
    // Only title and body are checked here, so the other reference fields, including ui, may be
    // null when the constructor is called directly.
    Intrinsics.checkNotNullParameter(title, "title");
    Intrinsics.checkNotNullParameter(body, "body");
    this.key = key;
    this.owner = owner;
    this.kind = kind;
    this.ownerId = ownerId;
    this.title = title;
    this.body = body;
    this.detail = detail;
    this.actions = actions;
    this.at = at;
    this.ui = ui;
  }

  /**
   * Any JSONException from put is rethrown unchecked through sneakyThrow, which is why this method
   * declares no checked exception.
   */
  public final JSONObject toJson() {
    try {
      JSONObject json =
          new JSONObject()
              .put("key", this.key)
              .put("owner", this.owner)
              .put("kind", this.kind)
              .put("ownerId", this.ownerId)
              .put("title", this.title)
              .put("body", this.body)
              .put("detail", this.detail)
              .put("actions", this.actions)
              .put("at", this.at);
      ReminderUi reminderUi = this.ui;
      // A null ui leaves the "ui" key out entirely, which fromJson reads back as a null ui.
      if (reminderUi != null) {
        reminderUi.getClass();
        JSONObject uiJson =
            new JSONObject()
                .put("locale", reminderUi.locale)
                .put("snoozeMinutes", reminderUi.snoozeMinutes)
                .put("kindLabel", reminderUi.kindLabel)
                .put("completeLabel", reminderUi.completeLabel)
                .put("ackLabel", reminderUi.ackLabel)
                .put("snoozeLabel", reminderUi.snoozeLabel)
                .put("snoozedBody", reminderUi.snoozedBody);
        Intrinsics.checkNotNullExpressionValue(uiJson, "put(...)");
        json.put("ui", uiJson);
      }
      Intrinsics.checkNotNullExpressionValue(json, "apply(...)");
      return json;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Folds the fields in the same order equals checks them: key, owner, kind, ownerId, title, body,
   * detail, actions, at, then ui. Each step passes the running value and 31 to HashCodes.step.
   */
  public final int hashCode() {
    int partialHash =
        HashCodes.step(
            this.actions,
            HashCodes.step(
                this.detail,
                HashCodes.step(
                    this.body,
                    HashCodes.step(
                        this.title,
                        (Long.hashCode(this.ownerId)
                                + HashCodes.step(
                                    this.kind, HashCodes.step(this.owner, this.key.hashCode() * 31, 31), 31))
                            * 31,
                        31),
                    31),
                31),
            31);
    int hash =
        (Long.hashCode(this.at) + partialHash) * 31;
    ReminderUi reminderUi = this.ui;
    // A null ui adds 0, so two entries that differ only in having no ui hash the same way as each
    // other.
    return hash + (reminderUi == null ? 0 : reminderUi.hashCode());
  }

  /**
   * Compares all ten fields. ownerId and at are compared as primitive values, and the rest are
   * compared through Intrinsics.areEqual, including the nested ui.
   */
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ReminderEntry)) {
      return false;
    }
    ReminderEntry reminderEntry = (ReminderEntry) other;
    if (!Intrinsics.areEqual(this.key, reminderEntry.key)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.owner, reminderEntry.owner)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.kind, reminderEntry.kind)) {
      return false;
    }
    if (this.ownerId != reminderEntry.ownerId) {
      return false;
    }
    if (!Intrinsics.areEqual(this.title, reminderEntry.title)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.body, reminderEntry.body)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.detail, reminderEntry.detail)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.actions, reminderEntry.actions)) {
      return false;
    }
    if (this.at != reminderEntry.at) {
      return false;
    }
    if (!Intrinsics.areEqual(this.ui, reminderEntry.ui)) {
      return false;
    }
    return true;
  }

  public final String toString() {
    return "ReminderEntry(key="
        + this.key
        + ", owner="
        + this.owner
        + ", kind="
        + this.kind
        + ", ownerId="
        + this.ownerId
        + ", title="
        + this.title
        + ", body="
        + this.body
        + ", detail="
        + this.detail
        + ", actions="
        + this.actions
        + ", at="
        + this.at
        + ", ui="
        + this.ui
        + ")";
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public static final class Companion {
    public static ReminderEntry fromJson(JSONObject json) throws JSONException {
      Object snoozeValue;
      ReminderUi reminderUi;
      // getString and getLong throw JSONException when key, owner, kind, ownerId, title, body or
      // at is missing, so the caller must handle a failed parse.
      String key = json.getString("key");
      Intrinsics.checkNotNullExpressionValue(key, "getString(...)");
      String owner = json.getString("owner");
      Intrinsics.checkNotNullExpressionValue(owner, "getString(...)");
      String kind = json.getString("kind");
      Intrinsics.checkNotNullExpressionValue(kind, "getString(...)");
      long ownerId = json.getLong("ownerId");
      String title = json.getString("title");
      Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
      String body = json.getString("body");
      Intrinsics.checkNotNullExpressionValue(body, "getString(...)");
      // An absent detail becomes an empty string rather than null.
      String detail = json.optString("detail", "");
      Intrinsics.checkNotNullExpressionValue(detail, "optString(...)");
      String actions =
          json.optString(
              "actions", Intrinsics.areEqual(json.getString("kind"), "todo") ? "complete" : "ack");
      Intrinsics.checkNotNullExpressionValue(actions, "optString(...)");
      long at = json.getLong("at");
      // Every way the ui block can fail sets reminderUi to null instead of throwing. The checks
      // run in order: locale must be a string, snoozeMinutes must be a Number, then the locale and
      // range tests apply, and finally the five labels are checked.
      JSONObject uiJson = json.optJSONObject("ui");
      if (uiJson != null) {
        Object localeValue = uiJson.opt("locale");
        String locale = localeValue instanceof String ? (String) localeValue : null;
        if (locale != null
            && (snoozeValue = uiJson.opt("snoozeMinutes")) != null) {
          Number number = snoozeValue instanceof Number ? (Number) snoozeValue : null;
          if (number != null) {
            String[] supportedLocales = {"zh-CN", "zh-TW", "en-US"};
            int capacity = MapsKt.mapCapacity(3);
            LinkedHashSet linkedHashSet = new LinkedHashSet(capacity);
            for (int i = 0; i < 3; i++) {
              linkedHashSet.add(supportedLocales[i]);
            }
            // Only supported locales and whole snooze minutes from 1 to 120 are accepted.
            if (!linkedHashSet.contains(locale)
                || number.doubleValue() != number.intValue()) {
              reminderUi = null;
            } else {
              int minutes = number.intValue();
              // The accepted range is 1 to 120 inclusive. A value of 0 or 121 drops ui.
              if (1 > minutes || minutes >= 121) {
                reminderUi = null;
              } else {
                // The labels are collected in this fixed order, so indexes 0 to 4 of arrayList map
                // to kindLabel, completeLabel, ackLabel, snoozeLabel and snoozedBody in the
                // ReminderUi constructor call below.
                List labelKeys = CollectionsKt.listOf(new String[]{"kindLabel", "completeLabel", "ackLabel", "snoozeLabel", "snoozedBody"});
                int labelCount = labelKeys.size();
                ArrayList arrayList = new ArrayList(labelCount);
                Iterator keyIterator = labelKeys.iterator();
                while (true) {
                  if (!keyIterator.hasNext()) {
                    // Every label must be present and non-blank.
                    boolean hasBlank = false;
                    Iterator labelIterator = arrayList.iterator();
                    while (labelIterator.hasNext()) {
                      if (StringsKt.isBlank((String) labelIterator.next())) {
                        hasBlank = true;
                        break;
                      }
                    }
                    if (hasBlank) {
                      reminderUi = null;
                    } else {
                      reminderUi =
                          new ReminderUi(
                              locale,
                              number.intValue(),
                              (String) arrayList.get(0),
                              (String) arrayList.get(1),
                              (String) arrayList.get(2),
                              (String) arrayList.get(3),
                              (String) arrayList.get(4));
                    }
                    break;
                  } else {
                    Object labelValue = uiJson.opt((String) keyIterator.next());
                    String label = labelValue instanceof String ? (String) labelValue : null;
                    // A missing or non-string label stops the loop at once, so later labels are
                    // never read.
                    if (label == null) {
                      reminderUi = null;
                      break;
                    }
                    arrayList.add(label);
                  }
                }
              }
            }
          } else {
            reminderUi = null;
          }
        } else {
          reminderUi = null;
        }
      } else {
        reminderUi = null;
      }
      return new ReminderEntry(
          key, owner, kind, ownerId, title, body, detail, actions, at, reminderUi);
    }
  }
}
