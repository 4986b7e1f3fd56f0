package app.tauri.local_notify;

import java.util.Objects;

import org.json.JSONObject;

public final class ReminderChannels {
  public final ReminderChannel todo;
  public final ReminderChannel event;
  public final ReminderChannel pomodoro;
  public ReminderChannels(ReminderChannel todo, ReminderChannel event, ReminderChannel pomodoro) {
    this.todo = todo;
    this.event = event;
    this.pomodoro = pomodoro;
  }

  @Override
  public String toString() {
    return "ReminderChannels(" + "todo=" + this.todo + ", " + "event=" + event + ", " + "pomodoro=" + pomodoro + ')';
  }

  @Override
  public int hashCode() {
    int result = todo.hashCode();
    result = 31 * result + event.hashCode();
    result = 31 * result + pomodoro.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ReminderChannels)) return false;
    ReminderChannels rhs = (ReminderChannels) other;
    if (!Objects.equals(this.todo, rhs.todo)) return false;
    if (!Objects.equals(this.event, rhs.event)) return false;
    if (!Objects.equals(this.pomodoro, rhs.pomodoro)) return false;
    return true;
  }

  public static final class Companion {
    public static ReminderChannels fromJson(JSONObject source) {
      if (source == null) return null;
      ReminderChannel todo = ReminderChannel.Companion.fromJson(source.optJSONObject("todo"));
      if (todo == null) return null;
      ReminderChannel event = ReminderChannel.Companion.fromJson(source.optJSONObject("event"));
      if (event == null) return null;
      ReminderChannel pomodoro = ReminderChannel.Companion.fromJson(source.optJSONObject("pomodoro"));
      if (pomodoro == null) return null;
      return new ReminderChannels(todo, event, pomodoro);
    }
  }
}
