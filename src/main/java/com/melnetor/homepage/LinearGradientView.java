/*
 * Fills the whole view with a vertical gradient from startColor at the top edge to transparent at
 * the bottom, clamped beyond the ends. It starts fully transparent until setStartColor is called,
 * which stores the colour and redraws.
 */
package com.melnetor.homepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** The home's background: a vertical gradient from the start colour at the top to transparent. */
public class LinearGradientView extends View {
    private final Paint paint = new Paint();
    private int startColor = Color.TRANSPARENT;

    public LinearGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartColor(int color) {
        startColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is rebuilt at each draw so it follows the current height and colour.
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
