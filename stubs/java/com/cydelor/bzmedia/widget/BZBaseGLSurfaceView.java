package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.cydelor.bzmedia.bean.Viewport;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the media library's GL view: it renders itself, fits its content into the view
 * (inside it, or covering it when fit-full) and hands each frame to the draw listener.
 */
public abstract class BZBaseGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface OnViewportCalcCompleteListener {
        void onViewportCalcCompleteListener(Viewport viewport);
    }

    public interface OnDrawFrameListener {
        void onDrawFrame(int width);
    }

    private OnViewportCalcCompleteListener viewportListener;
    private OnDrawFrameListener drawFrameListener;
    private boolean fitFullView;
    protected final Viewport drawViewport = new Viewport();

    public BZBaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    /** The size of what the view shows. */
    protected abstract int getContentWidth();

    protected abstract int getContentHeight();

    public void setOnViewportCalcCompleteListener(OnViewportCalcCompleteListener listener) {
        viewportListener = listener;
    }

    public void setOnDrawFrameListener(OnDrawFrameListener listener) {
        drawFrameListener = listener;
    }

    public void setFitFullView(boolean fitFullView) {
        this.fitFullView = fitFullView;
    }

    public Viewport getDrawViewport() {
        return drawViewport;
    }

    public void push2GLThread(Runnable runnable) {
        queueEvent(runnable);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        int contentWidth = getContentWidth() > 0 ? getContentWidth() : width;
        int contentHeight = getContentHeight() > 0 ? getContentHeight() : height;
        float scaleX = (float) width / contentWidth;
        float scaleY = (float) height / contentHeight;
        float scale = fitFullView ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        drawViewport.width = Math.round(contentWidth * scale);
        drawViewport.height = Math.round(contentHeight * scale);
        drawViewport.x = (width - drawViewport.width) / 2;
        drawViewport.y = (height - drawViewport.height) / 2;
        if (viewportListener != null) {
            Viewport viewport = new Viewport();
            viewport.x = drawViewport.x;
            viewport.y = drawViewport.y;
            viewport.width = drawViewport.width;
            viewport.height = drawViewport.height;
            viewportListener.onViewportCalcCompleteListener(viewport);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (drawFrameListener != null) {
            drawFrameListener.onDrawFrame(getWidth());
        }
    }
}
