package com.melnetor.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.AppExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Unpacks the resources bundled under assets/res into the app's files folder once, in the
 * background; screens that need them wait until it is done.
 */
public class ResourceLoader {
    private static ResourceLoader instance;
    private final Context context;
    private CountDownLatch loaded;

    private ResourceLoader(Context context) {
        this.context = context;
    }

    public static synchronized ResourceLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceLoader(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void load() {
        if (loaded != null) {
            return;
        }
        loaded = new CountDownLatch(1);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    unpack("res", new File(context.getFilesDir(), "res"));
                } catch (IOException e) {
                    Log.e("ResourceLoader", "unpack", e);
                } finally {
                    loaded.countDown();
                }
            }
        });
    }

    private void unpack(String assetPath, File target) throws IOException {
        AssetManager assets = context.getAssets();
        String[] children = assets.list(assetPath);
        if (children == null || children.length == 0) {
            if (!target.exists()) {
                try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return;
        }
        target.mkdirs();
        for (String child : children) {
            unpack(assetPath + "/" + child, new File(target, child));
        }
    }

    public synchronized boolean isLoading() {
        return loaded != null && loaded.getCount() > 0;
    }

    public void waitForLoaded() throws InterruptedException {
        CountDownLatch latch;
        synchronized (this) {
            latch = loaded;
        }
        if (latch != null) {
            latch.await();
        }
    }
}
