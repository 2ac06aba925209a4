/*
 * Exercises the collage editor in Robolectric with the two-shot intent the camera's collage mode
 * builds. setUp writes two solid-colour JPEGs and resets the app config, the sticker save list and
 * the recorded photo Uris, so each test starts from the same shots. Every test opens the editor
 * through open(), which calls the GL renderer's surface callback directly, waits for the editor's
 * worker thread to end and then idles the main looper before touching views. The tests cover cell
 * rendering and retake by tap, an undecodable shot, border and watermark in the shared image,
 * capture mode writing to output Uris, and the ad's lifecycle.
 */
package com.melnetor.selfie.editor;

import static com.melnetor.selfie.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.stickersdk.sticker.CameraStickerManager;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.melnetor.ads.home.HomeAdManager;
import com.melnetor.gallery.GalleryTest;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.setting.SettingActivityTest;
import com.melnetor.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Opens the collage editor with the extras that the camera's collage mode passes. */
@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    /**
     * The two shot files in the order of the "uri" extra: index 0 is red, index 1 is blue. They
     * are rewritten before every test, so a test may overwrite one freely.
     */
    private File[] shots;

    @Before
    public void setUp() throws Exception {
        // The config is reset before anything below reads AppConfig.getInstance(), so settings
        // such as the watermark index start over for each test.
        SettingActivityTest.freshAppConfig();
        shots = new File[]{shot("a.jpg", Color.RED), shot("b.jpg", Color.BLUE)};
        // the camera records each shot's sticker data; the second shot has some
        CameraStickerManager.getInstance().setSaveListInfo(new StickerSaveInfo[]{null, new StickerSaveInfo()});
        // No output Uris by default; only the capture-mode test adds them, after this runs.
        AppConfig.getInstance().clearPhotoUris();
    }

    /**
     * Writes a 300x200 bitmap of one colour as a JPEG at quality 95 into the app's files
     * directory, overwriting any file of that name. The 300x200 size is where the save test's
     * 150x200 collage comes from.
     */
    private File shot(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so a decoded pixel is only near the given colour; the checks on
            // colour therefore use thresholds, not exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The intent of the camera: two shots side by side, each with its effects and emoji. */
    private Intent cameraIntent(boolean capture) {
        // The per-shot extras are arrays with one entry per shot, in the same order as "uri";
        // "particles0", "collage" and "retake_times" are single values.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
        intent.putExtra("collage", "2x1");
        intent.putExtra("uri", new Parcelable[]{Uri.fromFile(shots[0]), Uri.fromFile(shots[1])});
        // Only the first shot has a face rectangle; the second entry is null.
        intent.putExtra("faceRect", new Parcelable[]{new RectF(0.1f, 0.1f, 0.3f, 0.4f), null});
        intent.putExtra("cameraId", new int[]{1, 0});
        intent.putExtra("mirror", new boolean[]{true, false});
        intent.putExtra("particles0", new float[16]);
        intent.putExtra("filter", new String[]{"warm", "mono"});
        intent.putExtra("strength", new float[]{0.8f, 1f});
        intent.putExtra("blur", new float[]{0f, 0.2f});
        intent.putExtra("vignette", new float[]{0.3f, 0f});
        intent.putExtra("brightness", new float[]{0.5f, 0.6f});
        intent.putExtra("beauty", new float[]{0.35f, 0f});
        intent.putExtra("filterDegree", new int[]{0, 0});
        intent.putExtra("emoji", new String[]{"A", "B"});
        // True marks a start from a capture intent; the capture-mode test relies on it to hide
        // sharing and write to the caller's output Uris.
        intent.putExtra("camera_start_from_what_intent", capture);
        intent.putExtra("retake_times", 1);
        return intent;
    }

    /** Starts the editor and lets its GL surface start the pipeline, then waits for it. */
    private CollageActivity open(ActivityController<CollageActivity> controller) throws Exception {
        // setup() runs create, start and resume. The renderer is then pulled from the view's
        // private mRenderer field and told the surface exists, which the comment above says starts
        // the pipeline.
        CollageActivity activity = controller.setup().get();
        GLSurfaceView gl = activity.findViewById(R.id.collage_dummy_glview);
        ((GLSurfaceView.Renderer) ReflectionHelpers.getField(gl, "mRenderer")).onSurfaceCreated(null, null);
        // The worker thread is read only after onSurfaceCreated. Waiting until it is dead and then
        // idling the main looper runs whatever it posted back, so the returned activity already
        // shows its cells or its error toast.
        final Thread worker = (Thread) ReflectionHelpers.getField(activity, "workerThread");
        waitFor(() -> !worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The view must already be laid out: a zero width or height makes Bitmap.createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A down and an up at the same point and instant, in the view's own coordinates.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theShotsAreRenderedCroppedAndShownAndATappedCellIsRetaken() throws Exception {
        CollageActivity activity = open(Robolectric.buildActivity(CollageActivity.class, cameraIntent(false)));
        View collage = activity.findViewById(R.id.collage_view);
        Bitmap shown = draw(collage);
        // Both sample points use the width for x and y: w/4 and 3w/4 are the centres of the left
        // and right cells of the 2x1 layout, and w/3 is a height inside both cells. For a width of
        // 480 that gives (120, 160) and (360, 160).
        int w = collage.getWidth();
        // each cell holds its shot as the render engine gave it back (GL draws nothing here),
        // no longer the red and blue of the files
        int first = shown.getPixel(w / 4, w / 3);
        int second = shown.getPixel(w * 3 / 4, w / 3);
        assertFalse(Integer.toHexString(first), Color.red(first) > 150 && Color.green(first) < 100);
        assertFalse(Integer.toHexString(second), Color.blue(second) > 150 && Color.red(second) < 100);
        // the small border around the cells
        assertEquals(Color.WHITE, shown.getPixel(w / 4, 1));
        assertTrue(shown.getPixel(w / 4, w / 3) != Color.WHITE);

        // Tapping the right cell finishes the editor with RESULT_OK, "replace" = 1 for that cell
        // and "toback" naming CameraActivity, so the camera knows which shot to retake.
        tap(collage, w * 3 / 4f, w / 3f);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("replace", -1));
        assertEquals(CameraActivity.class.getCanonicalName(),
                shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void aShotThatDoesNotDecodeShowsInvalidFile() throws Exception {
        // Shot b is overwritten with text before the editor opens, so decoding it fails during
        // open().
        try (FileOutputStream out = new FileOutputStream(shots[1])) {
            out.write("not a picture".getBytes());
        }
        CollageActivity activity = open(Robolectric.buildActivity(CollageActivity.class, cameraIntent(false)));
        assertEquals(activity.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBorderAndWatermarkGoIntoTheSavedAndSharedCollage() throws Exception {
        final CollageActivity activity = open(Robolectric.buildActivity(CollageActivity.class, cameraIntent(false)));
        // The editing panel is the first child of this container; all buttons below are looked up
        // inside it.
        View panel = ((ViewGroup) activity.findViewById(R.id.base_pannelr_rl)).getChildAt(0);
        // border levels 1 -> 2 -> 3 -> 0: none
        for (int i = 0; i < 3; i++) {
            panel.findViewById(R.id.paddingButton).performClick();
        }
        // the watermark frame opens the list; the third item is the second watermark
        panel.findViewById(R.id.view_mode_watermark).performClick();
        ViewGroup list = panel.findViewById(R.id.watermark_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.getChildAt(3).performClick();
        // The chosen watermark is stored in AppConfig as index 2.
        assertEquals(2, AppConfig.getInstance().getWatermarkIndex());

        panel.findViewById(R.id.iv_save_img).performClick();
        final View tips = panel.findViewById(R.id.rl_save_tips);
        // Saving runs off the main thread; the save tips view turning visible marks that it has
        // finished.
        waitFor(() -> tips.getVisibility() == View.VISIBLE);

        panel.findViewById(R.id.share_image).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult share =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(233, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The share intent's data is a MediaStore content Uri under the external images authority,
        // while the "shareImagePath" extra gives the file that is decoded.
        assertEquals("content", share.intent.getData().getScheme());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), share.intent.getData().getAuthority());
        Bitmap saved = BitmapFactory.decodeFile(share.intent.getStringExtra("shareImagePath"));
        // two 75x200 cells (the shots cropped to the cells' 3:8) make a 150x200 collage
        assertEquals(150, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // no border: the cell reaches the edge; the second watermark (teal) at the bottom right
        assertTrue(Color.red(saved.getPixel(0, 100)) < 60);
        // (138, 193): 12 px in from the right and 7 px up from the bottom, inside the watermark.
        int mark = saved.getPixel(150 - 12, 200 - 7);
        assertTrue(Integer.toHexString(mark), Color.green(mark) > 100 && Color.red(mark) < 60);

        // the share screen's home button: the editor hands the home screen on to the camera
        Intent home = new Intent().putExtra("toback", MainActivity.class.getCanonicalName());
        // Answers the share request as if its home button was pressed. The editor copies the
        // "toback" target into its own result and finishes, passing it on to the camera.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, home);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getCanonicalName(),
                shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void inCaptureModeTheJpegGoesToEveryOutputUriAndBackToTheCaller() throws Exception {
        // the caller hands its output Uris over (the camera records them for the capture intent)
        Robolectric.setupContentProvider(GalleryTest.Images.class, "other.app");
        Uri[] outputs = {Uri.parse("content://other.app/out1.jpg"), Uri.parse("content://other.app/out2.jpg")};
        for (Uri output : outputs) {
            AppConfig.getInstance().addPhotoUri(output);
        }
        final CollageActivity activity = open(Robolectric.buildActivity(CollageActivity.class, cameraIntent(true)));
        View panel = ((ViewGroup) activity.findViewById(R.id.base_pannelr_rl)).getChildAt(0);
        // In capture mode the share button is not shown.
        assertFalse(panel.findViewById(R.id.share_image).isShown());

        panel.findViewById(R.id.takePic).performClick();
        waitFor(() -> activity.isFinishing());
        // Every output Uri receives the same 150-pixel-wide JPEG.
        for (Uri output : outputs) {
            Bitmap jpeg = BitmapFactory.decodeFile(GalleryTest.Images.file(output).getPath());
            assertNotNull(jpeg);
            assertEquals(150, jpeg.getWidth());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result's data is outputs[1], the last Uri added.
        assertEquals(outputs[1], shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void theEditorAdIsRequestedOnResumeAndReleasedOnDestroy() throws Exception {
        ActivityController<CollageActivity> controller = Robolectric.buildActivity(CollageActivity.class,
                cameraIntent(false));
        open(controller);
        // After open() the ad can show; pausing, stopping and destroying the editor releases it,
        // so canShow turns false.
        assertTrue(HomeAdManager.getInstance().canShow());
        controller.pause().stop().destroy();
        assertFalse(HomeAdManager.getInstance().canShow());
    }
}
