package com.cydelor.mediabridgelib.encoder;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.Texture;

/** A video encoder fed with rendered textures on the GL thread. */
public interface IEncodeInterface {
    void setGLSurfaceView(GLSurfaceView view);

    void init();

    void startRecord(Context context, String path, int rotation);

    void updateTexture(Context context, Texture texture, int width, int height, int fps);

    /** True once the clip has reached its time limit. */
    boolean attachEdgeTime();

    void stopRecord();

    void resetRecord();

    void setWaterMark(Watermark watermark);

    void setVideoRecorderCallBack(VideoRecorderCallBack callBack);

    void setOnRecorderErrorListener(OnRecorderErrorListener listener);

    void release();
}
