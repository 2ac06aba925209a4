package com.cydelor.fresbo.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Loads a bitmap through Glide and hands it over on the main thread (null when the load fails). */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public interface OnBitmapLoadListener {
        void onLoaded(Bitmap bitmap, String url);
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadBitmap(Context context, final String url, final OnBitmapLoadListener listener) {
        Glide.with(context.getApplicationContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.onLoaded(resource, url);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onLoaded(null, url);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
