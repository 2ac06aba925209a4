package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;

/**
 * Stand-in for the media library's video view. With no decoder it draws no picture: it reads the
 * clip's size and length, keeps the play clock, wraps it at the end when looping, and gives each
 * frame's time to the caller.
 */
public class BZVideoView extends BZBaseGLSurfaceView {

    public interface OnCompletionListener {
        void onCompletion(boolean isLooping);
    }

    private OnCompletionListener completionListener;
    private int videoWidth;
    private int videoHeight;
    private long durationUs;
    private boolean playLoop;
    private boolean playing;
    private long startMs;
    private long positionUs;

    public BZVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataSource(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            durationUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
        } catch (RuntimeException e) {
            Log.w("BZVideoView", "no metadata in " + path);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void setPlayLoop(boolean playLoop) {
        this.playLoop = playLoop;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public synchronized void start() {
        if (!playing) {
            playing = true;
            startMs = SystemClock.elapsedRealtime() - positionUs / 1000;
        }
    }

    public synchronized void pause() {
        if (playing) {
            positionUs = (SystemClock.elapsedRealtime() - startMs) * 1000;
            playing = false;
        }
    }

    public synchronized void release() {
        playing = false;
        completionListener = null;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    protected int getContentWidth() {
        return videoWidth;
    }

    @Override
    protected int getContentHeight() {
        return videoHeight;
    }

    /** The viewport the picture is finally drawn in. */
    public void videoPlayerFinalViewPort(int x, int y, int width, int height) {
        drawViewport.x = x;
        drawViewport.y = y;
        drawViewport.width = width;
        drawViewport.height = height;
    }

    /**
     * Gives the time in microseconds of the frame to draw now, or -1 when none plays. At the
     * end of the clip the clock starts again when looping, else playback stops.
     */
    public synchronized long videoPlayerOnDrawFrame(int frameBuffer) {
        if (!playing) {
            return -1;
        }
        long timeUs = (SystemClock.elapsedRealtime() - startMs) * 1000;
        if (durationUs > 0 && timeUs >= durationUs) {
            if (completionListener != null) {
                completionListener.onCompletion(playLoop);
            }
            if (!playLoop) {
                playing = false;
                positionUs = 0;
                return -1;
            }
            timeUs %= durationUs;
            startMs = SystemClock.elapsedRealtime() - timeUs / 1000;
        }
        return timeUs;
    }
}
