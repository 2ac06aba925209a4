/*
 * The drawer is built from the filter on first draw and is kept until the filter object changes.
 * Its onDraw reads the fields on every draw, so setters other than setFilter take effect on the
 * next frame without rebuilding the shader.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.drawer.FilterDrawer;

/**
 * Runs the chosen filter's shader at its strength. The shader also gets the face rectangle
 * (0..1), the particles, the flip flag, the rotation and the display ratio.
 */
public class FilterComponent extends EffectComponent {
    private Filter filter;
    private int displayRatio;
    private RectF filterRect;
    /**
     * Full strength until setFilterValue is called.
     */
    private float filterValue = 1f;
    private boolean filterFlip;
    private float[] particles;
    private int rotation;

    public FilterComponent(Context context) {
        super(context, ComponentType.Filter);
        initialize(context, false);
    }

    /** Null turns the filter off. */
    public void setFilter(Filter filter, int displayRatio) {
        // The drawer captured the old filter's shader, so a different filter object (null
        // included) drops it and the next draw builds a new one. Passing the same filter keeps the
        // built drawer and only updates the display ratio.
        if (filter != this.filter) {
            release();
        }
        this.filter = filter;
        this.displayRatio = displayRatio;
    }

    public Filter getFilter() {
        return filter;
    }

    public RectF getFilterRect() {
        return filterRect;
    }

    public void setFilterRect(RectF rect) {
        filterRect = rect;
    }

    public void setFilterValue(float value) {
        filterValue = value;
    }

    public void clearParticles() {
        particles = null;
    }

    public void setFilterFlip(boolean flip) {
        filterFlip = flip;
    }

    public void setParticles(float[] particles) {
        this.particles = particles;
    }

    public float[] getParticles() {
        return particles;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    protected FilterDrawer createDrawer() {
        return new FilterDrawer(filter) {
            @Override
            protected void onDraw() {
                // With no face rectangle set, the shader gets the whole frame, 0,0 to 1,1.
                RectF rect = filterRect != null ? filterRect : new RectF(0, 0, 1, 1);
                GLES20.glUniform1f(uniform("strength"), filterValue);
                GLES20.glUniform4f(uniform("faceRect"), rect.left, rect.top, rect.right, rect.bottom);
                GLES20.glUniform1f(uniform("flip"), filterFlip ? 1f : 0f);
                // The integer rotation is sent as a float uniform.
                GLES20.glUniform1f(uniform("rotation"), rotation);
                GLES20.glUniform1f(uniform("displayRatio"), displayRatio);
                if (particles != null) {
                    // At most 16 floats are uploaded: a 20-value array sends its first 16, and a
                    // 5-value array sends 5.
                    GLES20.glUniform1fv(uniform("particles"), Math.min(16, particles.length), particles, 0);
                }
            }
        };
    }

    @Override
    public boolean render() {
        // A disabled pass, no filter, a filter without a fragment shader or no input means nothing
        // is drawn and false is returned.
        if (!enabled || filter == null || filter.getFragmentShader() == null || texture == null) {
            return false;
        }
        // Output keeps the input size; the identity matrix samples the input unchanged.
        return draw(texture.getWidth(), texture.getHeight(), identity());
    }
}
