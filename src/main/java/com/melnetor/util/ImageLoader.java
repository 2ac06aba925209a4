package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.AppExecutor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnetor.base.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image by its path or URL and hands the bitmap over on the main thread; downloads a
 * file, telling its course on the main thread.
 */
public class ImageLoader {

    /** A download's course: the same calls as ResultCallback. */
    public interface DownloadCallback extends ResultCallback {
    }

    public interface OnLoadListener {
        void onLoaded(Bitmap bitmap, String path);
    }

    /** Loads the bitmap through Glide; the listener gets null when the load fails. */
    public void loadImage(Context context, final String path, final OnLoadListener listener) {
        Glide.with(context.getApplicationContext()).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.onLoaded(resource, path);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onLoaded(null, path);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** Downloads url to destPath in the background; a failed download leaves no file. */
    public void download(Context context, final DownloadCallback callback, final String url, final String destPath) {
        final Handler handler = new Handler(Looper.getMainLooper());
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File dest = new File(destPath);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        save(connection, dest, handler, callback);
                    } finally {
                        connection.disconnect();
                    }
                } catch (final IOException e) {
                    dest.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.toString());
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Writes the connection's body to dest, telling each new percentage to the callback, if any,
     * through handler.
     */
    public static void save(HttpURLConnection connection, File dest, Handler handler,
                            final ResultCallback callback) throws IOException {
        int total = connection.getContentLength();
        long done = 0;
        int shown = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                final int percent = total > 0 ? (int) (100 * done / total) : 0;
                if (percent == shown || callback == null) {
                    continue;
                }
                shown = percent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(percent);
                    }
                });
            }
        }
    }
}
