/*
 * Drives a RenderSurface on the JVM by calling its renderer callbacks (onSurfaceCreated,
 * onDrawFrame) directly, passing a GL10 proxy that does nothing. The surface's queueEvent runs
 * work on its GL thread, and runQueuedEvents waits for that queue to drain. The tests check that a
 * capture writes the cropped picture, that settings outlive a pause and reach the engine made
 * afterwards, and that a save blocked by a pause returns instead of hanging.
 */
package com.lanrovo.render.engine.view;

import static com.melnetor.selfie.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RenderSurfaceTest {
    /**
     * Every GL10 call goes to this handler and returns null; a GL10 method with a primitive return
     * type would throw NullPointerException through it, so the proxy only holds while the surface
     * calls no such method.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> null);

    /** A still picture is shown cropped to the aspect, and a capture writes it to the given path. */
    @Test
    public void capturesThePictureToTheGivenPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // setImage takes encoded bytes, so the 80x48 bitmap is compressed to JPEG first.
        Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        RenderSurface surface = new RenderSurface(context);
        surface.setComponents(new ComponentType[] {ComponentType.Crop, ComponentType.Filter,
                ComponentType.WaterMark}, false);
        surface.setImage(jpeg.toByteArray());
        surface.setWaterMark(new Watermark(R.drawable.banner_dot_pressed, 0.25f));
        // Creating the surface with a null EGLConfig builds the engine that the capture uses.
        surface.onSurfaceCreated(GL, null);

        File file = new File(context.getCacheDir(), "capture.jpg");
        List<String> saved = new ArrayList<>();
        // The callback receives the path once the picture is written; collecting into a list lets
        // the test count the calls.
        surface.startPictureCapture(file.getPath(), saved::add);
        // One onDrawFrame both renders and writes the capture, since the callback has already run
        // once when the asserts below check it.
        surface.onDrawFrame(GL);

        // 80x48 cropped to the default aspect 3/4 is 64x48
        assertEquals(64, surface.getOutWidth());
        assertEquals(48, surface.getOutHeight());
        assertEquals(1, saved.size());
        assertEquals(file.getPath(), saved.get(0));
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(64, picture.getWidth());
        assertEquals(48, picture.getHeight());

        // a second picture replaces the first: 40x40 cropped to 3/4 is 40x30
        jpeg.reset();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        surface.setImage(jpeg.toByteArray());
        // Waits for anything setImage queued on the GL thread, so the capture uses the 40x40
        // picture and not the first one.
        runQueuedEvents(surface);
        surface.startPictureCapture(file.getPath(), saved::add);
        surface.onDrawFrame(GL);
        assertEquals(40, surface.getOutWidth());
        assertEquals(30, surface.getOutHeight());
    }

    /** The engine made after a pause gets the colour settings, and particles cleared before stay cleared. */
    @Test
    public void aNewEngineGetsTheSettingsThatHold() throws Exception {
        RenderSurface surface = new RenderSurface(RuntimeEnvironment.getApplication());
        surface.setComponents(new ComponentType[] {ComponentType.ColorAdjust, ComponentType.Filter}, false);
        surface.onSurfaceCreated(GL, null);
        // Set after the engine exists, so the value must be kept and passed to the engine that the
        // next onSurfaceCreated makes.
        surface.setSaturation(0.3f);
        surface.setParticles(new float[] {1f});
        // Particles are cleared before the pause, and the checks below show they are not restored
        // afterwards.
        surface.clearParticles();
        surface.onPause();
        // Lets the GL-thread work that the pause queued finish before the state is checked.
        runQueuedEvents(surface);
        assertNull(surface.getParticles());

        // A second onSurfaceCreated makes a new main engine, as after a resume.
        surface.onSurfaceCreated(GL, null);
        RenderEngine engine = surface.getMainEngine();
        // The new engine's ColorAdjust component holds the 0.3 set before the pause.
        assertEquals(0.3f, (float) ReflectionHelpers.getField(engine.getComponent(ComponentType.ColorAdjust), "hue"), 0f);
        assertNull(surface.getParticles());
    }

    /** A save that a pause cuts off on the GL thread returns with no size instead of waiting forever. */
    @Test
    public void aSaveThatAPauseCutsOffReturns() throws Exception {
        RenderSurface surface = new RenderSurface(RuntimeEnvironment.getApplication());
        surface.setComponents(new ComponentType[] {ComponentType.Filter}, false);
        surface.onSurfaceCreated(GL, null);
        CountDownLatch hold = new CountDownLatch(1);
        // This event blocks the GL thread until hold is released, so everything queued after it,
        // including the save, waits behind it.
        surface.queueEvent(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        surface.onPause();
        Point[] size = new Point[1];
        // The save runs on its own thread because it blocks until the GL thread answers.
        Thread save = new Thread(() -> size[0] = surface.saveImageAndGetSize(null, "unused.jpg", null));
        try {
            save.start();
            // Once the save thread is WAITING it is parked on the GL thread's answer; the finally
            // block frees the GL thread even if this wait fails, so no queued event is left
            // blocked.
            waitFor(() -> save.getState() == Thread.State.WAITING);
        } finally {
            hold.countDown();
        }
        waitFor(() -> size[0] != null);
        // The save cut off by the pause gives back a 0x0 size.
        assertEquals(new Point(0, 0), size[0]);
    }

    /** Waits until the GL thread has run what was queued so far. */
    private static void runQueuedEvents(RenderSurface surface) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The countdown only runs after the events queued before it, so a count of zero means the
        // queue drained up to this point.
        surface.queueEvent(latch::countDown);
        waitFor(() -> latch.getCount() == 0);
    }
}
