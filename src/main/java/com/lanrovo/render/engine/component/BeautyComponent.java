/*
 * Runs a CPU-side beauty pass. processFrame hands each raw frame, its size, the mirror flag and
 * the face data to a BeautyProcessor, and render draws the processor's output into the FBO at the
 * current level. The level is kept as a fraction and sent to the processor as an integer
 * percentage. setTexture ignores its argument, so the output is read from the FBO texture that the
 * base getTexture returns.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.filter.BeautyProcessor;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class BeautyComponent extends RenderComponent {

  private static final int DEFAULT_BEAUTY_LEVEL = StickerConfigInfo.PRE_BEAUTY_LEVEL;
  private static final float DEFAULT_WHITE_LEVEL = StickerConfigInfo.PRE_WHITE_LEVEL;

  private BeautyProcessor processor;

  private int beautyLevel = DEFAULT_BEAUTY_LEVEL;
  private float whiteLevel = DEFAULT_WHITE_LEVEL;
  private float level = 0.5f;
  private boolean mirrored = false;

  public BeautyComponent(Context context) {
    super(context, ComponentType.CPUBeauty);
    // Creating the BeautyProcessor here means processFrame and render work as soon as the
    // component is constructed.
    initialize(context, false);
  }

  @Override
  public void initialize(Context context, boolean shareEgl) {
    super.initialize(context, shareEgl);
    processor = new BeautyProcessor(context);
  }

  /**
   * The component internal owns the texture.
   * This texture can be accessed by others using {@link #getTexture()}.
   */
  @Override
  public void setTexture(Texture texture) {
  }

  @Override
  public boolean isCpuBased() {
    return true;
  }

  @Override
  public Texture getTexture() {
    return super.getTexture();
  }

  @Override
  public void setFbo(FBO fbo) {
    super.setFbo(fbo);
  }

  @Override
  public void release() {
    // After release, render returns false on every call because the processor is gone.
    if (null != processor) {
      processor.recycle();
      processor = null;
    }
  }

  @Override
  public boolean render() {
    if (fbo == null || processor == null) {
      return false;
    }
    // Disabling does not skip the draw; it sends level 0 so the frame still reaches the FBO, and
    // keeps the stored level for when the component is enabled again.
    if (!enabled) {
      processor.setLevel(0);
    } else {
      // The fraction becomes a truncated percentage: 0.5 sends 50, and 0.736 sends 73.
      processor.setLevel((int) (level * 100));
    }
    fbo.bindFrameBuffer();
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    processor.draw();
    fbo.unbindFrameBuffer();
    return true;
  }

  public void setBeautyLevel(float level) {
    // Skips the processor call when the level is unchanged; render still resends the level on
    // every frame.
    if (this.level == level) {
      return;
    }

    this.level = level;
    if (processor != null) {
      processor.setLevel((int) (this.level * 100));
    }
  }

  @Override
  public void setMirror(boolean mirrored) {
    // Takes effect on the next processFrame call, which passes the flag to the processor.
    this.mirrored = mirrored;
  }

  public void processFrame(byte[] data, int width, int height, float[][] faceInfo) {
    if (processor != null) {
      processor.setFrameData(data, width, height, mirrored, faceInfo);
    }
  }
}
