package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/** Where saved pictures go, and their entry in the media store. */
public class ImageSaver {

    public static String getDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
    }

    public static void prepareDirectory() {
        new File(getDirectory()).mkdirs();
    }

    /**
     * Adds the JPEG at path to the media store, taken at time, with its media id and file size
     * when known (0 otherwise); returns its content Uri.
     */
    public static Uri insertImage(String path, long time, int mediaId, int size, Location location,
            ContentResolver resolver) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, size > 0 ? size : file.length());
        if (mediaId > 0) {
            values.put(MediaStore.Images.ImageColumns._ID, mediaId);
        }
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
