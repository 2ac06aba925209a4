/*
 * Deletes files under the app's cache directory whose last-modified time is more than three days
 * old. init hands one recursive sweep to AppExecutor, and the sweep deletes files only, so every
 * folder is kept.
 */
package com.melnetor.clean;

import android.app.Application;

import com.AppExecutor;

import java.io.File;

/** Clears the app's cache folder of files older than three days, in the background. */
public class CleanManager {
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, and the L suffix keeps the product a long.
     */
    private static final long MAX_AGE = 3L * 24 * 60 * 60 * 1000;
    private static final CleanManager instance = new CleanManager();

    public static CleanManager getInstance() {
        return instance;
    }

    public void init(final Application application) {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                clean(application.getCacheDir(), System.currentTimeMillis() - MAX_AGE);
            }
        });
    }

    private void clean(File dir, long before) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, so that folder is
        // skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clean(file, before);
            } else if (file.lastModified() < before) {
                file.delete();
            }
        }
    }
}
