package com.melnetor.base;

/** A lockable shop resource: its category (4 filter, 5 collage, 7 sticker, 9 collage template, 16 makeup ...) and key. */
public class ResourceEvent {
    private final int category;
    private final String resourceKey;
    private String imageUrl;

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

    public String getImageUrl() {
        return imageUrl;
    }
}
