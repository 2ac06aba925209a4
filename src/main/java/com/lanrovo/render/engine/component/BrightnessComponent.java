/*
 * Applies brightness, contrast and saturation to the input texture on the GPU by drawing it
 * through a BrightnessFilter into the FBO. The setters only store values, and render reads them
 * each time it draws. A draw happens only when an FBO is set, the component is enabled, and at
 * least one value sits more than 0.01 from its neutral value (brightness 0.5, contrast 0,
 * saturation 0).
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.filter.BrightnessFilter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class BrightnessComponent extends RenderComponent {

  private BrightnessFilter processor = null;

  private float brightness = 0.5f;
  private float saturation = 0.0f;
  private float contrast = 0.0f;

  public BrightnessComponent(Context context) {
    super(context, ComponentType.Brightness);
    initialize(context, false);
  }

  @Override
  public void initialize(Context context, boolean shareEgl) {
    super.initialize(context, shareEgl);
  }

  @Override
  public void setTexture(Texture texture) {
    super.setTexture(texture);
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
  public boolean isCpuBased() {
    return false;
  }

  @Override
  public void release() {
    if (null != processor) {
      processor.recycle();
      processor = null;
    }
  }

  @Override
  public boolean render() {
    // Returns false without drawing when the values are neutral, the component is disabled or no
    // FBO is set. The filter is created on the first render that draws, and again after release
    // has cleared it.
    if (fbo != null && needsUpdate()) {
      if (!enabled) {
        return false;
      }

      if (null == processor) {
        processor = new BrightnessFilter();
      }
      fbo.bindFrameBuffer();
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      // prepare runs before the input texture and the three values are set, and draw runs last
      // with the FBO still bound.
      processor.prepare();
      processor.setInputTexture(texture);
      processor.setBrightness(brightness);
      processor.setContrast(contrast);
      processor.setSaturation(saturation);
      processor.draw();
      fbo.unbindFrameBuffer();
      return true;
    }
    return false;
  }

  private boolean needsUpdate() {
    // Example: brightness 0.505 differs from 0.5 by 0.005 and counts as unchanged, while 0.52
    // counts as changed.
    boolean brightnessChanged = Math.abs(brightness - 0.5f) > 0.01f;
    boolean contrastChanged = Math.abs(contrast - 0f) > 0.01f;
    boolean saturationChanged = Math.abs(saturation - 0f) > 0.01f;
    return brightnessChanged || contrastChanged || saturationChanged;
  }

  public void setBrightness(float brightness) {
    this.brightness = brightness;
  }

  public void setContrast(float contrast) {
    this.contrast = contrast;
  }

  public void setSaturation(float saturation) {
    this.saturation = saturation;
  }
}
