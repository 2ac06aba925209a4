package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.Matrix;

/**
 * Crops the centre of the picture so that its short side over its long side is the ratio (3/4
 * gives 3:4 portrait or 4:3 landscape, as the picture is). Ratio 0 keeps the picture.
 */
public class CropComponent extends DrawComponent {
    private float ratio;

    public CropComponent(Context context) {
        super(context, ComponentType.Crop);
        initialize(context, false);
    }

    public void setCropRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public boolean render() {
        if (ratio <= 0 || texture == null) {
            return false;
        }
        int width = texture.getWidth();
        int height = texture.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        float target = width >= height ? 1 / ratio : ratio;
        if ((float) width / height > target) {
            cropWidth = Math.round(height * target);
        } else {
            cropHeight = Math.round(width / target);
        }
        if (cropWidth == width && cropHeight == height) {
            return false;
        }
        float scaleX = (float) cropWidth / width;
        float scaleY = (float) cropHeight / height;
        float[] matrix = identity();
        Matrix.translateM(matrix, 0, (1 - scaleX) / 2, (1 - scaleY) / 2, 0);
        Matrix.scaleM(matrix, 0, scaleX, scaleY, 1);
        return draw(cropWidth, cropHeight, matrix);
    }
}
