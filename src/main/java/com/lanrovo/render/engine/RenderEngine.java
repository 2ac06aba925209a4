/*
 * Runs a frame through an ordered chain of render components and exposes setters that forward
 * settings to the component of a given type. Input arrives as a bitmap, YUV bytes, or an NV21
 * frame with face data. render feeds each component the previous result while alternating between
 * two framebuffers, and it keeps the final texture for drawing to screen or reading back into a
 * bitmap or file. Components are held sorted by their order value, and addComponent drops any
 * component whose order is already taken. While the engine is inactive, which happens when it has
 * no component types or after clearComponents, component lookups return null.
 */
package com.lanrovo.render.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.melnetor.gles.ShaderUtil;
import com.lanrovo.render.engine.callback.RenderCallback;
import com.lanrovo.render.engine.drawer.FilterDrawer;
import com.lanrovo.render.engine.drawer.RenderTarget;
import com.lanrovo.render.engine.component.BeautyComponent;
import com.lanrovo.render.engine.component.BrightnessComponent;
import com.lanrovo.render.engine.component.ColorAdjustComponent;
import com.lanrovo.render.engine.component.ComponentFactory;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.CropComponent;
import com.lanrovo.render.engine.component.FilterComponent;
import com.lanrovo.render.engine.component.FrameEffectComponent;
import com.lanrovo.render.engine.component.GLBeautyComponent;
import com.lanrovo.render.engine.component.MaskMixComponent;
import com.lanrovo.render.engine.component.MirrorComponent;
import com.lanrovo.render.engine.component.NV21Component;
import com.lanrovo.render.engine.component.RenderComponent;
import com.lanrovo.render.engine.component.RotateComponent;
import com.lanrovo.render.engine.component.StickerComponent;
import com.lanrovo.render.engine.component.WaterMarkComponent;
import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RenderEngine implements RenderComponent.Callback {
    /**
     * Two framebuffers that render alternates between so a component is not handed the framebuffer
     * holding its own input. release sets this to null.
     */
    private FBO[] mFbos = null;
    private Context mContext = null;
    protected Texture mInputTexture = null;
    protected Texture mOutputTexture = null;
    private RenderTarget mRenderTarget = null;
    private List<RenderComponent> mComponents;
    private int mReservedCount = 0;
    private int mReservedIndex = 0;
    private boolean mCaptureMode = true;
    /**
     * Passed to every component as its enabled flag on each render, and also one of the conditions
     * for a blurred YUV load.
     */
    private boolean mBeautyEnabled = true;
    private boolean mUpright = true;
    /**
     * Fixed at construction. A blurred YUV load only happens when this is true.
     */
    private boolean mSupportsBlur =false;
    private int mWidth;
    private int mHeight;
    /**
     * Radius used by setInputData. Values at or below 0.01 load without blur.
     */
    private float mBlurRadius = 0;
    int mLastIndex = -1;
    /**
     * Counts mirrors inserted by addMirror. Once it is nonzero, no further mirror is added.
     */
    int mMirrorCount = 0;
    /**
     * Last horizontal flag from setFlip. setFilterRect reflects the rect when it is true.
     */
    private boolean mMirror;
    /**
     * Set by onStateChanged. While true, updateFilter(false) leaves the filter component where it
     * is.
     */
    private boolean mFilterLocked = false;
    /**
     * True only after setComponents received a nonempty array, and false again after
     * clearComponents.
     */
    private boolean mActive = false;

    /**
     * Creates and initializes both framebuffers, builds the components, registers this engine as
     * their callback, and puts the filter component at its default order.
     */
    public RenderEngine(Context context, ComponentType[] components,boolean supportsBlur) {
        mContext = context;
        mFbos = new FBO[2];
        mSupportsBlur=supportsBlur;
        for (int i = 0; i < mFbos.length; i++) {
            mFbos[i] = new FBO();
            mFbos[i].initFBO();
        }
        // Must run before bindListener, which walks the list this call builds.
        setComponents(components);
        bindListener(this);

        // render to screen
        mRenderTarget = new RenderTarget();
        // No filter is set yet, so getFilter gives null, which counts as not a mirror filter. The
        // filter component therefore goes to its type's default order.
        updateFilter(false);
    }

    /**
     * Frees the screen target, both framebuffers, the input texture and all components. This
     * leaves mFbos null and the engine inactive.
     */
    public void release() {
        if (mRenderTarget != null) {
            mRenderTarget.recycle();
            mRenderTarget = null;
        }

        for (FBO fbo : mFbos) {
            fbo.uninitFBO();
        }

        if (mInputTexture != null) {
            mInputTexture.recycle();
            mInputTexture = null;
        }

        mFbos = null;
        clearComponents();
    }

    /**
     * For a mirror filter, the filter component gets the sticker type's order plus one. Otherwise
     * it returns to its default order, unless the current filter is itself a mirror filter or the
     * order is locked.
     */
    public void updateFilter(boolean isMirrorFilter) {
        // mirror filters are drawn after the stickers
        if (isMirrorFilter) {
            setComponentIndex(ComponentType.Filter, ComponentType.StickerMulti.order() + 1);
        } else if (!isMirrorFilter(getFilter()) && !mFilterLocked){
            setComponentIndex(ComponentType.Filter, ComponentType.Filter.order());
        }
    }

    /**
     * Both a null filter and a null root count as not a mirror filter.
     */
    private boolean isMirrorFilter(Filter filter) {
        return filter != null && filter.mRoot != null && filter.mRoot.endsWith("mirror-l");
    }

    /**
     * 0 and 180 count as upright, and any other value counts as not upright. The upright flag goes
     * to every component and the raw degree goes to the filter component.
     */
    public void setRotation(int degree) {
        if (degree == 0 || degree == 180) {
            mUpright = true;
        } else {
            mUpright = false;
        }
        setUpright(mUpright);
        FilterComponent filter = (FilterComponent) getComponent(ComponentType.Filter);
        if (filter != null) {
            filter.setRotation(degree);
        }
    }

    /**
     * Only the GL beauty and sticker components take the new size. resetComponents then resets
     * both of them.
     */
    public void setSize(int textureWidth, int textureHeight) {
        GLBeautyComponent gpuBeauty = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (gpuBeauty != null) {
            gpuBeauty.setSize(textureWidth, textureHeight);
        }
        StickerComponent sticker = (StickerComponent) getComponent(
                ComponentType.StickerMulti);
        if (sticker != null) {
            sticker.setSize(textureWidth, textureHeight);
        }
        resetComponents();
    }

    /**
     * Reuses one input texture and creates it on first use. The size recorded here is what render
     * checks for input. A null bitmap changes nothing.
     */
    public void setInputBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        if (mInputTexture == null) {
            mInputTexture = new Texture();
        }
        mInputTexture.load(bitmap);
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
    }

    public void setInputData(byte[] yuv) {
        loadInput(yuv,mBlurRadius);
    }

    /**
     * Loads the YUV frame, blurring it when a radius is given and blur is enabled.
     */
    public void loadInput(byte[] yuv,float blurRadius) {
        if (mInputTexture == null) {
            mInputTexture = new Texture();
        }

        // Blur needs all three conditions: a radius above 0.01, beauty enabled, and blur support
        // from the constructor. For example, a radius of 0.005 gives a plain load.
        if( blurRadius>0.01F&&mBeautyEnabled&& mSupportsBlur)
        mInputTexture.load(yuv, blurRadius);
        else{
            mInputTexture.load(yuv);
        }
        // The size is taken from the texture after loading, not from the byte array.
        mWidth = mInputTexture.getWidth();
        mHeight = mInputTexture.getHeight();

    }

    /**
     * Drops any input texture, so the frame reaches the chain only through the beauty and NV21
     * components, with no landmarks given. The passed size becomes the engine size.
     */
    public void setNv21Frame(byte[] nv21, int textureWidth, int textureHeight) {
        if (mInputTexture != null) {
            mInputTexture.recycle();
            mInputTexture = null;
        }
        GLBeautyComponent gpuBeauty = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (gpuBeauty != null) {
            gpuBeauty.processFrame(nv21, textureWidth, textureHeight, null);
        }
        BeautyComponent beauty = (BeautyComponent) getComponent(ComponentType.CPUBeauty);
        if (beauty != null) {
            beauty.processFrame(nv21, textureWidth, textureHeight, null);
        }
        NV21Component nv21Component = (NV21Component)
                getComponent(ComponentType.NV21Convertor);
        if (nv21Component != null) {
            nv21Component.processFrame(nv21, textureWidth, textureHeight);
        }
        mWidth = textureWidth;
        mHeight = textureHeight;
    }

    /**
     * Like setNv21Frame, but the beauty components also get the landmarks and the sticker
     * component gets all face arrays with the passed size.
     */
    public void processFrame(byte[] nv21, int textureWidth, int textureHeight,
            float[][] landmarks, float[][] faceP2D, float[][] faceP3D, float[][] faceEuler,
            float[][] fp, float[] eyeDistance, int type) {
        // A null frame keeps the input texture and stored size. The components below are still
        // called with the null array.
        if (nv21 != null) {
            if (mInputTexture != null) {
                mInputTexture.recycle();
                mInputTexture = null;
            }

            mWidth = textureWidth;
            mHeight = textureHeight;
        }

        GLBeautyComponent beauty = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (beauty != null) {
            beauty.processFrame(nv21, textureWidth, textureHeight, landmarks);
        }
        BeautyComponent beautyCPU = (BeautyComponent) getComponent(ComponentType.CPUBeauty);
        if (beautyCPU != null) {
            beautyCPU.processFrame(nv21, textureWidth, textureHeight, landmarks);
        }
        NV21Component nv21Component = (NV21Component) getComponent(ComponentType.NV21Convertor);
        if (nv21Component != null) {
            nv21Component.processFrame(nv21, textureWidth, textureHeight);
        }
        StickerComponent sticker = (StickerComponent) getComponent(
                ComponentType.StickerMulti);
        if (sticker != null) {
            sticker.updateStickerPoints(landmarks, faceP2D, faceP3D,
                    faceEuler, fp, eyeDistance, type, textureWidth, textureHeight);
        }
    }

    /**
     * Uses the size stored by the last input call, since no size is passed here.
     */
    public void updateStickerPoints(float[][] landmarks, float[][] faceP2D, float[][] faceP3D,
            float[][] faceEuler, float[][] fp, float[] eyeDistance, int type) {
        StickerComponent sticker = (StickerComponent) getComponent(
                ComponentType.StickerMulti);
        if (sticker != null) {
            sticker.updateStickerPoints(landmarks, faceP2D, faceP3D,
                    faceEuler, fp, eyeDistance, type, mWidth, mHeight);
        }
    }

    /**
     * Runs each component in sorted order, giving it the current texture and one of the two FBOs
     * sized to that texture. Only a render that returns true and yields a texture makes that
     * texture the next input and advances the FBO index. Example with components A, B and C: A
     * succeeds into FBO 0, B returns false, and C then draws into FBO 1 from A's texture. A
     * CPU-based component that fails ends the frame with null.
     */
    @TargetApi(8)
    public Texture render(boolean isCameraPreview) {
        // Forwards !isCameraPreview to every component's setPreviewMode through setCaptureMode.
        setCaptureMode(!isCameraPreview);
        //yuv data is empty
        if (mWidth == 0 || mHeight == 0) return null;
        Texture output = mInputTexture;
        int texWidth = mWidth;
        int texHeight = mHeight;
        int texIndex = 0;
        List<RenderComponent> components = getComponents();
        // With no component list, the input is returned as is and mOutputTexture is not updated.
        if (components == null) return output;
        for (int i = 0; i < components.size(); i++) {
            // alternate between the two FBOs
            texIndex = texIndex % mFbos.length;
            RenderComponent component = components.get(i);
            mFbos[texIndex].setTexSize(texWidth, texHeight);
            // All components are switched on or off together with the beauty flag.
            component.setEnabled(mBeautyEnabled);
            component.setFbo(mFbos[texIndex]);
            component.setTexture(output);
            boolean status = component.render();

            if (component.isCpuBased() && !status) {
                return null;
            }
            if (status && component.getTexture() != null) {
                output = component.getTexture();
                texWidth = output.getWidth();
                texHeight = output.getHeight();
                texIndex++;
            }
        }
        // drawToScreen, readPixels and saveToFile all read this field. A frame that ends early
        // with null leaves the previous value in place.
        mOutputTexture = output;
        // Blending is left disabled after the chain for whatever draws next.
        GLES20.glDisable(GLES20.GL_BLEND);
        return output;
    }

    /**
     * Draws the last output through an empty filter into a temporary FBO sized to bmp, then reads
     * the bound framebuffer into bmp. The FBO and drawer are created and freed on each call. The
     * returned point is bmp's size.
     */
    public Point readPixels(Bitmap bmp) {
        int texWidth = bmp.getWidth();
        int texHeight = bmp.getHeight();
        FilterDrawer drawer = new FilterDrawer(FilterUtil.getEmptyFilter());
        FBO fbo1 = new FBO();
        fbo1.initFBO();
        fbo1.setTexSize(texWidth, texHeight);
        // Binding first makes both the draw and the following pixel read use the temporary
        // framebuffer.
        fbo1.bindFrameBuffer();
        drawer.setInputTexture(mOutputTexture);
        drawer.draw();
        ShaderUtil.glReadPixelsToBitmap(bmp);
        ShaderUtil.checkGlError("glReadPixelsToBitmap");
        fbo1.unbindFrameBuffer();
        fbo1.uninitFBO();
        drawer.recycle();
        return new Point(texWidth, texHeight);
    }

    /**
     * Same read-back as readPixels, but sized to the output texture and written to path. It
     * returns (0, 0) when there is no output yet or the write returns a negative code.
     */
    public Point saveToFile(String path, Bitmap bmp) {
        if (mOutputTexture == null) return new Point(0, 0);
        int texWidth = mOutputTexture.getWidth();
        int texHeight = mOutputTexture.getHeight();
        FilterDrawer drawer = new FilterDrawer(FilterUtil.getEmptyFilter());
        FBO fbo1 = new FBO();
        fbo1.initFBO();
        fbo1.setTexSize(texWidth, texHeight);
        fbo1.bindFrameBuffer();
        drawer.setInputTexture(mOutputTexture);
        drawer.draw();
        int ret = ShaderUtil.glReadPixelsToFile(bmp, texWidth, texHeight, path);
        // This early return frees the temporary FBO and drawer in the same way as the success
        // path.
        if (ret < 0) {
            fbo1.unbindFrameBuffer();
            fbo1.uninitFBO();
            drawer.recycle();
            return new Point(0, 0);
        }
        ShaderUtil.checkGlError("glReadPixelsToFile");

        fbo1.unbindFrameBuffer();
        fbo1.uninitFBO();
        drawer.recycle();
        return new Point(texWidth, texHeight);
    }


    /**
     * Nothing is drawn until a render has produced an output.
     */
    public void drawToScreen() {
        if (mOutputTexture == null) return;
        mRenderTarget.setInputTexture(mOutputTexture);
        mRenderTarget.draw();
    }

    /**
     * Only used by the next setInputData call. loadInput takes its radius as an argument instead.
     */
    public void setBlurRadius(float radius) {
        mBlurRadius = radius;
    }

    /**
     * Sent to both the GPU and CPU beauty components, whichever are present.
     */
    public void setBeautyLevel(float level) {
        GLBeautyComponent beauty = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (beauty != null) {
            beauty.setBeautyLevel(level);
        }
        BeautyComponent beautyCPU = (BeautyComponent) getComponent(ComponentType.CPUBeauty);
        if (beautyCPU != null) {
            beautyCPU.setBeautyLevel(level);
        }
    }

    private void resetComponents() {
        GLBeautyComponent gpuBeauty = (GLBeautyComponent) getComponent(ComponentType.GLBeauty);
        if (gpuBeauty != null) {
            gpuBeauty.reset();
        }
        StickerComponent sticker = (StickerComponent) getComponent(
                ComponentType.StickerMulti);
        if (sticker != null) {
            sticker.reset();
        }
    }

    /**
     * The rotation goes to the rotate component. The horizontal flag goes to every component as
     * its mirror flag, to the mirror component as its flip, and into mMirror for setFilterRect.
     */
    public void setFlip(int rotation, boolean horizontal) {
        RotateComponent rotate = (RotateComponent) getComponent(ComponentType.Rotate);
        if (rotate!= null) {
            rotate.setRotation(rotation);
        }
        setMirrorFlip(horizontal);
        MirrorComponent mirror = (MirrorComponent) getComponent(ComponentType.Mirror);
        if (mirror != null) {
            mirror.setFlip(horizontal);
        }
        mMirror = horizontal;
    }

    /**
     * Adds one flipped mirror component after the current last component. It never does so when
     * extra is true or after a mirror was already added, and in those cases it returns null.
     */
    public RenderComponent addMirror(boolean extra) {
        RenderComponent last = lastComponent();
        if (last == null) return null;
        if (!extra && mMirrorCount == 0) {
            MirrorComponent component = new MirrorComponent(mContext);
            // When a watermark is last, the mirror takes the watermark's order and the watermark
            // moves up one, so the watermark stays last. For example, watermark 10 becomes mirror
            // 10 and watermark 11. The mirror's order is read before the bump, so the hasComponent
            // check in addComponent finds no clash.
            if (last instanceof WaterMarkComponent) {
                component.setOrder(last.getOrder());
                last.setOrder(last.getOrder() + 1);
            } else {
                component.setOrder(last.getOrder() + 1);
            }
            component.setFlip(true);
            addComponent(component);
            mMirrorCount++;
            return component;
        }
        return null;
    }

    /**
     * Inserts a rotate component at the watermark's order minus one. If that order is already
     * taken, addComponent adds nothing, so a later call does not replace the rotation of an
     * earlier one.
     */
    public void setWaterMarkRotation(int rotation) {
        if (!mActive) return;
        sortComponents();
        RenderComponent watermark = getComponent(ComponentType.WaterMark);
        if (watermark == null) return;
        RotateComponent component = new RotateComponent(mContext);
        component.setOrder(watermark.getOrder() - 1);
        component.setRotation(rotation);
        addComponent(component);
    }

    /**
     * A non-null filter first moves the filter component according to whether it is a mirror
     * filter. A null filter is handed on without moving it.
     */
    public void setFilter(Filter filter, int displayRatio) {
        if (filter != null) {
            updateFilter(isMirrorFilter(filter));
        }
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setFilter(filter, displayRatio);
        }
    }

    public Filter getFilter() {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            return component.getFilter();
        }
        return null;
    }

    public RectF getFilterRect() {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            return component.getFilterRect();
        }
        return null;
    }

    /**
     * Works on a copy, so the caller's rect is untouched.
     */
    public synchronized void setFilterRect(RectF rect) {
        if (rect == null) return;
        RectF out = new RectF(rect);
        // Reflects the rect about the centre in normalized coordinates. Left 0.2 and right 0.5
        // become left 0.5 and right 0.8.
        if (mMirror) {
            float left = 1 - out.right;
            float right = 1 - out.left;
            out.left = left;
            out.right = right;
        }
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setFilterRect(out);
        }
    }

    public void setFilterValue(float value) {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setFilterValue(value);
        }
    }

    public void clearParticles() {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.clearParticles();
        }
    }

    public void setFilterFlip(boolean filterFlip){
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setFilterFlip(filterFlip);
        }
    }

    public void setParticles(float[] particles) {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            component.setParticles(particles);
        }
    }

    /**
     * Null when there is no filter component.
     */
    public float[] getParticles() {
        FilterComponent component = (FilterComponent) getComponent(ComponentType.Filter);
        if (component != null) {
            return component.getParticles();
        }
        return null;
    }

    public void setStickerListener(String name, RenderCallback listener) {
        StickerComponent component = (StickerComponent) getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setListener(name, listener);
        }
    }

    public int[][] getStickerIndices() {
        StickerComponent component = (StickerComponent)
                getComponent(ComponentType.StickerMulti);
        if (component != null) {
            return component.getIndices();
        }
        return null;
    }

    public void setStickerIndices(int[][] indices) {
        StickerComponent component = (StickerComponent)
                getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setIndices(indices);
        }
    }

    public void setStickerX(float x) {
        StickerComponent component = (StickerComponent)
                getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setX(x);
        }
    }

    public void setStickerY(float y) {
        StickerComponent component = (StickerComponent)
                getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setY(y);
        }
    }

    public void setStickerScale(float scale) {
        StickerComponent component = (StickerComponent)
                getComponent(ComponentType.StickerMulti);
        if (component != null) {
            component.setScale(scale);
        }
    }

    public void setCropRatio(float ratio) {
        CropComponent component = (CropComponent) getComponent(ComponentType.Crop);
        if (component != null) {
            component.setCropRatio(ratio);
        }
    }

    public void setBrightness(float level) {
        BrightnessComponent component = (BrightnessComponent)
                getComponent(ComponentType.Brightness);
        if (component != null) {
            component.setBrightness(level);
        }
    }

    /**
     * Goes to the brightness component. setColorSaturation goes to the color adjust component
     * instead.
     */
    public void setSaturation(float level) {
        BrightnessComponent component = (BrightnessComponent)
                getComponent(ComponentType.Brightness);
        if (component != null) {
            component.setSaturation(level);
        }
    }

    public void setContrast(float level) {
        BrightnessComponent component = (BrightnessComponent)
                getComponent(ComponentType.Brightness);
        if (component != null) {
            component.setContrast(level);
        }
    }

    public void setWaterMark(Watermark watermark) {
        WaterMarkComponent component = (WaterMarkComponent) getComponent(
                ComponentType.WaterMark);
        if (component != null) {
            component.setWaterMark(watermark);
        }
    }

    public void setFrame(Frame frame) {
        FrameEffectComponent component = (FrameEffectComponent)
                getComponent(ComponentType.FrameEffect);
        if (component != null) {
            component.setFrame(frame);
        }
    }

    public void setEditFrame(EditFrame frame) {
        FrameEffectComponent component = (FrameEffectComponent)
                getComponent(ComponentType.FrameEffect);
        if (component != null) {
            component.setEditFrame(frame);
        }
    }

    /**
     * Returns 0 when there is no frame effect component.
     */
    public int getFrameIndex() {
        FrameEffectComponent component = (FrameEffectComponent)
                getComponent(ComponentType.FrameEffect);
        if (component != null) {
            return component.getFrameIndex();
        }
        return 0;
    }

    public void setFrameIndex(int idx) {
        FrameEffectComponent component = (FrameEffectComponent)
                getComponent(ComponentType.FrameEffect);
        if (component != null) {
            component.setFrameIndex(idx);
        }
    }

    public void setFrameName(String name) {
        FrameEffectComponent component = (FrameEffectComponent)
                getComponent(ComponentType.FrameEffect);
        if (component != null) {
            component.setFrameName(name);
        }
    }

    /**
     * False when there is no frame effect component.
     */
    public boolean isFrameEnabled() {
        FrameEffectComponent component = (FrameEffectComponent)
                getComponent(ComponentType.FrameEffect);
        if (component != null) {
            return component.isFrameEnabled();
        }
        return false;
    }

    public void setMaskBitmap(Bitmap bitmap) {
        MaskMixComponent component = (MaskMixComponent) getComponent(
                ComponentType.MaskMix);
        if (component != null) {
            component.setMaskBitmap(bitmap);
        }
    }

    /**
     * The color setters below each forward one value to the color adjust component, if present.
     */
    public void setColorHue(float hue) {
        ColorAdjustComponent component = (ColorAdjustComponent)
                getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setHue(hue);
        }
    }

    public void setColorSaturation(float saturation) {
        ColorAdjustComponent component = (ColorAdjustComponent)
                getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setSaturation(saturation);
        }
    }

    public void setColorLightness(float lightness) {
        ColorAdjustComponent component = (ColorAdjustComponent)
                getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setLightness(lightness);
        }
    }

    public void setColorTemperature(float temperature) {
        ColorAdjustComponent component = (ColorAdjustComponent)
                getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setTemperature(temperature);
        }
    }

    public void setColorTint(float tint) {
        ColorAdjustComponent component = (ColorAdjustComponent)
                getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setTint(tint);
        }
    }

    public void setColorShadow(float shadow) {
        ColorAdjustComponent component = (ColorAdjustComponent)
                getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setShadow(shadow);
        }
    }

    public void setColorHighlight(float highlight) {
        ColorAdjustComponent component = (ColorAdjustComponent)
                getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setHighlight(highlight);
        }
    }

    public void setColorVignette(float vignette) {
        ColorAdjustComponent component = (ColorAdjustComponent)
                getComponent(ComponentType.ColorAdjust);
        if (component != null) {
            component.setVignette(vignette);
        }
    }

    /**
     * A component's callback. A null filter is ignored here, whereas setFilter passes null on.
     */
    @Override
    public void onFilterChanged(Filter filter, int displayRatio) {
        if (filter != null) {
            setFilter(filter, displayRatio);
        }
    }

    /**
     * When checked is true, the filter moves behind the stickers. When it is false, updateFilter
     * restores the default order unless the current filter is a mirror filter.
     */
    @Override
    public void onStateChanged(boolean checked) {
        mFilterLocked = checked;
        updateFilter(checked);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Builds one component per type the factory can create, each through addComponent, so
     * duplicate orders are dropped and the list ends sorted. A null or empty array only marks the
     * engine inactive.
     */
    public void setComponents(ComponentType[] components) {
        if (components == null || components.length == 0) {
            mActive = false;
            return;
        }

        // Must be set before adding, because addComponent ignores components while inactive.
        mActive = true;
        if (mComponents != null) {
            for (int i = 0; i < mComponents.size(); i++) {
                mComponents.get(i).release();
            }
            mComponents = null;
        }
        mComponents = new ArrayList<RenderComponent>();
        for (int i = 0; i < components.length; i++) {
            RenderComponent component = ComponentFactory.create(components[i],
                    mContext);
            // Types the factory returns null for are skipped.
            if (component != null) {
                addComponent(component);
            }
        }
    }

    /**
     * The order value works as a unique key. A component whose order is already held is dropped,
     * and mLastIndex is not changed.
     */
    private void addComponent(RenderComponent component) {
        if (!mActive) {
            return;
        }
        if (hasComponent(component.getOrder())) return;
        mComponents.add(component);
        mLastIndex = mComponents.size() - 1;
        sortComponents();
    }

    private void bindListener(RenderComponent.Callback listener) {
        if (!mActive) {
            return;
        }
        Iterator<RenderComponent> listIterator = mComponents.listIterator();
        while (listIterator.hasNext()) {
            listIterator.next().setCallback(listener);
        }
    }

    private boolean hasComponent(int order) {
        if (!mActive) {
            return false;
        }
        Iterator<RenderComponent> iter = mComponents.iterator();
        while (iter.hasNext()) {
            if (iter.next().getOrder() == order) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts ascending by order. Collections.sort is stable, so components with equal orders keep
     * their relative positions.
     */
    private void sortComponents() {
        if (mComponents == null) return;
        Collections.sort(mComponents, new Comparator<RenderComponent>() {

            @Override
            public int compare(RenderComponent lc, RenderComponent rc) {
                return lc.getOrder() - rc.getOrder();
            }
        });
    }

    /**
     * Sorts first, so the highest order is the one returned.
     */
    private RenderComponent lastComponent() {
        if (!mActive) {
            return null;
        }
        sortComponents();
        return mComponents.get(mComponents.size() - 1);
    }

    /**
     * Returns the first component of the type found by a linear scan, or null.
     */
    public RenderComponent getComponent(ComponentType type) {
        if (!mActive) {
            return null;
        }
        Iterator<RenderComponent> iter = mComponents.iterator();
        while (iter.hasNext()) {
            RenderComponent component = iter.next();
            if (component.getType() == type) {
                return component;
            }
        }
        return null;
    }

    /**
     * Returns the held list itself, which is null after clearComponents.
     */
    public List<RenderComponent> getComponents() {
        return mComponents;
    }

    /**
     * The flag is stored even while the engine is inactive.
     */
    public void setCaptureMode(boolean captureMode) {
        mCaptureMode = captureMode;
        if (!mActive) return;
        Iterator<RenderComponent> iter = mComponents.iterator();
        while (iter.hasNext()) {
            RenderComponent component = iter.next();
            component.setPreviewMode(captureMode);
        }
    }

    public void setUpright(boolean upright) {
        if (!mActive) return;
        Iterator<RenderComponent> iter = mComponents.iterator();
        while (iter.hasNext()) {
            RenderComponent component = iter.next();
            component.setUpright(upright);
        }
    }

    public void setMirrorFlip(boolean flag) {
        if (!mActive) return;
        Iterator<RenderComponent> iter = mComponents.iterator();
        while (iter.hasNext()) {
            RenderComponent component = iter.next();
            component.setMirror(flag);
        }
    }

    /**
     * Sets the order of every component of the type and then re-sorts. Unlike addComponent, it
     * does not check whether the order is already in use, so two components can end up with the
     * same order.
     */
    public void setComponentIndex(ComponentType type, int order) {
        if (!mActive) return;
        Iterator<RenderComponent> iter = mComponents.iterator();
        while (iter.hasNext()) {
            RenderComponent component = iter.next();
            if (component.getType() == type) {
                component.setOrder(order);
            }
        }
        sortComponents();
    }

    /**
     * Takes effect on the next render and the next YUV load.
     */
    public void setBeautyEnabled(boolean enabled) {
        mBeautyEnabled = enabled;
    }

    /**
     * Releases each component before dropping the list.
     */
    public void clearComponents() {
        if (mComponents != null) {
            for (int i = 0; i < mComponents.size(); i++) {
                mComponents.get(i).release();
            }
            mComponents = null;
        }
        mActive = false;
    }

    public void setStickerFlip(boolean horizontal) {
        StickerComponent component = (StickerComponent) getComponent(ComponentType.StickerMulti);
        if(component != null) {
            component.setFlip(horizontal);
        }
    }
}
