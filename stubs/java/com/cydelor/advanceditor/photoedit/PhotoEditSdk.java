package com.cydelor.advanceditor.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.cydelor.advanceditor.editbase.engine.EditEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the photo-edit SDK: it keeps the resource provider the app gives it, and opens a
 * photo for editing in an EditEngine.
 */
public class PhotoEditSdk {
    private static final PhotoEditSdk instance = new PhotoEditSdk();
    private static final int MAX_SIDE = 2048;
    private final Config config = new Config();

    /** Gives the editor its downloadable resources. */
    public interface ResourceProvider {
        /** The folders of the downloaded packages of a category (4 filters, 7 stickers ...). */
        List<File> getDownloaded(int category);
    }

    public static class Config {
        private ResourceProvider resourceProvider;

        public Config setResourceProvider(ResourceProvider provider) {
            resourceProvider = provider;
            return this;
        }
    }

    public static PhotoEditSdk getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /** The photo in an engine, at most MAX_SIDE px on its longer side; null when unreadable. */
    public EditEngine openPhoto(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap photo = decode(context, uri, options);
            return photo == null ? null : new EditEngine(photo);
        } catch (IOException | SecurityException e) {
            Log.w("PhotoEditSdk", "cannot open " + uri, e);
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
