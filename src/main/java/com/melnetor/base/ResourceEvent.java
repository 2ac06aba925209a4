package com.melnetor.base;

/**
 * A lockable shop resource: its category (4 filter, 5 collage, 7 sticker, 9 collage template, 16 makeup ...) and key.
 * The shop also posts it on the EventBus: action 1 when the resource was downloaded, 2 when the user picked it to use.
 */
public class ResourceEvent {
    public static final int ACTION_RESOURCE_NOTIFY = 1;
    public static final int ACTION_RESOURCE_USE = 2;

    private final int category;
    private final String resourceKey;
    private String imageUrl;
    private int action;

    public ResourceEvent(int category, String resourceKey) {
        this.category = category;
        this.resourceKey = resourceKey;
    }

    public int getCategory() {
        return category;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    /** The resource is known by its key. */
    public String getResourceId() {
        return resourceKey;
    }

    /** The key is the resource's name (a template's name, e.g. c_2_1). */
    public String getResourceName() {
        return resourceKey;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ResourceEvent setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public int getAction() {
        return action;
    }

    public ResourceEvent setAction(int action) {
        this.action = action;
        return this;
    }
}
