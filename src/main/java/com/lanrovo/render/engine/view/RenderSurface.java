/*
 * Renders a still image or NV21 camera frames through a RenderEngine on the GL thread, redrawing
 * only when asked. Public setters store each value in a field and queue the matching engine call
 * with queueEvent. onSurfaceCreated builds a fresh engine and replays the stored values, and
 * onDrawFrame pushes most of them again through applyEngineSettings before every frame, so edits
 * made while no engine exists are not lost. After rendering, a frame is saved to a file or handed
 * to the video encoder, depending on pendingAction, and then drawn to screen. Encoded images are
 * decoded and beautified on a background handler thread. The blocking apply and save methods first
 * wait on surfaceLock for the surface to exist, then wait on engineLock for their queued GL work
 * to finish.
 */
package com.lanrovo.render.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.callback.RenderCallback;
import com.lanrovo.render.engine.render.WatermarkRenderer;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.filter.ColorAdjustProcessor;
import com.lanrovo.render.engine.filter.ViewPort;
import com.lanrovo.render.engine.util.CropTextureUtil;
import com.lanrovo.render.engine.util.TextureImageSaver;
import com.lanrovo.render.engine.util.TextureImageSaverGlReadPixels;
import com.cydelor.bzmedia.TextureUtil;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.common.utils.bitmap.BitmapRotator;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.beauty.BeautyReflectUtil;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ExifUtil;
import com.cydelor.mediabridgelib.util.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view is its own renderer. onFrameAvailable is empty, so frames arriving on a SurfaceTexture
 * never trigger a redraw here; input arrives only through the setImage methods.
 */
public class RenderSurface extends GLSurfaceView
        implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    private static final String TAG = RenderSurface.class.getSimpleName();

    /**
     * onSizeChanged calls this at most once and then drops the reference, so a listener must be
     * set again for each resize it should see.
     */
    public interface SizeChangeListener {
        void onResize();
    }

    /**
     * Drives the branch in onDrawFrame. PIC saves the next rendered frame, VIDEO feeds frames to
     * the encoder or stops it, and NONE does neither.
     */
    public enum TYPE { NONE, PIC, VIDEO }

    /**
     * Called on the GL thread from onSurfaceCreated, only when a new engine has just been built,
     * after the first render request.
     */
    public interface SurfaceReadyListener {
        void onSurfaceReady();
    }

    /**
     * Created on the GL thread in onSurfaceCreated and released and nulled in the event that
     * onPause queues. Every use checks for null because setters may run before the surface exists
     * or after a pause.
     */
    protected RenderEngine mainEngine = null;

    /**
     * Encoded image bytes, decoded by loadBitmap with EXIF rotation applied. When non-null,
     * onSurfaceCreated uses them in preference to nv21Data.
     */
    protected byte[] imageBytes = null;

    /**
     * Plain decode of imageBytes. It is reset to null when different bytes arrive, so the next
     * setImage decodes again.
     */
    protected Bitmap sourceBitmap = null;
    /**
     * Output of the CPU beauty pass, or the same object as sourceBitmap when beauty is off.
     * enableEffect and the before/after capture feed it to the engine.
     */
    protected Bitmap beautifiedBitmap = null;

    /**
     * Volatile because readImageSize writes these on the caller thread while the GL thread writes
     * them in setPreviewSize and setImage events and reads them for the NV21 length check.
     */
    protected volatile int imageWidth = 0;
    protected volatile int imageHeight = 0;

    private Bitmap maskBitmap;

    /**
     * Used for the engine flip and for mirroring the face rectangle in setImage. saveMirror is
     * only stored and returned by isSaveMirror.
     */
    private boolean previewMirror = false;
    private boolean saveMirror = false;

    /**
     * Degrees. It rotates the face rectangle in setImage, is sent to engine.setFlip and is given
     * to encoder.startRecord.
     */
    private int imageRotation = 0;
    private int deviceRotation = 0;
    private RectF faceRect = null;

    private int filterMode = 0;

    /**
     * Set by new image bytes, vignette, blur and a changed beauty value. It is cleared by the two
     * apply methods and by saveImageAndGetSize when that save reports a positive size.
     */
    protected boolean modified = false;

    protected boolean editor = false;

    protected ComponentType[] components = null;

    protected boolean componentsEnabled = false;

    /**
     * The current NV21 frame. onDrawFrame processes it only when its length equals imageWidth *
     * imageHeight * 3 / 2.
     */
    protected volatile byte[] nv21Data = null;

    protected boolean filterFlip;

    private Matrix faceMatrix = new Matrix();

    /**
     * Live landmark arrays, passed to processFrame and updateStickerPoints. Each has a pending
     * twin below; commitMarks copies every pending array into its live field.
     */
    private float[][] marks = null;

    private float[][] pendingMarks = null;

    private float[][] marks66 = null;
    private float[][] pendingMarks66 = null;

    private float[][] marks3D = null;
    private float[][] pendingMarks3D = null;

    private float[][] marksTrans = null;
    private float[][] pendingMarksTrans = null;

    private float[][] marksExtra = null;
    private float[][] pendingMarksExtra = null;

    private float[] markParams = null;
    private float[] pendingMarkParams = null;

    /**
     * Null means each frame uses the full view size as its GL viewport.
     */
    private ViewPort viewPort = null;

    private VideoRecorderCallBack recorderCallBack = null;

    /**
     * Recomputed every frame. It is true only when both requested output dimensions are positive.
     */
    private boolean hasOutputSize = false;

    /**
     * Sent to engine.setCaptureMode at creation. onDrawFrame renders with its inverse.
     */
    private boolean previewMode = true;

    private float[] particles = null;

    /**
     * Set true in onSurfaceCreated and false in the event onPause queues. The blocking methods
     * wait on surfaceLock until it is true.
     */
    private boolean surfaceCreated = false;

    /**
     * True only between startRecord and either finishRecording or startPictureCapture. The VIDEO
     * branch keeps feeding the encoder only while it is true.
     */
    private boolean recording;

    /**
     * engineLock carries the done signal from queued GL work back to a blocked caller; surfaceLock
     * carries the surface-created signal.
     */
    protected Object engineLock = new Object();
    protected Object surfaceLock = new Object();
    public IEncodeInterface encoder;
    private StickerSaveInfo stickerSaveInfo = null;

    SurfaceReadyListener surfaceReadyListener;

    int markWidth;
    int markHeight;
    int markCount;

    private int outWidth = 0;
    private int outHeight = 0;
    /**
     * A value of -1 means no explicit size. The encoder then receives the rendered texture's own
     * size.
     */
    private int outputWidth = -1;
    private int outputHeight = -1;
    private int videoFps = 30;

    /**
     * Volatile because startPictureCapture writes it off the GL thread and onDrawFrame reads it
     * there.
     */
    private volatile TYPE pendingAction = TYPE.NONE;

    /**
     * Width over height; the default 3/4 is 0.75. It is sent as the crop ratio and used to convert
     * saved sticker landmarks and picture size.
     */
    private float aspect = 3.0f / 4.0f;

    /**
     * Beauty is enabled in applyEngineSettings only when both of these flags are true.
     */
    private boolean effectOpen = true;
    private boolean initEffectEnabled = true;

    /**
     * Target file for the next PIC frame. savePictureFrame clears it, so a PIC with no path does
     * nothing.
     */
    private String pendingSavePath;
    /**
     * Set by the runnable posted after surface creation. onDrawFrame consumes it once to build the
     * before/after bitmap pair.
     */
    private boolean needsCapture = false;
    /**
     * Bound to the looper of the thread that constructs the view. Ready callbacks and the
     * surface-created beauty refresh are posted to it.
     */
    private Handler mainHandler = new Handler();

    /**
     * When both collage and cropper are set, recorded frames are cropped by the collage before
     * encoding.
     */
    private Collage collage = null;
    private CropTextureUtil cropper = null;

    /**
     * An empty string means no live sticker. applyEngineSettings re-applies a non-empty value
     * every frame unless stickerSaveInfo is set.
     */
    private String currentStickerRes = "";
    private RenderCallback stickerCallback;

    /**
     * Looper of the background thread that runs setImageAsync work. releaseResources quits it.
     */
    private Handler imageHandler;
    long lastFrameTime = 0;

    public interface ImageSavedListener {
        void onImageSaved(String imagePath);
    }

    ImageSavedListener saveListener = null;

    /**
     * Created for each saved picture and recycled right after it, so it is non-null only while a
     * save is in progress.
     */
    private TextureImageSaver textureSaver = null;

    /**
     * initSurface runs here because GLSurfaceView needs the client version and config chooser set
     * before setRenderer.
     */
    public RenderSurface(Context context) {
        super(context);
        initSurface();
    }

    public RenderSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    /**
     * While non-null, applyEngineSettings takes the saved-sticker path on every frame instead of
     * the live sticker.
     */
    public void setStickerSaveInfo(StickerSaveInfo stickerSaveInfo) {
        this.stickerSaveInfo = stickerSaveInfo;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setInitEnableEffect(boolean init) {
        initEffectEnabled = init;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
    }

    /**
     * These are read only by createEngine, so they take effect for the next engine built, not for
     * a running one.
     */
    public void setComponents(ComponentType[] components, boolean componentsEnabled) {
        this.components = components;
        this.componentsEnabled = componentsEnabled;
    }

    /**
     * The encoder receives this view so it can work with the GL thread.
     */
    public void setEncoder(IEncodeInterface encoder) {
        this.encoder = encoder;
        if (this.encoder != null) {
            this.encoder.setGLSurfaceView(this);
        }
    }

    /**
     * The order is required: the handler thread must exist before any setImageAsync, and the EGL
     * version and config must be set before setRenderer starts the GL thread.
     */
    public void initSurface() {
        startImageThread();
        if (TextureUtil.detectOpenGLES30(getContext())) {
            // 设置 openGL es 版本为3.0
            setEGLContextClientVersion(3);
        } else {
            setEGLContextClientVersion(2);
            Log.e(TAG, "OpenGL ES 3.0 not supported on device");
        }
        chooseEglConfig();
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // During construction encoder is still null, so this acts only when initSurface is called
        // again later.
        if (encoder != null) {
            encoder.setGLSurfaceView(this);
        }
    }

    /**
     * The thread runs until releaseResources quits its looper. Posts made after that are not run.
     */
    private void startImageThread() {
        HandlerThread handlerThread = new HandlerThread("Image Handler Thread");
        handlerThread.start();
        imageHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Requests 8 bits for each RGBA channel, with no depth or stencil buffer.
     */
    protected void chooseEglConfig() {
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
    }

    /**
     * Runs on the GL thread each time a new EGL context is made. It wakes blocked callers first,
     * then builds and configures the engine only if none exists.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Set before taking the lock, so the check inside is true whenever this point is reached
        // and all waiters are woken.
        surfaceCreated = true;
        synchronized (surfaceLock) {
            if (surfaceCreated) {
                surfaceLock.notifyAll();
            }
        }

        // Blending stays enabled for every later draw on this context. The blend function is not
        // set here.
        clearColor(gl);
        GLES20.glEnable(GLES20.GL_BLEND);

        // An engine that survived a context change is kept as it is.
        if (mainEngine != null) {
            return;
        }

        mainEngine = createEngine();
        mainEngine.setCaptureMode(previewMode);
        // A zero size means setPreviewSize has not run yet, and the engine keeps its own default.
        if (previewWidth != 0 && previewHeight != 0) {
            mainEngine.setSize(previewWidth, previewHeight);
        }

        // A still image wins over an NV21 frame when both are present.
        if (imageBytes != null) {
            sourceBitmap = loadBitmap(true);
            mainEngine.setInputBitmap(sourceBitmap);
        } else if (nv21Data != null) {
            mainEngine.setNv21Frame(nv21Data, imageWidth, imageHeight);
        }

        // Moves staged landmarks into the live fields and into the new engine.
        commitMarks();

        applyEngineSettings();
        // Each stored color value goes to the same engine setter its field setter uses, for
        // example saturation to setColorHue, so a rebuilt engine matches the live edits.
        mainEngine.setFilter(filter, filterMode);
        mainEngine.setColorHue(saturation);
        mainEngine.setColorSaturation(gamma);
        mainEngine.setColorLightness(sharpness);
        mainEngine.setColorTemperature(contrast);
        mainEngine.setColorTint(whiteBalance);
        mainEngine.setColorShadow(shadow);
        mainEngine.setColorHighlight(highlight);
        mainEngine.setColorVignette(colorTemperature);

        if (particles != null) {
            mainEngine.setParticles(particles);
        }

        // 触发绘制
        requestRender();

        if (surfaceReadyListener != null) {
            surfaceReadyListener.onSurfaceReady();
        }

        // 触发重新美容
        mainHandler.post(new Runnable() {
            public void run() {
                setCPUBeauty(cpuBeauty);
                needsCapture = true;
                requestRender();
            }
        });

        // Runs on the GL thread after the engine exists, so the encoder sets up with a current
        // context.
        if (encoder != null) {
            encoder.init();
        }
    }

    /**
     * Runs at creation and before every frame. It re-sends the stored fields so the engine stays
     * consistent even when a setter's queued call ran while the engine was null.
     */
    private void applyEngineSettings() {
        if (mainEngine == null) {
            return;
        }

        mainEngine.setBeautyEnabled(initEffectEnabled && effectOpen);
        mainEngine.setFilterFlip(filterFlip);
        mainEngine.setCropRatio(aspect);
        mainEngine.setFilterValue(filterStrength);
        mainEngine.setSaturation(vignette);
        mainEngine.setContrast(blur);
        mainEngine.setBrightness(brightness);
        mainEngine.setBlurRadius(cpuBeauty);
        mainEngine.setFilterRect(faceRect);
        mainEngine.setFlip(imageRotation, previewMirror);
        mainEngine.setRotation(deviceRotation);
        mainEngine.setMaskBitmap(maskBitmap);

        // The saved-sticker path overrides the flip, rotation and size set above. It converts the
        // saved landmarks and picture size to the crop aspect, then runs processFrame with no
        // frame data so stickers are placed from the saved landmarks.
        if (stickerSaveInfo != null) {
            StickerSaveInfo info = stickerSaveInfo;
            info.setPictureSize(mainEngine.getWidth(), mainEngine.getHeight());
            float[][] convertMarks = info.getConvertMarks(aspect);
            float[][] convert66Marks = info.getConvert66Marks(aspect);
            float[][] convert3DMarks = info.getConvert3DMarks(aspect);
            float[][] convertTrans = info.getConvertTrans(aspect);
            mainEngine.setFlip(info.getRotation(), info.isPreviewMirror());
            // A front-camera save mirrors only when saveMirror is set; any other camera is always
            // mirrored.
            mainEngine.addMirror(info.isFrontCamera() ? info.isSaveMirror() : true);
            Point size = info.getConvertPictureSize(aspect);
            mainEngine.setRotation(info.getPreviewRotation());
            mainEngine.setWaterMarkRotation(info.getPreviewRotation());
            mainEngine.setSize(size.x, size.y);
            mainEngine.setStickerListener(info.getCurrentStickerRes(), null);
            mainEngine.processFrame(null, size.x, size.y, convertMarks, info.getEulerAngel(),
                    convert66Marks, convert3DMarks, convertTrans, info.getImageScale(),
                    info.getRotation());
            // Restores which sticker items were shown when the info was saved, if any were
            // recorded.
            int[][] curShow = info.getCurrentShow();
            if (curShow != null) {
                mainEngine.setStickerIndices(curShow);
            }
        }  else if(!TextUtils.isEmpty(currentStickerRes)) {
            mainEngine.setStickerListener(currentStickerRes, stickerCallback);
        }

        // These field-to-setter pairs match the individual setters below, and must stay in step
        // with them.
        mainEngine.setStickerFlip(editor);
        mainEngine.setStickerX(bgmVolume);
        mainEngine.setBeautyLevel(beautyStrength);
        mainEngine.setStickerY(slimFaceStrength);
        mainEngine.setStickerScale(enlargeEyeStrength);
        mainEngine.setWaterMark(watermark);
    }

    /**
     * Decodes only the bounds, with no pixel allocation. Width and height are swapped when the
     * EXIF rotation is 90 or 270. Example: a 4000x3000 JPEG with orientation 90 gives imageWidth
     * 3000 and imageHeight 4000.
     */
    protected void readImageSize(byte[] srcData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(srcData, 0, srcData.length, options);

        int rotation = ExifUtil.getOrientation(srcData);
        if (rotation % 180 == 0) {
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } else {
            imageWidth = options.outHeight;
            imageHeight = options.outWidth;
        }
    }

    /**
     * Sets only the clear color; onDrawFrame does the clearing each frame.
     */
    protected void clearColor(GL10 gl) {
        // Opaque black.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Components are read once here, so changing them affects only a later engine.
     */
    public RenderEngine createEngine () {
        return new RenderEngine(getContext(), components, componentsEnabled);
    }

    /**
     * Sets the viewport to the new surface size. The beauty library mode is chosen by width, so
     * 1080 gives true and 720 gives false.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        BeautyReflectUtil.beautifyUseBeauty4(width > 720);
    }

    /**
     * Order per frame: clear, re-apply settings, process any NV21 frame, render to a texture, save
     * or encode it, draw to screen, then optionally build the before/after pair. The VIDEO
     * auto-stop path returns before drawing.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mainEngine == null) {
            return;
        }

        applyEngineSettings();

        // NV21 holds w*h luma bytes plus w*h/2 chroma bytes. A 640x480 frame must be 460800 bytes;
        // a buffer of any other size, such as one left over from a previous size, is skipped.
        if (nv21Data != null && nv21Data.length != 0
                && nv21Data.length == imageWidth * imageHeight * 3 / 2) {
            mainEngine.processFrame(nv21Data, imageWidth, imageHeight,
                    marks, marks66, marks3D, marksTrans, marksExtra, markParams,
                    deviceRotation);
        }

        if (viewPort != null) {
            GLES20.glViewport(viewPort.x, viewPort.y, viewPort.width, viewPort.height);
        } else {
            GLES20.glViewport(0, 0, this.getWidth(), this.getHeight());
        }

        // Preview mode renders with false and capture mode with true. A null texture skips saving,
        // encoding and drawing for this frame.
        Texture texture = mainEngine.render(!previewMode);
        if (texture == null) {
            return;
        }

        outWidth = texture.getWidth();
        outHeight = texture.getHeight();

        // The defaults of -1 make this false until setOutputSize gives two positive values.
        hasOutputSize = outputWidth > 0 && outputHeight > 0;
        switch (pendingAction) {
            case PIC:
                savePictureFrame(texture);

                pendingAction = TYPE.NONE;
                // startPictureCapture sets recording to false, so when an encoder exists a picture
                // capture stops and resets it after saving.
                if (!recording && encoder != null){
                    encoder.stopRecord();
                    encoder.resetRecord();
                }
                break;
            case VIDEO:
                // Frames go to the encoder only while recording and while an NV21 frame is
                // present. A null frame, for example after setRotation, falls into the stop
                // branch.
                if (recording && nv21Data != null) {
                    // When the encoder reports attachEdgeTime, recording is wound down.
                    // finishRecording queues the flag change, and this frame returns without
                    // drawing to screen.
                    if(encoder != null && encoder.attachEdgeTime()) {
                        finishRecording();
                        return;
                    }
                    else {
                        // Cropping can change the texture size, so the output size is re-read for
                        // the encoder.
                        if (collage != null && cropper != null) {
                            texture = cropper.cropByCollage(texture, collage);
                            outWidth = texture.getWidth();
                            outHeight = texture.getHeight();
                        }
                        if (encoder != null) {
                            // An explicit output size wins over the texture size. With
                            // setOutputSize(720, 1280), the encoder gets 720x1280 whatever the
                            // texture is.
                            encoder.updateTexture(getContext(), texture,
                                    hasOutputSize ? outputWidth : outWidth,
                                    hasOutputSize ? outputHeight : outHeight, videoFps);
                        }
                    }
                } else {

                    // Reached after finishRecording or when frames stop arriving. The encoder is
                    // stopped once and the action is cleared.
                    if (encoder != null) {
                        encoder.stopRecord();
                    }
                    pendingAction = TYPE.NONE;
                }
                break;
        }

        // The viewport is set again before drawing to screen, after the save or encode step has
        // run.
        if (viewPort != null) {
            GLES20.glViewport(viewPort.x, viewPort.y, viewPort.width, viewPort.height);
        } else {
            GLES20.glViewport(0, 0, this.getWidth(), this.getHeight());
        }
        mainEngine.drawToScreen();

        // Renders the plain decode and then beautifiedBitmap back to back with beauty off and on,
        // reading each into a new bitmap. The engine is left with beauty on and beautifiedBitmap
        // as its input.
        if (needsCapture) {
            needsCapture = false;
            if (captureCallback != null) {
                try {
                    mainEngine.setBeautyEnabled(false);
                    Bitmap bitmap0 = loadBitmap(true);
                    mainEngine.setInputBitmap(bitmap0);
                    final Texture texture0 = mainEngine.render(true);
                    final Bitmap bitmap0Scale = Bitmap.createBitmap(texture0.getWidth(),
                            texture0.getHeight(), Bitmap.Config.ARGB_8888);
                    mainEngine.readPixels(bitmap0Scale);
                    mainEngine.setBeautyEnabled(true);
                    mainEngine.setInputBitmap(beautifiedBitmap);
                    final Texture texture1 = mainEngine.render(true);
                    final Bitmap bitmap1 = Bitmap.createBitmap(texture1.getWidth(),
                            texture1.getHeight(), Bitmap.Config.ARGB_8888);
                    mainEngine.readPixels(bitmap1);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // The callback is cleared before it is called, so it fires at most
                            // once. It is skipped if imageBytes became null before the post ran.
                            final BitmapsReadyListener listener = captureCallback;
                            captureCallback = null;
                            if (listener != null && imageBytes != null) {
                                listener.onBitmapsReady(bitmap0Scale, bitmap1);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as loadBitmap throwing when imageBytes is null, drops the
                    // callback and asks for a normal redraw.
                    captureCallback = null;
                    requestRender();
                }
            }
        }

    }

    /**
     * Read on the GL thread on the next frame. Both values must be positive to take effect.
     */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setVideoFPS(int fps) {
        videoFps = fps;
    }

    private int previewWidth = 0;
    private int previewHeight = 0;

    /**
     * Applied on the GL thread between frames. It also resets imageWidth and imageHeight, so NV21
     * frames of the old size fail the length check until new data arrives.
     */
    public synchronized void setPreviewSize(final int width, final int height) {
        Log.e(TAG, "setPreviewSize " + "width=" + width + "--height=" + height);
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setSize(width, height);
                }
                previewWidth = width;
                previewHeight = height;
                imageWidth = width;
                imageHeight = height;
            }
        });
    }

    /**
     * The stored values let applyEngineSettings and a rebuilt engine re-apply the sticker. The
     * queued call applies it to the current engine.
     */
    public void setSticker(final String stickerUrl, final RenderCallback callback) {
        currentStickerRes = stickerUrl;
        stickerCallback = callback;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setStickerListener(stickerUrl, callback);
                }
            }
        });
        requestRender();
    }

    public String getCurrentStickerRes() {
        return currentStickerRes;
    }

    /**
     * Nulls both the live and the pending sets and pushes the nulls to the engine, so commitMarks
     * cannot bring old landmarks back.
     */
    public void clearMarks() {
        marks = pendingMarks = null;
        marks66 = pendingMarks66 = null;
        marks3D = pendingMarks3D = null;
        marksExtra = pendingMarksExtra = null;
        marksTrans = pendingMarksTrans = null;
        markParams = pendingMarkParams = null;
        if (mainEngine != null){
            mainEngine.updateStickerPoints(marks,marks66,marks3D,marksTrans,marksExtra,markParams,deviceRotation);
        }
        requestRender();
    }

    /**
     * Called on the GL thread from onSurfaceCreated, but it is public and can be called from other
     * threads too. It only moves pending arrays to live fields; it does not copy them.
     */
    public void commitMarks() {
        marks = pendingMarks;
        marks66 = pendingMarks66;
        marks3D = pendingMarks3D;
        marksTrans = pendingMarksTrans;
        marksExtra = pendingMarksExtra;
        markParams = pendingMarkParams;
        if (mainEngine != null){
            mainEngine.updateStickerPoints(marks,marks66,marks3D,marksTrans,marksExtra,markParams,deviceRotation);
        }
        requestRender();
    }

    /**
     * The size is read on the calling thread, so getImageWidth is correct at once. The decode and
     * beauty work then runs on the image thread, followed by a render request.
     */
    public void setImageAsync(final byte[] data) {

        readImageSize(data);
        imageHandler.post(new Runnable() {
            public void run() {
                setImage(data);
                requestRender();
            }
        });
    }

    /**
     * Beautifies the NV21 buffer in place on the calling thread, then swaps the frame and all
     * landmark sets in on the GL thread. The live and pending sets end up the same arrays.
     */
    public synchronized void setImage(final byte[] data, final int width, final int height,
                                      final float[][] marks, final float[][] marks66,
                                      final float[][] marks3D, final float[][] marksTrans,
                                      final float[][] marksExtra, final float[] markParams) {

        if (cpuBeauty > 0.01f && effectOpen && componentsEnabled) {
            Rect face = null;
            // faceRect is normalized from 0 to 1. It is centred, mirrored if needed, rotated back
            // by imageRotation and scaled to pixels. With 640x480, no mirror, rotation 0,
            // (0.25,0.25,0.75,0.75) becomes (160,120,480,360).
            if (faceRect != null) {
                RectF rect = new RectF(faceRect);
                faceMatrix.reset();
                faceMatrix.postTranslate(-0.5f, -0.5f);
                if (previewMirror) {
                    faceMatrix.postScale(-1.0f, 1.0f);
                }
                faceMatrix.postRotate(360 - imageRotation);
                faceMatrix.postScale(width, height);
                faceMatrix.postTranslate(width / 2.0f, height / 2.0f);
                faceMatrix.mapRect(rect);
                face = CommonUtil.RectFtoRect(rect);
            }

            LogUtil.startLogTime("xyz beautifyNv21");
            if (effectOpen){
                BeautyReflectUtil.beautifyNv21(data, width, height, (int) (cpuBeauty * 100), face);
            }
            LogUtil.stopLogTime("xyz beautifyNv21");
        }

        // Queued so the frame, its size and its landmarks change together between two draws.
        queueEvent(new Runnable() {
            public void run() {
                nv21Data = data;
                imageWidth = width;
                imageHeight = height;
                RenderSurface.this.marks = pendingMarks = marks;
                RenderSurface.this.marks66 = pendingMarks66 = marks66;
                RenderSurface.this.marks3D = pendingMarks3D = marks3D;
                RenderSurface.this.marksTrans = pendingMarksTrans = marksTrans;
                RenderSurface.this.marksExtra = pendingMarksExtra = marksExtra;
                RenderSurface.this.markParams = pendingMarkParams = markParams;

                // Before the engine exists no render is requested; onSurfaceCreated picks up
                // nv21Data later.
                if(mainEngine != null) {
                    requestRender();
                }

            }
        });
    }

    /**
     * Assigns on the calling thread, with no beauty pass and nothing queued. It nulls the other
     * live mark sets but leaves every pending set alone, so a later commitMarks restores the
     * pending values.
     */
    public synchronized void setImage(final byte[] data, final int width, final int height,
                                      final float[][] marks, final float[][] marks66) {
        nv21Data = data;
        imageWidth = width;
        imageHeight = height;
        this.marks = marks;
        this.marks66 = marks66;
        this.marks3D = null;
        this.marksTrans = null;
        this.marksExtra = null;
        this.markParams = null;
        requestRender();
    }

    /**
     * Decodes and beautifies on the calling thread, normally the image thread through
     * setImageAsync. With no engine it only stores the bytes, and onSurfaceCreated decodes them
     * later.
     */
    public synchronized void setImage(final byte[] data) {
        // Compares references, not contents: passing the same array again does not mark the image
        // modified. A new image drops the old image's decode.
        if (data != imageBytes) {
            modified = true;
            sourceBitmap = null;
        }
        imageBytes = data;

        if (mainEngine == null) {
            return;
        }

        // Beauty path: decode a fresh bitmap, beautify it in place, and derive a face rectangle
        // when none is set.
        if (cpuBeauty > 0.01f && effectOpen && componentsEnabled) {
            LogUtil.startLogTime("xyz beautifyJpeg");
            beautifiedBitmap = loadBitmap(true);
            BeautyReflectUtil.beautifyBitmap(beautifiedBitmap, (int) (cpuBeauty * 100));

            // The pixel face rectangle from the beauty library is normalized by the bitmap size. A
            // face at (100,200,300,400) in a 500x1000 bitmap gives (0.2,0.2,0.6,0.4).
            if ( faceRect == null){
                Rect face = BeautyReflectUtil.beautifyGetFaceRect();
                if (face != null && beautifiedBitmap != null){
                    int beautifyWidth = beautifiedBitmap.getWidth();
                    int beautifyHeight = beautifiedBitmap.getHeight();
                    RectF faceRectF = new RectF(face);

                    faceRectF.left = faceRectF.left / beautifyWidth;
                    faceRectF.right = faceRectF.right / beautifyWidth;

                    faceRectF.top = faceRectF.top / beautifyHeight;
                    faceRectF.bottom = faceRectF.bottom / beautifyHeight;

                    setFaceRect(faceRectF);
                }
            }

            // This branch does not request a render itself; setImageAsync requests one after
            // setImage returns.
            queueEvent(new Runnable() {
                public void run() {
                    if (mainEngine == null) {
                        return;
                    }
                    mainEngine.setInputBitmap(beautifiedBitmap);
                }
            });
        } else {
            // The decode is kept for the same bytes, because a new array resets sourceBitmap to
            // null above.
            if (sourceBitmap == null) {
                sourceBitmap = loadBitmap(true);
            }
            // With beauty off by strength or by the effect flag, beautifiedBitmap aliases
            // sourceBitmap. If only componentsEnabled is false, beautifiedBitmap keeps its
            // previous value.
            if (cpuBeauty < 0.01f || !effectOpen) {
                beautifiedBitmap = sourceBitmap;
            }

            queueEvent(new Runnable() {
                public void run() {
                    if (mainEngine == null) {
                        return;
                    }
                    mainEngine.setInputBitmap(sourceBitmap);
                    requestRender();
                }
            });
        }
    }

    /**
     * The next frame is written to path and reported to the listener. With recording false, the
     * PIC branch also stops and resets the encoder after saving.
     */
    public void startPictureCapture(String path, ImageSavedListener listener) {
        pendingSavePath = path;
        saveListener = listener;
        recording = false;
        // pendingAction is volatile and written last, so the GL thread that reads PIC also sees
        // the path and listener written before it.
        pendingAction = TYPE.PIC;
        requestRender();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * The release is queued before super.onPause(), so it is requested while the GL thread is
     * still running.
     */
    @Override
    public void onPause() {
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.release();
                    mainEngine = null;
                }
                if (cropper != null) {
                    cropper.onPause();
                }
                // Blocking callers now wait again until the next onSurfaceCreated.
                surfaceCreated = false;
            }
        });
        super.onPause();
    }

    /**
     * Runs on the GL thread inside onDrawFrame. It composites any watermark into an FBO copy,
     * reads the final texture's pixels into pendingSavePath, and reports the path on success or
     * null on failure.
     */
    private void savePictureFrame(Texture tex) {
        if (pendingAction != TYPE.PIC) {
            return;
        }
        if (TextUtils.isEmpty(pendingSavePath) || tex == null) {
            return;
        }

        WatermarkRenderer renderer = null;
        FBO fbo = null;

        // The watermark is drawn into a new FBO of the same size, so the rendered texture that is
        // drawn to screen stays unmarked.
        if (watermark != null) {
            Bitmap bitmap = watermark.getImage(getContext().getResources());
            renderer = new WatermarkRenderer();
            renderer.setBitmap(bitmap);
            int width = tex.getWidth();
            int height = tex.getHeight();
            renderer.setMatrix(WatermarkUtil
                    .getFilterWatermarkMatrix(getContext().getResources(), watermark, new Rect(0, 0,
                            width, height)));

            fbo = new FBO();
            fbo.initFBO();
            fbo.setTexSize(tex.getWidth(), tex.getHeight());
            fbo.bindFrameBuffer();
            renderer.setInputTexture(tex);
            renderer.draw();
            fbo.unbindFrameBuffer();
            tex = fbo.getTexture();
        }

        // outWidth and outHeight were set from this frame's texture just before the save, and the
        // FBO copy has the same size.
        int width = outWidth;
        int height = outHeight;

        if (textureSaver != null) {
            textureSaver.recycle();
        }

        textureSaver = new TextureImageSaverGlReadPixels(width, height);
        textureSaver.bindTexture(tex);
        // A return of 1 means the file was written; any other value makes the listener receive
        // null.
        int ret = textureSaver.readPixelsToFile(pendingSavePath);
        textureSaver.recycle();
        textureSaver = null;
        if (saveListener != null) {
            saveListener.onImageSaved(ret == 1 ? pendingSavePath : null);
        }

        if (renderer != null) {
            renderer.recycle();
        }
        if (fbo != null){
            fbo.uninitFBO();
        }
        pendingSavePath = null;
    }

    public Filter getFilter() {
        return filter;
    }

    /**
     * Applied on the GL thread, so a frame never sees it change between its two viewport calls.
     */
    public void setViewPort(final ViewPort viewPort) {
        queueEvent(new Runnable() {
            public void run() {
                RenderSurface.this.viewPort = viewPort;
            }
        });
    }

    /**
     * Needs imageBytes to be non-null. The target width is the parent's width, or the view's own,
     * clamped to 480..1080.
     */
    protected Bitmap loadBitmap(boolean scaleDown) {
        int maxSize = this.getWidth();
        View parentView = (View) this.getParent();
        if (parentView != null) {
            maxSize = parentView.getWidth();
        }
        maxSize = Math.max(480, Math.min(1080, maxSize));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (scaleDown) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            // Integer division. 4000 wide with maxSize 1080 gives 3, which BitmapFactory rounds
            // down to 2, so the decode is 2000 wide. A result of 0 or 1 means no subsampling.
            options.inSampleSize = options.outWidth / maxSize;
            options.inJustDecodeBounds = false;
        }

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPreferQualityOverSpeed = true;

        Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        int degree = ExifUtil.getOrientation(imageBytes);
        if (image != null && degree != 0) {
            image = BitmapRotator.rotate(image, degree);
        }

        // Scales to at most maxSize wide with an even width. A 2000x1500 decode with maxSize 1080
        // becomes 1080x810, and the first decode is recycled.
        if (scaleDown && image != null && image.getWidth() > 0 && image.getHeight() > 0) {
            int width = Math.min(image.getWidth(), maxSize);
            int w = width / 2 * 2;
            if (image.getWidth() > w || image.getWidth() % 2 != 0) {
                int h = width * image.getHeight() / image.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Rect rect = new Rect(0, 0, w, h);
                canvas.drawBitmap(image, null, rect, null);
                image.recycle();
                image = bitmap;
            }
        }

        return image;
    }

    /**
     * Applied on the GL thread. It also drops the current NV21 frame and the live landmarks, so
     * nothing is processed again until the next setImage.
     */
    public void setRotation(final int rotation, final boolean previewMirror,
                            final boolean saveMirror) {
        queueEvent(new Runnable() {
            public void run() {
                imageRotation = rotation;
                RenderSurface.this.previewMirror = previewMirror;
                RenderSurface.this.saveMirror = saveMirror;
                nv21Data = null;
                marks = null;
            }
        });
    }

    /**
     * Unlike setRotation this writes directly on the calling thread. The next applyEngineSettings
     * passes it to the engine.
     */
    public void setIsPreviewMirror(boolean isPreviewMirror){
        this.previewMirror = isPreviewMirror;
    }

    public boolean isPreviewMirror(){
        return this.previewMirror;
    }
    public boolean isSaveMirror(){
        return this.saveMirror;
    }

    /**
     * Read by applyEngineSettings, processFrame and updateStickerPoints on the next frame.
     */
    public void setDeviceRotation(final int deviceRotation) {
        this.deviceRotation = deviceRotation;
    }

    public int getImageRotation() {
        return imageRotation;
    }

    /**
     * The field and the engine are both updated on the GL thread. synchronized only covers queuing
     * the event.
     */
    public synchronized void setFaceRect(final RectF rect) {
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setFilterRect(rect);
                }
                faceRect = rect;
            }
        });
    }

    /**
     * Prefers the engine's current rectangle. The stored field is returned only when there is no
     * engine.
     */
    public RectF getFaceRect() {
        if (mainEngine != null) {
            return mainEngine.getFilterRect();
        }
        return faceRect;
    }

    private Watermark watermark = null;

    /**
     * Stored for applyEngineSettings and savePictureFrame, and passed straight to the encoder for
     * recorded video.
     */
    public void setWaterMark(Watermark watermark) {
        this.watermark = watermark;
        if (encoder != null) {
            encoder.setWaterMark(watermark);
        }
    }

    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        recorderCallBack = callBack;
        if (encoder != null) {
            encoder.setVideoRecorderCallBack(callBack);
        }
    }

    /**
     * Flags and the encoder start change on the GL thread between frames. No render is requested
     * here; frames are driven by later setImage calls.
     */
    public void startRecord(final String path) {
        queueEvent(new Runnable() {
            public void run() {
                pendingAction = TYPE.VIDEO;
                recording = true;
                if (encoder != null) {
                    encoder.startRecord(getContext(), path, imageRotation);
                }
            }
        });
    }

    /**
     * Keeps the VIDEO action but clears recording, so the next frame takes the stop branch and
     * clears the action.
     */
    public void finishRecording() {
        queueEvent(new Runnable() {
            public void run() {
                pendingAction = TYPE.VIDEO;
                recording = false;

                requestRender();
            }
        });
    }

    /**
     * Stored values replayed into each new engine in onSurfaceCreated and applyEngineSettings.
     * Each is paired with the same engine setter in its own setter.
     */
    private Filter filter = null;
    private float filterStrength = 0.7f;
    private float vignette = 0.0f;
    private float blur = 0.0f;
    private float brightness = 0.5f;
    private float cpuBeauty = 0.0f;
    private float saturation = ColorAdjustProcessor.DEFAULT_SATURATION;
    private float gamma = ColorAdjustProcessor.DEFAULT_GAMMA;
    private float sharpness = ColorAdjustProcessor.DEFAULT_SHARPNESS;
    private float contrast = ColorAdjustProcessor.DEFAULT_CONTRAST;
    private float whiteBalance = ColorAdjustProcessor.DEFAULT_WHITE_BALANCE;
    private float shadow = ColorAdjustProcessor.DEFAULT_SHADOW;
    private float highlight = ColorAdjustProcessor.DEFAULT_HIGHLIGHT;
    private float colorTemperature = ColorAdjustProcessor.DEFAULT_COLOR_TEMPERATURE;

    private SizeChangeListener sizeChangeListener = null;
    private float bgmVolume = 1f;
    /**
     * Set by callers. The needsCapture frame consumes it once and clears it.
     */
    public BitmapsReadyListener captureCallback;
    private float beautyStrength;
    private float slimFaceStrength;
    private float enlargeEyeStrength;

    /**
     * A filter without both shader sources is ignored, and the previous filter stays.
     */
    public void setFilter(final Filter filter, final int mode) {
        if (filter == null || filter.getFragmentShader() == null
                || filter.getVertextShader() == null) {
            return;
        }

        this.filter = filter;
        this.filterMode = mode;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setFilter(filter, mode);
                    requestRender();
                }
            }
        });
    }

    /**
     * The render is requested even with no engine; onDrawFrame then only clears the screen.
     */
    public void setFilterStrength(final float strength) {
        filterStrength = strength;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setFilterValue(strength);
                }
                requestRender();
            }
        });
    }

    public float getFilterStrength() {
        return filterStrength;
    }

    /**
     * Marks the image modified. No render is requested; the value shows on the next frame.
     */
    public void setVignette(float vignette) {
        modified = true;
        this.vignette = vignette;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setSaturation(vignette);
                }
            }
        });
    }

    public float getVignette() {
        return vignette;
    }

    public void setBlur(float blur) {
        modified = true;
        this.blur = blur;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setContrast(blur);
                }
            }
        });
    }

    public float getBlur() {
        return blur;
    }

    public void setBrightNess(float brightness) {
        this.brightness = brightness;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setBrightness(brightness);
                }
            }
        });
    }

    public float getBrightness() {
        return brightness;
    }

    /**
     * modified changes only when the value differs, so the surface-created refresh with the same
     * value leaves it alone. With a still image loaded, the whole decode and beauty pass reruns on
     * the image thread.
     */
    public void setCPUBeauty(float value) {
        if (value != cpuBeauty) {
            modified = true;
        }

        cpuBeauty = value;

        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setBlurRadius(cpuBeauty);
                }
            }
        });

        if (imageBytes != null) {
            setImageAsync(imageBytes);
        }
    }

    public float getCPUBeauty() {
        return cpuBeauty;
    }

    /**
     * Unlike the other setters, the field itself is written on the GL thread, so
     * applyEngineSettings sees the new value only after this event runs.
     */
    public void setBeautyStrength(float strength){
        queueEvent(new Runnable() {
            public void run() {
                beautyStrength = strength;
                if (mainEngine != null) {
                    mainEngine.setBeautyLevel(beautyStrength);
                }
            }
        });
    }

    public void setSlimFaceStrength(float strength) {
        this.slimFaceStrength = strength;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setStickerY(strength);
                }
            }
        });
    }

    public void setEnlargeEyeStrength(float strength) {
        this.enlargeEyeStrength = strength;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setStickerScale(strength);
                }
            }
        });
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setColorHue(saturation);
                    requestRender();
                }
            }
        });
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setColorSaturation(gamma);
                    requestRender();
                }
            }
        });
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setColorLightness(sharpness);
                    requestRender();
                }
            }
        });
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setColorTemperature(contrast);
                    requestRender();
                }
            }
        });
    }

    public void setWhiteblance(float whiteBalance) {
        this.whiteBalance = whiteBalance;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setColorTint(whiteBalance);
                    requestRender();
                }
            }
        });
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setColorShadow(shadow);
                    requestRender();
                }
            }
        });
    }

    public void setHighlight(float highlight) {
        this.highlight = highlight;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setColorHighlight(highlight);
                    requestRender();
                }
            }
        });
    }

    public void setColortemprature(float colorTemperature) {
        this.colorTemperature = colorTemperature;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setColorVignette(colorTemperature);
                    requestRender();
                }
            }
        });
    }

    /**
     * Also re-sent on every frame through applyEngineSettings.
     */
    public void setMaskMix(final Bitmap mask) {
        this.maskBitmap = mask;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setMaskBitmap(mask);
                }
            }
        });
    }

    public boolean isEngineReady() {
        return mainEngine != null;
    }

    /**
     * Fires the resize listener once and then drops it.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onResize();
            sizeChangeListener = null;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        if (encoder != null) {
            encoder.setOnRecorderErrorListener(listener);
        }
    }

    /**
     * Calls the engine directly on the calling thread, not through queueEvent.
     */
    public void setBgmVolume(float volume) {
        bgmVolume = volume;
        if (mainEngine != null) {
            mainEngine.setStickerX(bgmVolume);
        }
    }

    /**
     * The cropper is made on the GL thread on first use and kept until releaseResources.
     */
    public void setCollage(final Collage collage) {
        queueEvent(new Runnable() {
            public void run() {
                RenderSurface.this.collage = collage;
                if (cropper == null) {
                    cropper = new CropTextureUtil(getContext());
                }
            }
        });
    }

    /**
     * The image thread ends and the bitmaps are recycled on the calling thread; the cropper is
     * destroyed on the GL thread.
     */
    public void releaseResources() {
        // Quitting the looper drops any decode still queued. Bitmaps are recycled here on the
        // calling thread.
        imageHandler.getLooper().quit();
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (beautifiedBitmap != null && !beautifiedBitmap.isRecycled()) {
            beautifiedBitmap.recycle();
            beautifiedBitmap = null;
        }

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (cropper != null) {
                    cropper.onDestroy();
                    cropper = null;
                }
            }
        });
    }

    public RenderEngine getMainEngine() {
        return mainEngine;
    }

    /**
     * Blocks the caller until a surface exists, then reads the engine's current output into bitmap
     * on the GL thread. Calling it on the GL thread would block forever, because the queued event
     * could never run.
     */
    public void applyBitmapSync(final Bitmap bitmap) {
        synchronized (surfaceLock) {
            if (!surfaceCreated) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // A one-element array so the anonymous runnable can set the flag. Checking it under
        // engineLock in a loop covers a notify that comes before the wait.
        final boolean[] done = {false};
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.readPixels(bitmap);
                }

                synchronized (engineLock) {
                    done[0] = true;
                    engineLock.notify();
                }
            }
        });

        try {
            synchronized (engineLock) {
                while (!done[0]) engineLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared even when no engine existed and bitmap was left unchanged.
        modified = false;
    }

    /**
     * Switches the beauty library into editor mode, renders bitmap0 with full capture and reads
     * the result into bitmap1, blocking as in applyBitmapSync.
     */
    public void applyBitmapPairSync(final Bitmap bitmap0, final Bitmap bitmap1) {
        BeautyReflectUtil.beautifyUnInit();
        BeautyReflectUtil.beautifySetIsEditor(true);
        synchronized (surfaceLock) {
            if (!surfaceCreated) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        final boolean[] done = {false};
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    RenderEngine engine = getMainEngine();

                    engine.setInputBitmap(bitmap0);
                    engine.render(true);
                    engine.readPixels(bitmap1);
                }

                synchronized (engineLock) {
                    done[0] = true;
                    engineLock.notify();
                }
            }
        });

        try {
            synchronized (engineLock) {
                while (!done[0]) engineLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        modified = false;
    }

    /**
     * Renders srcData, or the current imageBytes when srcData is null, with beauty and the given
     * watermark, and saves it to path. It returns the saved size, or 0x0 when there was no engine.
     */
    public synchronized Point saveImageAndGetSize(final byte[] srcData, final String path,
                                      final Watermark watermark) {
        BeautyReflectUtil.beautifyUnInit();
        BeautyReflectUtil.beautifySetIsEditor(true);

        final Point size = new Point();
        synchronized (surfaceLock) {
            if (!surfaceCreated) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        final boolean[] done = {false};
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    byte[] inputData = srcData != null ? srcData : imageBytes;

                    RenderEngine engine = mainEngine;
                    engine.setBeautyEnabled(true);
                    engine.setInputData(inputData);
                    engine.setWaterMark(watermark);
                    engine.render(true);
                    Point dstSize = engine.saveToFile(path, null);
                    size.x = dstSize.x;
                    size.y = dstSize.y;
                }

                synchronized (engineLock) {
                    done[0] = true;
                    engineLock.notify();
                }
            }
        });

        try {
            synchronized (engineLock) {
                while (!done[0]) engineLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only a positive saved size counts as a successful save and clears modified.
        if (size.x > 0 && size.y > 0) {
            modified = false;
        }
        return size;
    }

    public int getOutWidth() {
        return outWidth;
    }

    public int getOutHeight() {
        return outHeight;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void markModified() {
        this.modified = true;
    }

    public float getAspect() {
        return aspect;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    /**
     * Stored for replay in onSurfaceCreated; the queued call applies the values to the current
     * engine.
     */
    public void setParticles(final float[] values) {
        particles = values;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setParticles(values);
                }
            }
        });
    }

    /**
     * Stored values win. The engine's particles are returned only when none are stored.
     */
    public float[] getParticles() {
        if (particles != null) {
            return particles;
        }
        if (mainEngine == null) {
            return null;
        }
        return mainEngine.getParticles();
    }

    public void clearParticles() {
        particles = null;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine != null) {
                    mainEngine.clearParticles();
                }
            }
        });
    }

    /**
     * Calls the engine on the calling thread, unlike disableEffect and enableEffect.
     */
    public void setOpenEffect(boolean value) {
        effectOpen = value;
        if (mainEngine != null) {
            mainEngine.setBeautyEnabled(value);
        }
    }

    /**
     * Switches the engine input back to the plain decode and turns beauty off on the GL thread.
     */
    public void disableEffect() {
        effectOpen = false;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine == null) {
                    return;
                }
                if (sourceBitmap != null) {
                    mainEngine.setInputBitmap(sourceBitmap);
                }
                mainEngine.setBeautyEnabled(false);
            }
        });
    }

    /**
     * Restores the beautified input and turns beauty on. If beauty was off, that input is the same
     * plain bitmap.
     */
    public void enableEffect() {
        effectOpen = true;
        queueEvent(new Runnable() {
            public void run() {
                if (mainEngine == null) {
                    return;
                }
                if (beautifiedBitmap != null) {
                    mainEngine.setInputBitmap(beautifiedBitmap);
                }
                mainEngine.setBeautyEnabled(true);
            }
        });
    }

    /**
     * Sets the live and pending landmark sets to the same arrays on the calling thread. The engine
     * is updated and a render requested only if an engine already exists.
     */
    public void setImageMarks(int width, int height, float[][] marks, float[][] marks66,
                              float[][] marks3D, float[][] marksTrans, float[][] marksExtra,
                              float[] markParams, int size) {
        markWidth = width;
        markHeight = height;

        this.pendingMarks = marks;
        this.marks = marks;
        this.pendingMarks66 = marks66;
        this.marks66 = marks66;
        this.pendingMarks3D = marks3D;
        this.marks3D = marks3D;
        this.pendingMarksTrans = marksTrans;
        this.marksTrans = marksTrans;
        this.pendingMarksExtra = marksExtra;
        this.marksExtra = marksExtra;
        this.pendingMarkParams = markParams;
        this.markParams = markParams;
        this.markCount = size;
        RenderEngine engine = mainEngine;
        if (engine != null) {
            engine.updateStickerPoints(marks, marks66, marks3D, marksTrans, marksExtra, markParams, deviceRotation);
            requestRender();
        }
    }

    /**
     * bitmap0 is the render without beauty and bitmap1 the beautified render. Both are delivered
     * on mainHandler.
     */
    public interface BitmapsReadyListener {
        void onBitmapsReady(Bitmap bitmap0, Bitmap bitmap1);
    }

}
