/*
 * Opens the intent's photo through the photo-edit SDK and shows a copy of it with green stroked
 * rectangles for the face, both eyes and the mouth. The rectangles come from
 * FaceInfoHelper.defaultFaceInfo for the bitmap's width and height. A missing uri or a photo that
 * cannot be opened closes the screen.
 */
package com.cydelor.advanceeditor.face;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;

import com.cydelor.advanceditor.editbase.engine.EditEngine;
import com.cydelor.advanceditor.photoedit.PhotoEditSdk;
import com.cydelor.beautyedit.bean.FaceInfo;

/** Shows the photo (the intent's data) with the outline of its face, eyes and mouth. */
public class OutlineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditEngine photo = getIntent().getData() == null ? null
                : PhotoEditSdk.getInstance().openPhoto(this, getIntent().getData());
        if (photo == null) {
            finish();
            return;
        }
        // The engine's bitmap is copied as a mutable ARGB_8888 bitmap, because a Canvas can only
        // draw into a mutable bitmap.
        Bitmap outline = photo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        FaceInfo face = FaceInfoHelper.defaultFaceInfo(outline.getWidth(), outline.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        // The stroke width scales with the image and is at least 2 px. For example, a width of
        // 1080 gives 1080/200 = 5 in integer division.
        paint.setStrokeWidth(Math.max(2, outline.getWidth() / 200));
        Canvas canvas = new Canvas(outline);
        canvas.drawRect(face.face, paint);
        canvas.drawRect(face.eye1, paint);
        canvas.drawRect(face.eye2, paint);
        canvas.drawRect(face.mouth, paint);
        ImageView view = new ImageView(this);
        view.setImageBitmap(outline);
        setContentView(view);
    }
}
