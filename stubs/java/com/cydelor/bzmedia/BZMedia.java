package com.cydelor.bzmedia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.bzmedia.bean.VideoTransCodeParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native media library's particle engine and video transcoder.
 *
 * <p>Particles: the system is created in the current GL context and then drawn at each frame's
 * time; with no native engine it draws nothing and logs each step under the tag "BZMedia".
 *
 * <p>Transcoder: with no codec it cannot decode, so it passes the clip through unchanged, one
 * block of bytes per frame at 30 frames a second: each frame goes to onTextureCallBack (when the
 * params ask for it) before it is written. It blocks the calling thread; progress, failure and
 * success are called on the main thread.
 */
public class BZMedia {
    private static final String TAG = "BZMedia";
    private static final int FRAME_BYTES = 16 * 1024;
    private static final long FRAME_US = 1000000L / 30;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean particlesCreated;
    private static volatile boolean transCodeStopped;

    public interface OnVideoTransCodeListener {
        /** Gets each decoded frame's texture and time; returns the texture to encode. */
        int onTextureCallBack(int textureId, long timeStamps);

        void videoTransCodeProgress(float progress);

        void videoTransCodeFail();

        byte[] onPcmCallBack(byte[] pcmData);

        void videoTransCodeSuccess();
    }

    public static synchronized void particlesOnSurfaceCreated4CachePath() {
        particlesCreated = true;
        Log.d(TAG, "particles created");
    }

    public static synchronized void particlesOnSurfaceChanged(int x, int y, int width, int height) {
        Log.d(TAG, "particles viewport " + width + "x" + height);
    }

    /** Draws the particles as they are at the given frame time, into the bound framebuffer. */
    public static synchronized void particlesSeek(long timestamp, boolean flag) {
        if (particlesCreated) {
            Log.d(TAG, "particles drawn at " + timestamp);
        }
    }

    public static synchronized void particlesOnRelease() {
        particlesCreated = false;
        Log.d(TAG, "particles released");
    }

    public static void releaseParticleFragment() {
        particlesOnRelease();
    }

    public static int startVideoTransCode(VideoTransCodeParams params, final OnVideoTransCodeListener listener) {
        transCodeStopped = false;
        File input = new File(params.getInputPath());
        boolean done = false;
        try (InputStream in = new FileInputStream(input);
             OutputStream out = new FileOutputStream(params.getOutputPath())) {
            byte[] frame = new byte[FRAME_BYTES];
            long total = Math.max(1, input.length());
            long written = 0;
            long timestamp = 0;
            int n;
            while (!transCodeStopped && (n = in.read(frame)) > 0) {
                if (params.isNeedCallBackVideo()) {
                    listener.onTextureCallBack(0, timestamp);
                }
                out.write(frame, 0, n);
                written += n;
                timestamp += FRAME_US;
                final float progress = (float) written / total;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.videoTransCodeProgress(progress);
                    }
                });
            }
            done = !transCodeStopped;
        } catch (IOException e) {
            Log.e(TAG, "transcode " + params.getInputPath(), e);
        }
        final boolean success = done;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.videoTransCodeSuccess();
                } else {
                    listener.videoTransCodeFail();
                }
            }
        });
        return success ? 0 : -1;
    }

    /** Stops a running transcode, which then fails; does nothing when none runs. */
    public static void stopVideoTransCode() {
        transCodeStopped = true;
    }
}
