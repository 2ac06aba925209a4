/*
 * Exercises RenderEngine under Robolectric by building it from an array of ComponentType values,
 * feeding it a bitmap or an NV21 camera frame, calling render, and checking which texture comes
 * back. The engine sorts its components by their own order, and a component that draws writes to
 * one of the two FBOs in the engine's mFbos, alternating between them. Reflection reads the FBOs,
 * the beauty processor's state and the input texture to check the path a frame took. readPixels
 * and saveToFile report the output size as a Point. One test also serializes a StickerSaveInfo.
 */
package com.lanrovo.render.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.RenderComponent;
import com.lanrovo.render.engine.filter.FilterRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RenderEngineTest {
    /**
     * A single Robolectric application context serves every engine and the filter lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Initialises FilterRepository on every call and then searches the catalogue in order by
     * English name; an unknown name throws an AssertionError that carries the name, so the test
     * fails naming the missing filter.
     */
    private Filter filter(String name) {
        FilterRepository.init(context);
        for (Filter filter : FilterRepository.getFilters()) {
            if (filter.getEnglishName().equals(name)) {
                return filter;
            }
        }
        throw new AssertionError(name);
    }

    /** The gallery collage filters a cell the way GalleryCollageActivity does. */
    @Test
    public void filtersABitmapAndReadsItBack() {
        // A blank 40x30 bitmap whose size readPixels is expected to report back, since rotation 0
        // keeps width and height.
        Bitmap cell = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        RenderEngine engine = new RenderEngine(context, new ComponentType[] {ComponentType.Filter}, true);
        engine.setInputBitmap(cell);
        engine.setFilter(filter("mono"), 0);
        engine.setRotation(0);
        // With Filter as the only component, the texture returned is the one the Filter component
        // drew into.
        Texture out = engine.render(true);

        RenderComponent filter = engine.getComponent(ComponentType.Filter);
        assertSame(filter.getTexture(), out);
        assertEquals(new Point(40, 30), engine.readPixels(cell));
        engine.release();
    }

    /** Components run by their order; each writes the FBO its input did not come from. */
    @Test
    public void runsComponentsInOrderThroughAlternateFbos() throws Exception {
        // The seven types are passed out of order on purpose, so the list that getComponents
        // returns shows the sorting and the dropped duplicate.
        RenderEngine engine = new RenderEngine(context, new ComponentType[] {ComponentType.WaterMark,
                ComponentType.Brightness, ComponentType.Filter, ComponentType.Rotate, ComponentType.Crop,
                ComponentType.CPUBeauty, ComponentType.GLBeauty}, false);
        List<ComponentType> order = new ArrayList<>();
        for (RenderComponent component : engine.getComponents()) {
            order.add(component.getType());
        }
        // GLBeauty shares CPUBeauty's order and is dropped
        assertEquals("[CPUBeauty, Rotate, Crop, Filter, Brightness, WaterMark]", order.toString());

        // A second engine without the beauty types, so render runs exactly the five passes traced
        // below.
        engine = new RenderEngine(context, new ComponentType[] {ComponentType.WaterMark,
                ComponentType.Brightness, ComponentType.Filter, ComponentType.Rotate, ComponentType.Crop}, false);
        engine.setInputBitmap(Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888));
        // A 90-degree turn without mirroring, which makes Rotate swap the 30x60 input to 60x30.
        engine.setFlip(90, false);
        // The ratio is height over width: a 30-high frame at 0.75 is cut to 30 / 0.75 = 40 wide.
        engine.setCropRatio(0.75f);
        engine.setFilter(filter("warm"), 0);
        engine.setBrightness(0.8f);
        Texture out = engine.render(true);

        // The engine's two ping-pong FBOs, read by reflection because they are private.
        Object[] fbos = (Object[]) ReflectionHelpers.getField(engine, "mFbos");
        // Rotate 30x60 -> 60x30 into FBO0, crop to 4:3 (40x30) into FBO1, filter into FBO0,
        // brightness into FBO1; the watermark has none and passes
        assertSame(fbos[0], ReflectionHelpers.getField(engine.getComponent(ComponentType.Rotate), "fbo"));
        assertSame(fbos[1], ReflectionHelpers.getField(engine.getComponent(ComponentType.Crop), "fbo"));
        assertSame(fbos[0], ReflectionHelpers.getField(engine.getComponent(ComponentType.Filter), "fbo"));
        assertSame(fbos[1], ReflectionHelpers.getField(engine.getComponent(ComponentType.Brightness), "fbo"));
        // WaterMark draws nothing here, so the final output is still Brightness's texture.
        assertSame(engine.getComponent(ComponentType.Brightness).getTexture(), out);
        assertEquals(40, out.getWidth());
        assertEquals(30, out.getHeight());

        // saveToFile writes the rendered output to the cache directory and returns its size.
        File file = new File(context.getCacheDir(), "render.jpg");
        assertEquals(new Point(40, 30), engine.saveToFile(file.getPath(), null));
        // Decoding the written file checks the image on disk, not only the size the method
        // returns.
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
        engine.release();
    }

    /**
     * Beauty off keeps the brightness pass out; a mirrored picture mirrors the face rectangle and
     * is flipped once, by the Mirror pass, while the beauty pass draws the frame as it came.
     */
    @Test
    public void mirrorsTheFilterRectAndFlipsACameraFrameOnce() {
        RenderEngine engine = new RenderEngine(context, new ComponentType[] {ComponentType.Filter,
                ComponentType.Brightness, ComponentType.Mirror}, false);
        engine.setInputBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        engine.setBeautyEnabled(false);
        // render returns the engine's own input texture, so none of the three components drew into
        // an FBO for this frame.
        assertSame(ReflectionHelpers.getField(engine, "mInputTexture"), engine.render(true));

        // Mirroring maps x to 1 - x and swaps the left and right edges: left 0.1 becomes 1 - 0.4 =
        // 0.6 and right 0.4 becomes 1 - 0.1 = 0.9, while top and bottom stay the same.
        engine.setFlip(0, true);
        engine.setFilterRect(new RectF(0.1f, 0.2f, 0.4f, 0.6f));
        assertEquals(new RectF(0.6f, 0.2f, 0.9f, 0.6f), engine.getFilterRect());
        engine.release();

        RenderEngine camera = new RenderEngine(context, new ComponentType[] {ComponentType.CPUBeauty,
                ComponentType.Mirror}, false);
        camera.setSize(8, 4);
        camera.setFlip(0, true);
        // An NV21 frame is a full-size Y plane plus an interleaved VU plane at half size, so 8 * 4
        // * 3 / 2 = 48 bytes.
        camera.setNv21Frame(new byte[8 * 4 * 3 / 2], 8, 4);
        Texture out = camera.render(false);
        // Mirror sorts after CPUBeauty, so its texture is the final output.
        assertSame(camera.getComponent(ComponentType.Mirror).getTexture(), out);
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        Object beauty = ReflectionHelpers.getField(camera.getComponent(ComponentType.CPUBeauty), "processor");
        // The beauty processor's texture matrix is still the identity, so the frame was not
        // flipped before Mirror flipped it.
        assertArrayEquals(identity, ReflectionHelpers.getField(beauty, "texMatrix"), 0f);
        camera.release();
    }

    /** A frame drawn with beauty off leaves the user's beauty level for the frames after it. */
    @Test
    public void keepsTheBeautyLevelThroughAFrameWithBeautyOff() {
        // With CPUBeauty alone, the level check below depends only on the beauty-enabled flag.
        RenderEngine camera = new RenderEngine(context, new ComponentType[] {ComponentType.CPUBeauty}, false);
        camera.setSize(8, 4);
        camera.setNv21Frame(new byte[8 * 4 * 3 / 2], 8, 4);
        // The processor holds the level as an int percentage, so 0.6f reads back as 60.
        camera.setBeautyLevel(0.6f);
        Object beauty = ReflectionHelpers.getField(camera.getComponent(ComponentType.CPUBeauty), "processor");
        camera.setBeautyEnabled(false);
        // Rendering with beauty off sets the processor's level to 0 for that frame only.
        camera.render(false);
        assertEquals(0, (int) ReflectionHelpers.getField(beauty, "level"));
        camera.setBeautyEnabled(true);
        // The next frame with beauty on restores the stored 0.6 as 60.
        camera.render(false);
        assertEquals(60, (int) ReflectionHelpers.getField(beauty, "level"));
        camera.release();
    }

    /** A shot's sticker info keeps its face rectangle when it is serialized. */
    @Test
    public void serializesAStickerSaveInfoWithItsFaceRect() throws Exception {
        StickerSaveInfo info = new StickerSaveInfo();
        info.setFaceRect(new RectF(0.1f, 0.2f, 0.3f, 0.5f));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(info);
        // Java serialization writes the object out and reads it back as a separate copy.
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // RectF equality compares the four coordinates, so this checks the values and not the
        // instance.
        assertEquals(new RectF(0.1f, 0.2f, 0.3f, 0.5f), ((StickerSaveInfo) copy).getFaceRect());
    }

    /** A camera frame enters as NV21; before the first frame there is nothing to render. */
    @Test
    public void convertsCameraFrames() {
        RenderEngine engine = new RenderEngine(context, new ComponentType[] {ComponentType.NV21Convertor,
                ComponentType.Filter}, false);
        engine.setSize(8, 4);
        // setSize alone gives no input, so render returns null until the first frame arrives.
        assertNull(engine.render(false));

        // An all-zero 8x4 NV21 frame, 48 bytes long.
        engine.setNv21Frame(new byte[8 * 4 * 3 / 2], 8, 4);
        Texture out = engine.render(false);
        // Filter does not draw over the converted frame here, so the converter's texture, at the
        // frame's 8x4 size, is the output.
        assertSame(engine.getComponent(ComponentType.NV21Convertor).getTexture(), out);
        assertEquals(8, out.getWidth());
        assertEquals(4, out.getHeight());
        engine.release();
    }
}
