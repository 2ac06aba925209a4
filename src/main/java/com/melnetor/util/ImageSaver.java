package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.melnetor.selfie.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Where saved pictures go, and their entry in the media store. */
public class ImageSaver {

    public static String getDirectory() {
        return AppConfig.externalStoragePath + "/" + Environment.DIRECTORY_DCIM + "/Camera";
    }

    public static void prepareDirectory() {
        new File(getDirectory()).mkdirs();
    }

    /** Writes the bitmap as a JPEG; false when it could not be written. */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        }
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
        values.put(MediaStore.Images.ImageColumns.SIZE, size > 0 ? size : file.length());
        if (mediaId > 0) {
            values.put(MediaStore.Images.ImageColumns._ID, mediaId);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // the media store keeps its own copy of the file from Android 10 on
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                CommonUtil.copy(in, out);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return uri;
    }
}
