/*
 * Robolectric tests of the camera screen that drive its preview by hand. setUp gives the shadow
 * camera a back camera at 90 degrees and a front one at 270. start() grants the camera permission
 * and calls the render surface's created and changed callbacks with a GL10 that does nothing, and
 * frame() feeds one preview buffer, drains the GL queue, then draws. Each test follows the intents
 * the camera starts and checks what it does with the results handed back: the editor after a
 * photo, the collage screen after four shots or one capture shot, the video editor after a clip.
 * The Router's cached routes are cleared after each test, so a route one test adds does not stay.
 */
package com.melnetor.selfie.camera;

import static com.melnetor.selfie.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.cydelor.stickersdk.sticker.CameraStickerManager;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.view.RenderSurface;
import com.melnetor.collage.Collage2;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.SettingActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /** The GL10 that the GL thread would hand the renderer; under Robolectric GL does nothing. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[]{GL10.class}, (proxy, method, args) -> null);

    /**
     * The collage screen is checked by class name as a string, compared with the started intent's
     * component.
     */
    private static final String COLLAGE_ACTIVITY = "com.melnetor.selfie.editor.CollageActivity";

    /**
     * Set by start() or a direct build; device(), answer() and frame() all read it, so one of
     * those must run first.
     */
    private CameraActivity camera;
    /**
     * The surface's GL callbacks are called only by the tests, so a frame is drawn only when a
     * test calls onDrawFrame.
     */
    private RenderSurface surface;

    @Before
    public void setUp() throws Exception {
        // Starts from the settings SettingActivityTest.freshAppConfig sets up, since the tests
        // below write settings such as mirror, real-time effect and fast selfie.
        SettingActivityTest.freshAppConfig();
        // Cameras are registered by id: 0 is the back camera the preview opens first, and 1 is the
        // front camera the switch opens.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Router reads its routes again in the next test, without the one a test gave it. */
    @After
    public void tearDown() {
        ReflectionHelpers.setField(Router.getInstance(), "routes", null);
    }

    /** The camera as the home's Camera entry opens it, with its surface created. */
    private void openFromHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_camera).performClick();
        // Takes the intent the Camera button started, and the camera is then built from it as if
        // the system had launched it.
        Intent open = shadowOf(home).getNextStartedActivity();
        shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        start(open);
    }

    private void start(Intent intent) throws Exception {
        camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // the camera asks for its permission first, and opens once it is granted
        assertNull(device());
        answer(PackageManager.PERMISSION_GRANTED);
        assertNotNull(device());
        surface = camera.findViewById(R.id.camera_surface);
        // The GL queue is drained before the surface callbacks, so work queued while the screen
        // opened runs first. 480 by 640 is the size the surface is told it has.
        drainGl();
        surface.onSurfaceCreated(GL, null);
        surface.onSurfaceChanged(GL, 480, 640);
    }

    /** The user's answer to the camera's permission request. */
    private void answer(int result) {
        // Reads the last permission request, then clears earlier starts so that later checks see
        // only what follows the answer.
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        shadowOf(camera).clearNextStartedActivities();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A grant is also recorded on the application, so a permission check made after the
            // callback agrees with the answer.
            shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    @Test
    public void aRefusedCameraPermissionClosesTheCamera() {
        // Built without an intent and never granted, so the denied answer is the screen's first
        // permission result.
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(camera.isFinishing());
    }

    /** Waits until the GL thread has run what was queued so far. */
    private void drainGl() throws Exception {
        // The latch is queued behind what is already on the GL queue. waitFor keeps idling the
        // main looper meanwhile, so GL work that posts back to the main thread can finish too.
        final CountDownLatch latch = new CountDownLatch(1);
        surface.queueEvent(latch::countDown);
        waitFor(() -> latch.getCount() == 0);
    }

    private Camera device() {
        // Read from the screen's private camera field; it is null until the permission is granted.
        return ReflectionHelpers.getField(camera, "camera");
    }

    /** One camera frame drawn by the surface. */
    private void frame() throws Exception {
        // An NV21 frame has one luma byte per pixel plus half as much chroma, so a 640 by 480
        // preview needs 640 × 480 × 3 / 2 = 460800 bytes.
        Camera.Size size = device().getParameters().getPreviewSize();
        shadowOf(device()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Draining before onDrawFrame lets any GL work the preview callback queued run before the
        // frame is drawn.
        drainGl();
        surface.onDrawFrame(GL);
    }

    private void shoot() throws Exception {
        // A frame is drawn before the shutter so there is preview content to capture, and the draw
        // after the click lets the capture complete.
        frame();
        camera.findViewById(R.id.btn_camera_shutter).performClick();
        surface.onDrawFrame(GL);
    }

    @Test
    public void previewShowsTheCameraWithItsSettingsAndSwitches() throws Exception {
        // The front camera (id 1) gets 90 extra degrees, used after the switch below; mirror and
        // real-time effects are off before the camera opens.
        AppConfig.getInstance().addRotateDegree(1, 90);
        AppConfig.getInstance().putBoolean("set_mirror", false);
        AppConfig.getInstance().putBoolean("set_realtimeeffect", false);
        openFromHome();
        // The back camera at id 0 opens first, and its 90-degree orientation is the image rotation
        // read after the first frame.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(device()).isPreviewing());
        frame();
        assertEquals(90, surface.getImageRotation());
        assertFalse(surface.isPreviewMirror());
        assertNotNull(surface.getMainEngine().getComponent(ComponentType.NV21Convertor));
        // real-time beauty off: the beauty pass is off in the preview
        assertFalse((Boolean) ReflectionHelpers.getField(
                surface.getMainEngine().getComponent(ComponentType.CPUBeauty), "enabled"));
        Camera.Size size = device().getParameters().getPreviewSize();
        // The engine's width follows the camera's preview size, not the 480 wide surface.
        assertEquals(size.width, surface.getMainEngine().getWidth());

        Camera old = device();
        // The switch releases the back camera and opens the front one; drainGl lets the GL side
        // take the change before rotation and mirroring are read.
        camera.findViewById(R.id.btn_camera_switch).performClick();
        assertTrue(shadowOf(old).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        drainGl();
        // front: 270 + the 90 adjusted in the settings; preview mirrored, saved picture not
        assertEquals(0, surface.getImageRotation());
        assertTrue(surface.isPreviewMirror());
        assertFalse(surface.isSaveMirror());
    }

    /** The photo editor comes in its own issue; until it has its route, the test gives one. */
    @com.melnetor.selfie.route.Activity(path = "editor")
    public static class EditorScreen extends Activity {
    }

    /**
     * Adds EditorScreen only when "editor" has no route. It registers the activity with the
     * package manager and clears the cached routes, so the next build reads them again.
     */
    private static void ensureEditorRoute() {
        Application app = RuntimeEnvironment.getApplication();
        if (Router.getInstance().build("editor").getIntent(app) == null) {
            ActivityInfo info = new ActivityInfo();
            info.name = EditorScreen.class.getName();
            info.packageName = app.getPackageName();
            shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
            ReflectionHelpers.setField(Router.getInstance(), "routes", null);
        }
    }

    @Test
    public void aPhotoIsSavedAndOpensTheEditor() throws Exception {
        ensureEditorRoute();
        openFromHome();
        frame();
        // a tap on the preview shoots only in fast selfie mode
        surface.performClick();
        surface.onDrawFrame(GL);
        assertNull(shadowOf(camera).getNextStartedActivity());
        // The setting is read at tap time: turned on mid-test, it makes the next tap shoot without
        // reopening the camera.
        AppConfig.getInstance().putBoolean("set_fastselfie", true);
        surface.performClick();
        surface.onDrawFrame(GL);
        Intent editor = shadowOf(camera).getNextStartedActivity();
        // The editor gets the photo as a file Uri, and a length above zero shows the picture was
        // written before the start.
        File photo = new File(editor.getData().getPath());
        assertTrue(photo.length() > 0);
        // The started editor is whichever activity the router resolves for "editor", the one
        // ensureEditorRoute may have added.
        assertEquals(Router.getInstance().build("editor").getIntent(camera).getComponent(), editor.getComponent());
    }

    private ShadowActivity.IntentForResult next() {
        return shadowOf(camera).getNextStartedActivityForResult();
    }

    @Test
    public void aCollageTakesItsShotsAndRetakesTheCellThatCollageActivityReturns() throws Exception {
        openFromHome();
        // In collage mode only the fourth shot starts the collage screen.
        camera.findViewById(R.id.btn_camera_collage).performClick();
        // the sticker panel's pick is on the preview for the first shot only, and reaches the engine
        final String[] loaded = new String[1];
        surface.setSticker("/stickers/101", (res, success) -> loaded[0] = res);
        shoot();
        assertEquals("/stickers/101", loaded[0]);
        // Clearing the sticker with nulls leaves the next three shots without one, which is why
        // only the first saved sticker entry has a resource.
        surface.setSticker(null, null);
        for (int i = 0; i < 2; i++) {
            shoot();
        }
        // After three shots nothing has been started for a result yet.
        assertNull(next());
        shoot();
        ShadowActivity.IntentForResult collage = next();
        assertEquals(COLLAGE_ACTIVITY, collage.intent.getComponent().getClassName());
        // the editor lays the cells out from this, and reads a sticker entry for each shot
        assertEquals(4, new Collage2(camera, collage.intent.getStringExtra("collage")).getCellCount());
        // There is one sticker save entry per shot: entry 0 holds the sticker, and entry 1 is null
        // because it was shot with none.
        StickerSaveInfo[] stickers = CameraStickerManager.getInstance().getSaveListInfo();
        assertEquals(4, stickers.length);
        assertEquals("/stickers/101", stickers[0].getCurrentStickerRes());
        assertNull(stickers[1]);
        Parcelable[] uris = collage.intent.getParcelableArrayExtra("uri");
        assertEquals(4, uris.length);
        // A set of the four uris still has four members, so each shot went to its own file.
        assertEquals(4, new HashSet<>(Arrays.asList(uris)).size());
        assertEquals(4, collage.intent.getParcelableArrayExtra("faceRect").length);
        for (String key : new String[]{"strength", "blur", "vignette", "brightness", "beauty"}) {
            assertEquals(key, 4, collage.intent.getFloatArrayExtra(key).length);
        }
        // Camera ids all zero and mirror flags all false: every shot came from the back camera,
        // unmirrored.
        assertArrayEquals(new int[4], collage.intent.getIntArrayExtra("cameraId"));
        assertArrayEquals(new boolean[4], collage.intent.getBooleanArrayExtra("mirror"));
        assertEquals(4, collage.intent.getStringArrayExtra("filter").length);
        // False marks a collage from the camera's own shooting rather than from a capture request;
        // the default of true makes a missing extra fail.
        assertFalse(collage.intent.getBooleanExtra("camera_start_from_what_intent", true));

        // a tap on cell 2 in CollageActivity: one more shot replaces it
        shadowOf(camera).receiveResult(collage.intent, Activity.RESULT_OK, new Intent()
                .putExtra("replace", 2).putExtra("toback", "com.melnetor.selfie.camera.CameraActivity"));
        shoot();
        Intent again = next().intent;
        Parcelable[] retaken = again.getParcelableArrayExtra("uri");
        // Only the replaced cell gets a new uri. Cell 0 keeps its shot, and retake_times counts
        // the one retake.
        assertEquals(uris[0], retaken[0]);
        assertFalse(uris[2].equals(retaken[2]));
        assertEquals(1, again.getIntExtra("retake_times", 0));
    }

    @Test
    public void anotherAppsCaptureGetsThePictureThroughTheCollageInCaptureMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri output = Uri.fromFile(new File(app.getCacheDir(), "out.jpg"));
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Resolving the capture intent through the package manager shows the camera screen answers
        // image capture; it is then started explicitly.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(capture, 0);
        assertEquals(CameraActivity.class.getName(), resolved.activityInfo.name);
        start(capture.setClassName(app, resolved.activityInfo.name));
        // The EXTRA_OUTPUT uri becomes the only photo uri, so one shot completes the collage.
        assertEquals(Arrays.asList(output), AppConfig.getInstance().getPhotoUris());

        shoot();
        ShadowActivity.IntentForResult collage = next();
        assertEquals(COLLAGE_ACTIVITY, collage.intent.getComponent().getClassName());
        // In capture mode the flag is true and the collage holds a single shot.
        assertTrue(collage.intent.getBooleanExtra("camera_start_from_what_intent", false));
        assertEquals(1, collage.intent.getParcelableArrayExtra("uri").length);

        // When the collage screen returns the output uri, the camera finishes with RESULT_OK and
        // that uri, answering the app that asked for the capture.
        shadowOf(camera).receiveResult(collage.intent, Activity.RESULT_OK, new Intent().setData(output));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(output, shadowOf(camera).getResultIntent().getData());
    }

    @Test
    public void aClipIsRecordedAndOpensTheVideoEditor() throws Exception {
        openFromHome();
        // In video mode the first shutter click starts recording and the second stops it; the
        // three frames in between give the clip its content.
        camera.findViewById(R.id.btn_camera_video).performClick();
        camera.findViewById(R.id.btn_camera_shutter).performClick();
        for (int i = 0; i < 3; i++) {
            frame();
        }
        // Nothing is started while recording.
        assertNull(next());
        camera.findViewById(R.id.btn_camera_shutter).performClick();
        // Draining and drawing once after the stop lets the recording finish before the started
        // intent is read.
        drainGl();
        surface.onDrawFrame(GL);
        ShadowActivity.IntentForResult video = next();
        assertEquals("com.melnetor.selfie.editor.VideoEditorActivity", video.intent.getComponent().getClassName());
        assertTrue(new File(video.intent.getStringExtra("file_path")).length() > 0);
        // The preview ratio flag is expected to be 1640; the default of 0 makes a missing extra
        // fail.
        assertEquals(1640, video.intent.getIntExtra("preview_ratio_flag", 0));

        // the video editor's share screen went home: the camera closes on the way
        shadowOf(camera).receiveResult(video.intent, Activity.RESULT_OK,
                new Intent().putExtra("toback", MainActivity.class.getCanonicalName()));
        // The camera finishes and passes the same toback value on in its own result.
        assertTrue(camera.isFinishing());
        assertEquals(MainActivity.class.getCanonicalName(), shadowOf(camera).getResultIntent().getStringExtra("toback"));
    }
}
