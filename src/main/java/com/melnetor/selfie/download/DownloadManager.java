package com.melnetor.selfie.download;

import android.content.Context;

import java.io.File;

/** Downloads of shop resources (stickers, filters, templates) into the app's files folder. */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        new File(context.getFilesDir(), "download").mkdirs();
    }
}
