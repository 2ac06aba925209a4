package com.melnetor.selfie.download;

import android.content.Context;

import com.cydelor.shop.extension.model.ShopResourceDownloader;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.sticker.server.response.Sticker;
import com.melnetor.base.ResourceEvent;
import com.melnetor.base.ResultCallback;
import com.melnetor.selfie.menu.sticker.StickerDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads of shop resources (stickers, filters, templates) into the app's files folder. A
 * sticker comes from the shop's sticker category (7) through the shop's downloader; its status in
 * StickerDataManager follows the download, and the callbacks whose id matches hear its course.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private Context context;
    private final List<ResourceDownloadCallback> callbacks = new ArrayList<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Hears the downloads of one id (a sticker's package), on the main thread. */
    public abstract static class ResourceDownloadCallback {
        private final String downloadId;

        public ResourceDownloadCallback(String downloadId) {
            this.downloadId = downloadId;
        }

        public boolean matches(String id) {
            return downloadId != null && downloadId.equals(id);
        }

        public void onDownloadSuccess(String id) {
        }

        /** progress: 0 to 100. */
        public void onDownloadProgress(String id, int progress) {
        }

        public void onDownloadFailed(String id, int code, String msg) {
        }
    }

    public void addCallback(ResourceDownloadCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ResourceDownloadCallback callback) {
        callbacks.remove(callback);
    }

    /** The sticker shown selected in the panel; nothing here needs it. */
    public void setCurrentSticker(Sticker sticker) {
    }

    /** Downloads the sticker's package; the shop's downloader tells the offline and failure messages. */
    public void download(final Sticker sticker) {
        final String id = sticker.getResPackage();
        final StickerDataManager dataManager = StickerDataManager.getInstance();
        dataManager.putStickerStatus(sticker.getResId(), "1");
        new ShopResourceDownloader(context).download(ShopResourceUtil.toPackageInfo(new ResourceEvent(7, id)), true,
                new ResultCallback() {
                    @Override
                    public void onProgress(int progress) {
                        for (ResourceDownloadCallback callback : new ArrayList<>(callbacks)) {
                            callback.onDownloadProgress(id, progress);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        dataManager.putStickerStatus(sticker.getResId(), "2");
                        dataManager.addSticker(sticker);
                        for (ResourceDownloadCallback callback : new ArrayList<>(callbacks)) {
                            callback.onDownloadSuccess(id);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dataManager.putStickerStatus(sticker.getResId(), "3");
                        for (ResourceDownloadCallback callback : new ArrayList<>(callbacks)) {
                            callback.onDownloadFailed(id, -1, message);
                        }
                    }
                });
    }
}
