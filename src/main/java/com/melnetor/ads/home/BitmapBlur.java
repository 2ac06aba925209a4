/*
 * Blurs a bitmap by shrinking it to 40% and running RenderScript's intrinsic blur with radius 5,
 * so the result is smaller than the input.
 */
package com.melnetor.ads.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
  //animation blur
  public static Bitmap blurBitmap(Context context, Bitmap originBitmap) {
    Bitmap output,input;
    float scale = 0.4f;

    // A 1000x750 source becomes 400x300; the blur is cheaper at this size, and callers receive the
    // reduced bitmap.
    input= Bitmap.createScaledBitmap(originBitmap, Math.round(originBitmap.getWidth() * scale), Math.round(originBitmap.getHeight() * scale), false);
    // The output copy gives the script a destination with the same size and format as the input.
    output = Bitmap.createBitmap(input);
    RenderScript rs = RenderScript.create(context);
    ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    Allocation tmpIn = Allocation.createFromBitmap(rs, input);
    Allocation tmpOut = Allocation.createFromBitmap(rs, output);
    intrinsicBlur.setRadius(5);
    intrinsicBlur.setInput(tmpIn);
    intrinsicBlur.forEach(tmpOut);
    tmpOut.copyTo(output);
    // Each call creates its own RenderScript context and frees all native objects before
    // returning.
    tmpIn.destroy();
    tmpOut.destroy();
    intrinsicBlur.destroy();
    rs.destroy();

    return output;
  }
}
