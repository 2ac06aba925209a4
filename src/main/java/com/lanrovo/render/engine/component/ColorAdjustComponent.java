/*
 * Applies hue, saturation, lightness, temperature, tint, shadow, highlight and vignette
 * adjustments on the GPU by drawing the input texture through a ColorAdjustProcessor into the FBO.
 * Each value starts at the processor's default, and the setters only store it. render draws only
 * when an FBO is set, the component is enabled and needsUpdate finds a value away from its
 * default. In that case all eight values are pushed together with the FBO size before the draw.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.filter.ColorAdjustProcessor;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class ColorAdjustComponent extends RenderComponent {

  /**
   * Created lazily by render, and recreated there after release sets it back to null.
   */
  private ColorAdjustProcessor processor = null;
  private float hue = ColorAdjustProcessor.DEFAULT_HUE;
  private float saturation = ColorAdjustProcessor.DEFAULT_SATURATION;
  private float lightness = ColorAdjustProcessor.DEFAULT_LIGHTNESS;
  private float temperature = ColorAdjustProcessor.DEFAULT_TEMPERATURE;
  private float tint = ColorAdjustProcessor.DEFAULT_TINT;
  private float shadow = ColorAdjustProcessor.DEFAULT_SHADOW;
  private float highlight = ColorAdjustProcessor.DEFAULT_HIGHLIGHT;
  private float vignette = ColorAdjustProcessor.DEFAULT_VIGNETTE;

  public ColorAdjustComponent(Context context) {
    super(context, ComponentType.ColorAdjust);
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

  /**
   * Only frees the processor; a later render that needs to draw builds a new one.
   */
  @Override
  public void release() {
    if (null != processor) {
      processor.recycle();
      processor = null;
    }
  }

  @Override
  public boolean render() {
    // Returns false without touching the FBO when no value has moved, so neutral settings cost no
    // draw call. A disabled component also returns false.
    if (fbo != null && needsUpdate()) {
      if (!enabled) {
        return false;
      }

      fbo.bindFrameBuffer();
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      if (null == processor) {
        processor = new ColorAdjustProcessor();
      }
      processor.prepare();
      processor.setInputTexture(texture);
      // The size is read from the FBO on every draw, so a resized FBO is picked up without any
      // extra call.
      processor.setSize(fbo.getWidth(), fbo.getHeight());
      processor.setHue(hue);
      processor.setSaturation(saturation);
      processor.setLightness(lightness);
      processor.setTemperature(temperature);
      processor.setTint(tint);
      processor.setHighlight(highlight);
      processor.setShadow(shadow);
      processor.setVignette(vignette);
      processor.draw();
      fbo.unbindFrameBuffer();
      return true;
    }
    return false;
  }

  /**
   * A value counts as changed only when it differs from its default by more than THRESHOLD, so
   * small float drift around a default still skips the pass. One changed value is enough to
   * trigger a draw that uses all eight values.
   */
  private boolean needsUpdate() {
    boolean hueChanged =
        Math.abs(hue - ColorAdjustProcessor.DEFAULT_HUE) > ColorAdjustProcessor.THRESHOLD;
    boolean saturationChanged =
        Math.abs(saturation - ColorAdjustProcessor.DEFAULT_SATURATION) > ColorAdjustProcessor.THRESHOLD;
    boolean lightnessChanged =
        Math.abs(lightness - ColorAdjustProcessor.DEFAULT_LIGHTNESS) > ColorAdjustProcessor.THRESHOLD;
    boolean temperatureChanged =
        Math.abs(temperature - ColorAdjustProcessor.DEFAULT_TEMPERATURE) > ColorAdjustProcessor.THRESHOLD;
    boolean tintChanged =
        Math.abs(tint - ColorAdjustProcessor.DEFAULT_TINT) > ColorAdjustProcessor.THRESHOLD;
    boolean shadowChanged =
        Math.abs(shadow - ColorAdjustProcessor.DEFAULT_SHADOW) > ColorAdjustProcessor.THRESHOLD;
    boolean highlightChanged =
        Math.abs(highlight - ColorAdjustProcessor.DEFAULT_HIGHLIGHT) > ColorAdjustProcessor.THRESHOLD;
    boolean vignetteChanged =
        Math.abs(vignette - ColorAdjustProcessor.DEFAULT_VIGNETTE) > ColorAdjustProcessor.THRESHOLD;
    return hueChanged
        || saturationChanged
        || lightnessChanged
        || temperatureChanged
        || tintChanged
        || shadowChanged
        || highlightChanged
        || vignetteChanged;
  }

  /**
   * Nothing is applied right away; the value is used by the next render that draws.
   */
  public void setHue(float value) {
    hue = value;
  }

  public void setSaturation(float value) {
    saturation = value;
  }

  public void setLightness(float value) {
    lightness = value;
  }

  public void setTemperature(float value) {
    temperature = value;
  }

  public void setTint(float value) {
    tint = value;
  }

  public void setShadow(float value) {
    shadow = value;
  }

  public void setHighlight(float value) {
    highlight = value;
  }

  public void setVignette(float value) {
    vignette = value;
  }
}
