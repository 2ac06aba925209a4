package com.melnetor.gallery;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the gallery picker: Gallery.build(n)...listen(listener).exec(activity, GalleryActivityExtend.class).
 * The picker lists the device's images, lets the user pick one or up to n, hands them to the
 * listener and starts the Intent the listener returns.
 */
public class Gallery {
    static final String EXTRA_COUNT = "gallery_count";
    static final String EXTRA_CONFIRM_LABEL = "gallery_confirm_label";
    /** The listener of the picker that is open; it cannot travel in an Intent. */
    static OnResultListener listener;

    private final int count;
    private Property.Action browseConfirm;
    private OnResultListener resultListener;

    private Gallery(int count) {
        this.count = count;
    }

    public static Gallery build(int count) {
        return new Gallery(count);
    }

    public Gallery overrideBrowseConfirm(Property.Action action) {
        browseConfirm = action;
        return this;
    }

    public Gallery listen(OnResultListener listener) {
        resultListener = listener;
        return this;
    }

    public void exec(Activity activity, Class<?> galleryActivity) {
        exec(activity, galleryActivity, -1);
    }

    public void exec(Activity activity, Class<?> galleryActivity, int requestCode) {
        listener = resultListener;
        Intent intent = new Intent(activity, galleryActivity).putExtra(EXTRA_COUNT, count);
        if (browseConfirm != null) {
            intent.putExtra(EXTRA_CONFIRM_LABEL, browseConfirm.labelRes);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
