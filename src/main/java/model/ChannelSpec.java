package model;

/** The channel of a reminder kind: its id, the name shown as sub-text, and the notification category. */
public final class ChannelSpec {
    public final String id;
    public final String name;
    public final String category;

    public ChannelSpec(String id, String name, String category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }
}
