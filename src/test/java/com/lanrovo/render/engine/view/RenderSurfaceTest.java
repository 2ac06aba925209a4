package com.lanrovo.render.engine.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.lanrovo.render.engine.component.ComponentType;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RenderSurfaceTest {

    /** A still picture is shown cropped to the aspect, and a capture writes it to the given path. */
    @Test
    public void capturesThePictureToTheGivenPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);

        RenderSurface surface = new RenderSurface(context);
        surface.setComponents(new ComponentType[] {ComponentType.Crop, ComponentType.Filter,
                ComponentType.WaterMark}, false);
        surface.setImage(jpeg.toByteArray());
        surface.setWaterMark(new Watermark(R.drawable.banner_dot_pressed, 0.25f));
        surface.onSurfaceCreated(gl, null);

        File file = new File(context.getCacheDir(), "capture.jpg");
        List<String> saved = new ArrayList<>();
        surface.startPictureCapture(file.getPath(), saved::add);
        surface.onDrawFrame(gl);

        // 80x48 cropped to the default aspect 3/4 is 64x48
        assertEquals(64, surface.getOutWidth());
        assertEquals(48, surface.getOutHeight());
        assertEquals(1, saved.size());
        assertEquals(file.getPath(), saved.get(0));
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(64, picture.getWidth());
        assertEquals(48, picture.getHeight());
    }
}
