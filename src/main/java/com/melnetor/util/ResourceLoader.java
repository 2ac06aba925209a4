package com.melnetor.util;

import android.content.Context;

/**
 * Unpacks the resources bundled under assets/res for the screens that wait for them. The app
 * bundles none, so there is nothing to load and nothing to wait for.
 */
public class ResourceLoader {
    private static final ResourceLoader instance = new ResourceLoader();

    public static ResourceLoader getInstance(Context context) {
        return instance;
    }

    public void load() {
    }

    public boolean isLoading() {
        return false;
    }

    public void waitForLoaded() throws InterruptedException {
    }
}
