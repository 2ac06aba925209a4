package com.lanrovo.render.engine.component;

/**
 * Names each pipeline stage and gives it an order number, which RenderComponent.initialize copies
 * into the component. CPUBeauty and GLBeauty share 200, and WaterMark has the highest value at
 * 10000.
 */
public enum ComponentType {
    NV21Convertor(100),
    CPUBeauty(200),
    GLBeauty(200),
    Rotate(300),
    Mirror(350),
    Transform(360),
    Crop(400),
    Filter(500),
    FaceMask(1000),
    FaceDistort(1100),
    FaceGlass(1200),
    FaceSticker(1300),
    StickerParticle(1400),
    StickerSingle(1450),
    StickerMulti(1480),
    StickerAll(1500),
    MultiGrid(2000),
    Brightness(3000),
    ColorAdjust(3100),
    FrameEffect(4000),
    MaskMix(5000),
    WaterMark(10000);

    private int order;

    ComponentType(int order) {
        this.order = order;
    }

    public int order() {
        return order;
    }
}
