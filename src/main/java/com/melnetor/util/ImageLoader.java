package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;

/** Loads an image by its path or URL and hands the bitmap over on the main thread. */
public class ImageLoader {

    public interface OnLoadListener {
        void onLoaded(Bitmap bitmap, String path);
    }

    public void loadImage(Context context, String path, final OnLoadListener listener) {
        com.cydelor.fresbo.loader.ImageLoader.getInstance().loadBitmap(context, path,
                new com.cydelor.fresbo.loader.ImageLoader.OnBitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String url) {
                        listener.onLoaded(bitmap, url);
                    }
                });
    }
}
