/*
 * Builds a new component for a ComponentType, with a fresh instance on every call. create covers
 * the pipeline types and returns them as RenderComponent, while createEffect covers six types and
 * returns them as EffectComponent. Either method returns null for a type it does not list, and a
 * null type throws a NullPointerException from the switch.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public final class ComponentFactory {

    /**
     * Each branch only calls the constructor. BeautyComponent, BrightnessComponent and
     * ColorAdjustComponent run initialize from their own constructors.
     */
    public static RenderComponent create(ComponentType type, Context context) {
        switch (type) {
            case NV21Convertor:
                return new NV21Component(context);
            case Crop:
                return new CropComponent(context);
            case Filter:
                return new FilterComponent(context);
            case Rotate:
                return new RotateComponent(context);
            case Mirror:
                return new MirrorComponent(context);
            case GLBeauty:
                return new GLBeautyComponent(context);
            case CPUBeauty:
                return new BeautyComponent(context);
            case FaceMask:
                return new FaceMaskComponent(context);
            case FaceDistort:
                return new FaceDistortComponent(context);
            case FaceGlass:
                return new FaceGlassComponent(context);
            case FaceSticker:
                return new FaceStickerComponent(context);
            case StickerAll:
                return new StickerAllComponent(context);
            case Brightness:
                return new BrightnessComponent(context);
            case ColorAdjust:
                return new ColorAdjustComponent(context);
            case MultiGrid:
                return new MultiGridComponent(context);
            case FrameEffect:
                return new FrameEffectComponent(context);
            case WaterMark:
                return new WaterMarkComponent(context);
            case StickerSingle:
                return new StickerSingleComponent(context);
            case MaskMix:
                return new MaskMixComponent(context);
            case StickerMulti:
                return new StickerMultiComponent(context);
            // Reached by Transform and StickerParticle, the two ComponentType values without a
            // case above.
            default:
                return null;
        }
    }

    /**
     * StickerParticle can only be built here; every type outside these six returns null.
     */
    public static EffectComponent createEffect(ComponentType type, Context context) {
        switch (type) {
            case Filter:
                return new FilterComponent(context);
            case FaceMask:
                return new FaceMaskComponent(context);
            case FaceDistort:
                return new FaceDistortComponent(context);
            case FaceGlass:
                return new FaceGlassComponent(context);
            case FaceSticker:
                return new FaceStickerComponent(context);
            case StickerParticle:
                return new StickerParticleComponent(context);
        }
        return null;
    }
}
