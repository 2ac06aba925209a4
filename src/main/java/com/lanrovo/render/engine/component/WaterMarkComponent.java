/*
 * Renders a watermark pass with a WatermarkRenderer as its drawer. Each render hands the renderer
 * the watermark's image and a placement matrix computed for the current texture size. It then
 * draws at the texture's size with an identity texture matrix.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Rect;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.lanrovo.render.engine.drawer.FilterDrawer;
import com.lanrovo.render.engine.render.WatermarkRenderer;

/** Blends the watermark into the picture at its place; null draws nothing. */
public class WaterMarkComponent extends DrawComponent {
    private Watermark watermark;

    public WaterMarkComponent(Context context) {
        super(context, ComponentType.WaterMark);
        initialize(context, false);
    }

    public void setWaterMark(Watermark watermark) {
        this.watermark = watermark;
    }

    @Override
    protected FilterDrawer createDrawer() {
        return new WatermarkRenderer();
    }

    @Override
    public boolean render() {
        if (watermark == null || texture == null) {
            return false;
        }
        WatermarkRenderer renderer = (WatermarkRenderer) drawer();
        // The image is fetched on every render, but the renderer uploads it again only when it is
        // a different bitmap object.
        renderer.setBitmap(watermark.getImage(context.getResources()));
        renderer.setMatrix(WatermarkUtil.getFilterWatermarkMatrix(context.getResources(), watermark,
                new Rect(0, 0, texture.getWidth(), texture.getHeight())));
        return draw(texture.getWidth(), texture.getHeight(), identity());
    }
}
