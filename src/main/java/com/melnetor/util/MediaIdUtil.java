package com.melnetor.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.melnetor.selfie.AppConfig;

/** The id under which the media store lists a file. */
public class MediaIdUtil {

    /** The row of the file in the media store's images, or -1 when it is not listed. */
    public static int getMediaId(String path) {
        try (Cursor cursor = AppConfig.getInstance().context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // no media store to ask
        }
        return -1;
    }
}
