/*
 * Fetches a category's package list over HTTP on a background executor and parses the JSON array
 * with Gson. The result, or null on any failure, is posted back to the main thread for the
 * listener. Callers set the listener, then call load; each call gives one delivery.
 */
package com.cydelor.shop.extension.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.AppExecutor;
import com.cydelor.shop.extension.callback.resource.ShopResourceListener;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Reads a category's package list from the shop server in the background. */
public class ShopResourceLoader {
    private static final String TAG = "ShopResourceLoader";
    /**
     * Bound to the main looper, so onResourcesLoaded always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShopResourceListener listener;

    public ShopResourceLoader(Context context) {
    }

    public void setListener(ShopResourceListener listener) {
        this.listener = listener;
    }

    /** The listener gets the list, or null when the server could not be read. */
    public void load(final int category) {
        // The network call blocks, so it runs on the shared executor and not on the caller's
        // thread.
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ShopResourcePackageV2> packages = null;
                try {
                    packages = fetch(category);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "category " + category, e);
                }
                final List<ShopResourcePackageV2> result = packages;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result is delivered, not when load is
                        // called, so one set after load still receives it.
                        if (listener != null) {
                            listener.onResourcesLoaded(result, category);
                        }
                    }
                });
            }
        });
    }

    private static List<ShopResourcePackageV2> fetch(int category) throws IOException {
        // For category 3 this requests serverUrl + "packages?category=3".
        HttpURLConnection connection = (HttpURLConnection) new URL(ShopResourceUtil.serverUrl + "packages?category=" + category).openConnection();
        try {
            // Any status other than 200 becomes an IOException, which load turns into null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return new Gson().fromJson(reader, new TypeToken<List<ShopResourcePackageV2>>() {
                }.getType());
            }
        } finally {
            // Runs after both success and error, so the connection is always released.
            connection.disconnect();
        }
    }
}
