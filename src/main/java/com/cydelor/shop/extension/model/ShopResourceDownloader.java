/*
 * Downloads a package's zip to a file beside its folder, unpacks it into a ".tmp" folder and
 * renames that to the package folder, all on a background executor. ShopResourceUtil's downloading
 * set marks the package while this runs, so getState reports STATE_DOWNLOADING. Every outcome is
 * handed to the main thread, where the flag is cleared. On success a ResourceEvent is posted, then
 * the callback is told. On failure an optional toast is shown and the callback gets the message.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.AppExecutor;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.common.utils.NetworkUtils;
import com.melnetor.base.ResourceEvent;
import com.melnetor.base.ResultCallback;
import com.melnetor.selfie.R;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ImageLoader;
import com.melnetor.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a package's zip and unpacks it into its folder. The callback hears progress and the
 * outcome on the main thread; on success the package's ResourceEvent (ACTION_RESOURCE_NOTIFY) is
 * posted on the EventBus.
 */
public class ShopResourceDownloader {
    private static final String TAG = "ShopResourceDownloader";
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShopResourceDownloader(Context context) {
        // Stores the application context, because it is used from the background task and for
        // toasts after the calling screen may be gone.
        this.context = context.getApplicationContext();
    }

    /** showMessage: toast the offline and failure messages here (else the callback's owner tells them). */
    public void download(final ShopResourcePackageV2 info, final boolean showMessage, final ResultCallback callback) {
        // When offline, the failure runs at once on the caller's thread, so the callback can fire
        // before download returns.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            fail(info, showMessage, callback, R.string.shop_offline);
            return;
        }
        // Marked before the task is queued, so the UI sees the download as running at once. Both
        // the failure path and the success path clear this mark.
        ShopResourceUtil.setDownloading(info, true);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(info, callback);
                } catch (IOException e) {
                    Log.w(TAG, info.getPackageurl(), e);
                    // fail shows a toast and calls the callback, so it is posted to the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fail(info, showMessage, callback, R.string.shop_download_failed);
                        }
                    });
                    // Stops here, so a failed download never posts the success event.
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The package folder exists by now, so getState already answers
                        // STATE_DOWNLOADED when listeners of the event ask.
                        ShopResourceUtil.setDownloading(info, false);
                        EventBus.getDefault().post(info.getResourceInfo().setAction(ResourceEvent.ACTION_RESOURCE_NOTIFY));
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * The callback always gets the localized message. The toast appears only when showMessage is
     * set.
     */
    private void fail(ShopResourcePackageV2 info, boolean showMessage, ResultCallback callback, int message) {
        ShopResourceUtil.setDownloading(info, false);
        if (showMessage) {
            ToastUtil.showToast(context, message);
        }
        if (callback != null) {
            callback.onFailure(context.getString(message));
        }
    }

    /** The zip goes next to the folder, is unpacked into a temporary folder and renamed at the end. */
    private void fetch(ShopResourcePackageV2 info, final ResultCallback callback) throws IOException {
        File dir = ShopResourceUtil.getPackageDir(info.getCategory(), info.getName());
        // Creates the category folder, because the zip and the ".tmp" folder are written beside
        // the package folder inside it.
        dir.getParentFile().mkdirs();
        // For category 4 and name "x": files/shop/4/x.zip, then files/shop/4/x.tmp, renamed to
        // files/shop/4/x.
        File zip = new File(dir.getPath() + ".zip");
        HttpURLConnection connection = (HttpURLConnection) new URL(info.getPackageurl()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ImageLoader.save(connection, zip, handler, callback);
        } finally {
            connection.disconnect();
        }
        File unpacked = new File(dir.getPath() + ".tmp");
        // The finished folder appears only through the rename, so getState and
        // ShopResourceProvider never treat a half-unpacked package as downloaded.
        unpack(zip, unpacked);
        zip.delete();
        if (!unpacked.renameTo(dir)) {
            throw new IOException("cannot move " + unpacked + " to " + dir);
        }
    }

    /** Writes the zip's files, without their folders, into dir. */
    public static void unpack(File zip, File dir) throws IOException {
        // Creates the target folder first, because entries are written straight into it.
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Only the last part of each entry's name is kept, so the zip's folder structure
                // is flattened into dir.
                try (OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                    // Copies the bytes of the current entry, because the stream ends at each
                    // entry's end.
                    CommonUtil.copy(in, out);
                }
            }
        }
    }
}
