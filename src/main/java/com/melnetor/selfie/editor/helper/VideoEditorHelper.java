package com.melnetor.selfie.editor.helper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.AppExecutor;
import com.melnetor.selfie.editor.lifecycle.EditorLifecycle;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ImageSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves the video editor's clip: a copy in the phone's camera folder, made known to the media
 * store. The copy runs off the main thread, so a release while it runs does not stop it.
 */
public class VideoEditorHelper implements EditorLifecycle {
    private static final String TAG = "VideoEditorHelper";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Each save gets its clip with the call, so the source needs no keeping. */
    @Override
    public void setSourcePath(String path) {
    }

    @Override
    public void saveVideo(final String videoPath, Context host, final SaveCallback callback) {
        final Context context = host.getApplicationContext();
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String saved = copyToCameraFolder(context, videoPath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSaveFinished(saved);
                    }
                });
            }
        });
    }

    /** The path of the copy, or "" when the clip could not be copied. */
    private static String copyToCameraFolder(Context context, String videoPath) {
        ImageSaver.prepareDirectory();
        File out = new File(ImageSaver.getDirectory(), "VID_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = new FileInputStream(videoPath); OutputStream os = new FileOutputStream(out)) {
            CommonUtil.copy(in, os);
        } catch (IOException e) {
            Log.e(TAG, "save " + videoPath, e);
            out.delete();
            return "";
        }
        MediaScannerConnection.scanFile(context, new String[]{out.getAbsolutePath()}, new String[]{"video/mp4"}, null);
        return out.getAbsolutePath();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {
    }

    @Override
    public void destroy() {
    }
}
