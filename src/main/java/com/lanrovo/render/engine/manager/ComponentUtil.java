package com.lanrovo.render.engine.manager;

import com.lanrovo.render.engine.component.ComponentType;

/** The component chains that the screens render with. */
public class ComponentUtil {

    /** A still picture from the camera: its crop, filter, sticker and brightness passes. */
    public static ComponentType[] getSweetSelfiePreEditComponents() {
        return new ComponentType[]{ComponentType.Rotate, ComponentType.Mirror, ComponentType.Crop,
                ComponentType.Filter, ComponentType.StickerMulti, ComponentType.Brightness};
    }
}
