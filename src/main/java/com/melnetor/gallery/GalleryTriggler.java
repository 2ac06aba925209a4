package com.melnetor.gallery;

import android.app.Activity;

public class GalleryTriggler {

    /** Opens the picker for one photo with the request code; the listener gets the PhotoInfo. */
    public static void launcherGallery(Activity activity, boolean isVip, int requestCode, OnResultListener listener) {
        Gallery.build(1).listen(listener).exec(activity, GalleryActivityExtend.class, requestCode);
    }
}
