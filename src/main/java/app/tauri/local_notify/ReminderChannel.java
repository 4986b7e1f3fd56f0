/*
 * Holds a notification channel's name and description as an immutable value whose equality,
 * hashing and text form all use both fields. toJson writes the pair under the keys "name" and
 * "description". The nested Companion.fromJson reads the same keys back, so a channel written by
 * toJson that passes fromJson's checks parses to an equal instance.
 */
package app.tauri.local_notify;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReminderChannel {
  public final String name;
  public final String description;

  public ReminderChannel(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public final JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject().put("name", this.name).put("description", this.description);
    Intrinsics.checkNotNullExpressionValue(json, "put(...)");
    return json;
  }

  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ReminderChannel)) {
      return false;
    }
    ReminderChannel reminderChannel = (ReminderChannel) other;
    if (Intrinsics.areEqual(this.name, reminderChannel.name)
        && Intrinsics.areEqual(this.description, reminderChannel.description)) {
      return true;
    }
    return false;
  }

  /**
   * Multiplies the name hash by 31 and adds the description hash, using the same two fields that
   * equals compares. For name "a" (hash 97) and description "b" (hash 98) this gives 97*31+98 =
   * 3105. Both fields must be non-null here, or the call throws NullPointerException.
   */
  public final int hashCode() {
    return this.description.hashCode() + (this.name.hashCode() * 31);
  }

  public final String toString() {
    return "ReminderChannel(name=" + this.name + ", description=" + this.description + ")";
  }

  public static final class Companion {
    // Returns null unless both fields are strings and neither is blank.
    public static ReminderChannel fromJson(JSONObject json) {
      String name;
      String description;
      String checkedDescription;
      Object nameValue;
      Object result = null;
      // A null json gives null instead of throwing. The name is read first, and the description is
      // read only when the name is a string.
      if (json != null) {
        nameValue = json.opt("name");
      } else {
        nameValue = null;
      }
      if (nameValue instanceof String) {
        name = (String) nameValue;
      } else {
        name = null;
      }
      if (name != null) {
        Object descriptionValue = json.opt("description");
        if (descriptionValue instanceof String) {
          description = (String) descriptionValue;
        } else {
          description = null;
        }
        if (description != null) {
          checkedDescription = description;
        } else {
          checkedDescription = null;
        }
        // Even when both values are strings, the StringsKt.isBlank check on either one can still reject the pair
        // and leave result null.
        if (checkedDescription != null && !StringsKt.isBlank(name) && !StringsKt.isBlank(checkedDescription)) {
          result = new ReminderChannel(name, checkedDescription);
        }
      }
      return (ReminderChannel) result;
    }
  }
}
