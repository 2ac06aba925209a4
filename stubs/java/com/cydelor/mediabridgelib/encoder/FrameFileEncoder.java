package com.cydelor.mediabridgelib.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.drawer.FilterDrawer;
import com.lanrovo.render.engine.util.FilterUtil;
import com.melnetor.gles.ShaderUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the device video encoder (the media bridge's MediaCodec recorder). It reads back
 * each frame it is given, on the GL thread, and appends it to the clip file as a JPEG, so a clip is
 * a run of JPEG frames. A clip ends at stopRecord or when it reaches the time limit.
 */
public class FrameFileEncoder implements IEncodeInterface {
    private static final String TAG = "FrameFileEncoder";

    private final long maxDurationMs;
    private OutputStream out;
    private String path;
    private int frames;
    private int fps = 30;
    private VideoRecorderCallBack callBack;
    private FilterDrawer drawer;
    private FBO fbo;

    public FrameFileEncoder(long maxDurationMs) {
        this.maxDurationMs = maxDurationMs;
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    @Override
    public void init() {
    }

    @Override
    public void startRecord(Context context, String path, int rotation) {
        try {
            out = new FileOutputStream(path);
            this.path = path;
            frames = 0;
        } catch (IOException e) {
            Log.e(TAG, "open " + path, e);
        }
    }

    @Override
    public void updateTexture(Context context, Texture texture, int width, int height, int fps) {
        if (out == null || width <= 0 || height <= 0) {
            return;
        }
        this.fps = fps;
        if (drawer == null) {
            drawer = new FilterDrawer(FilterUtil.getEmptyFilter());
            fbo = new FBO();
            fbo.initFBO();
        }
        drawer.setInputTexture(texture);
        drawer.drawInto(fbo, width, height);
        fbo.bindFrameBuffer();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ShaderUtil.glReadPixelsToBitmap(frame);
        fbo.unbindFrameBuffer();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        frame.recycle();
        frames++;
    }

    @Override
    public boolean attachEdgeTime() {
        return out != null && frames * 1000L / fps >= maxDurationMs;
    }

    /** Closes the clip and reports it; without a clip being recorded it does nothing. */
    @Override
    public void stopRecord() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "close " + path, e);
        }
        out = null;
        if (callBack != null) {
            callBack.onRecordFinish(path);
        }
    }

    @Override
    public void resetRecord() {
        frames = 0;
    }

    @Override
    public void setWaterMark(Watermark watermark) {
    }

    @Override
    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
    }

    /** Called off the GL thread: the drawer's GL objects go with the surface's context. */
    @Override
    public void release() {
        stopRecord();
        drawer = null;
        fbo = null;
    }
}
