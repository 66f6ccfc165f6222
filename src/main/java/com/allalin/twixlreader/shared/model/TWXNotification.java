package com.allalin.twixlreader.shared.model;

/**
 * A download event for a content item. type is one of the kNotificationsContentItem* constants;
 * info is the progress "0".."100", the error text, or "" when downloaded.
 */
public class TWXNotification {

    private final String type;
    private final String info;
    private final String itemId;

    public TWXNotification(String type, String info, String itemId) {
        this.type = type;
        this.info = info;
        this.itemId = itemId;
    }

    public String getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public String getItemId() {
        return itemId;
    }

}
