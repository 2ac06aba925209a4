/*
 * Runs a camera screen in one of two forms chosen in onCreate: a rotation adjuster when
 * "is_from_setting" is present, else a live preview. Device frames go through onPreviewFrame into
 * the RenderSurface, which draws the effects and saves pictures and clips on its GL thread;
 * onImageSaved and onRecordFinish carry results back to the UI thread. In collage mode each
 * picture fills the next empty cell of shots until the last, then openCollage packs all shots into
 * parallel arrays for CollageActivity, whose result decides between a retake, a restart and
 * finishing. The camera opens in onResume and is released in onPause, and the lifecycle methods
 * skip it when surface is null, as it is in the adjust form.
 */
package com.melnetor.selfie.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.encoder.FrameFileEncoder;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.stickersdk.sticker.CameraStickerManager;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.view.RenderSurface;
import com.melnetor.collage.Collage2;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.menu.sticker.StickerPanel;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * The camera screen. Opened from the settings ("is_from_setting") it adjusts the rotation of the
 * camera "cameraID" (0 back, 1 front) in steps of 90 degrees and returns RESULT_OK when saved.
 * Otherwise it shows the device camera through a RenderSurface and shoots a photo for the editor,
 * the shots of a collage for CollageActivity, or a clip for VideoEditorActivity. Started with
 * ACTION_IMAGE_CAPTURE it shoots one picture for the calling app, through CollageActivity in
 * capture mode.
 */
public class CameraActivity extends BaseActivity implements Camera.PreviewCallback,
        RenderSurface.ImageSavedListener, VideoRecorderCallBack {
    /**
     * The shutter's role: MODE_PHOTO saves a picture for the editor, MODE_COLLAGE fills collage
     * cells, MODE_VIDEO starts and stops a clip.
     */
    static final int MODE_PHOTO = 0;
    static final int MODE_COLLAGE = 1;
    static final int MODE_VIDEO = 2;
    static final int REQUEST_COLLAGE = 1;
    static final int REQUEST_VIDEO = 2;
    /**
     * The camera permission request, the only code onRequestPermissionsResult acts on.
     */
    static final int REQUEST_CAMERA = 3;
    /**
     * The collage templates handed to CollageActivity as "collage", in Collage2's form
     * "COLSxROWS". The camera shoots one picture a cell.
     */
    static final String COLLAGE_GRID = "2x2";
    /**
     * One cell, used for ACTION_IMAGE_CAPTURE; showCount hides the counter when there is one cell.
     */
    static final String COLLAGE_SINGLE = "1x1";
    /**
     * Handed to the surface with setComponents in onCreate.
     */
    private static final ComponentType[] COMPONENTS = {ComponentType.NV21Convertor,
            ComponentType.CPUBeauty, ComponentType.Rotate, ComponentType.Mirror, ComponentType.Crop,
            ComponentType.Filter, ComponentType.StickerMulti,
            ComponentType.Brightness, ComponentType.ColorAdjust, ComponentType.WaterMark};
    /**
     * Clip limit given to FrameFileEncoder: 15,000 ms, 15 seconds.
     */
    private static final long MAX_CLIP_MS = 15000;

    /**
     * Index passed to Camera.open, default 0; the switch button cycles it modulo the camera count,
     * so with two cameras it goes 0, 1, 0. In the adjust form it is the "cameraID" extra.
     */
    private int cameraId;
    /**
     * Null while closed; openCamera returns early while one is open, so at most one is held.
     */
    private Camera camera;
    /**
     * The camera's preview target, made on texture name 0; frames reach the surface through the
     * preview callback.
     */
    private SurfaceTexture previewTexture;
    /**
     * The camera's preview frame size, sent to the surface with every frame.
     */
    private int previewWidth;
    private int previewHeight;
    private RenderSurface surface;
    private Button shutterButton;
    private TextView collageCount;
    private int mode = MODE_PHOTO;
    private boolean captureIntent;
    /**
     * The collage template sent to CollageActivity as "collage".
     */
    private String collageData;
    /** The collage's shots, a cell each; null for a cell not shot yet. */
    private Shot[] shots;
    /** The cell CollageActivity asked to shoot again, or -1. */
    private int retakeIndex = -1;
    /**
     * Retakes asked for since the collage started, sent as "retake_times"; reset with each new or
     * restarted collage.
     */
    private int retakeTimes;
    /**
     * True from the first shutter tap in video mode until onRecordFinish arrives; it blocks mode
     * changes.
     */
    private boolean recording;
    /**
     * elapsedRealtime at the start of recording, used for "record_time".
     */
    private long recordStart;
    /**
     * Added to file names so two files named in the same millisecond still differ.
     */
    private int fileCount;

    /** A collage shot: its picture and the camera's settings that CollageActivity applies to it. */
    private static class Shot {
        Uri uri;
        RectF faceRect;
        int cameraId;
        boolean mirror;
        /**
         * Sent per cell as its own extra, and only when non-null.
         */
        float[] particles;
        String filter;
        float strength;
        float blur;
        float vignette;
        float brightness;
        float beauty;
        StickerSaveInfo sticker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adjust form sets another layout and never creates surface, which is what makes the
        // later lifecycle methods skip the camera.
        if (getIntent().hasExtra("is_from_setting")) {
            createAdjust();
            return;
        }
        setContentView(R.layout.activity_camera);
        AppConfig config = AppConfig.getInstance();
        surface = findViewById(R.id.camera_surface);
        surface.setComponents(COMPONENTS, true);
        surface.setInitEnableEffect(config.isRealtimeEffect());
        surface.setEncoder(new FrameFileEncoder(MAX_CLIP_MS));
        surface.setVideoRecorderCallBack(this);
        // Texture name 0 is passed here; the texture is only where the camera's preview goes.
        previewTexture = new SurfaceTexture(0);
        shutterButton = findViewById(R.id.btn_camera_shutter);
        collageCount = findViewById(R.id.tv_camera_collage_count);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v.getId());
            }
        };
        // All six buttons share one listener that dispatches by view id.
        for (int id : new int[]{R.id.btn_camera_shutter, R.id.btn_camera_switch, R.id.btn_camera_sticker,
                R.id.btn_camera_photo, R.id.btn_camera_collage, R.id.btn_camera_video}) {
            findViewById(id).setOnClickListener(listener);
        }
        // In fast selfie mode a tap on the preview shoots.
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.getInstance().isFastSelfie()) {
                    onShutter();
                }
            }
        });
        // With fewer than two cameras the switch has nothing to cycle to.
        if (Camera.getNumberOfCameras() < 2) {
            findViewById(R.id.btn_camera_switch).setVisibility(View.GONE);
        }

        captureIntent = MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction());
        if (captureIntent) {
            // The calling app's output Uri is where CollageActivity writes the picture.
            config.clearPhotoUris();
            // With no EXTRA_OUTPUT no Uri is added, after the list was cleared.
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                config.addPhotoUri(output);
            }
            // The mode bar is hidden so the capture stays one single-cell shot.
            findViewById(R.id.camera_mode_bar).setVisibility(View.GONE);
            // The only cell is also the last, so the first picture opens CollageActivity at once.
            startCollage(COLLAGE_SINGLE);
        } else {
            setMode(MODE_PHOTO);
        }
    }

    /**
     * Each rotate tap adds 90 degrees for cameraId through AppConfig at once; done only returns
     * RESULT_OK.
     */
    private void createAdjust() {
        setContentView(R.layout.camera_adjust_activity);
        cameraId = getIntent().getIntExtra("cameraID", 0);
        showDegree();
        findViewById(R.id.btn_camera_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.getInstance().addRotateDegree(cameraId, 90);
                showDegree();
            }
        });
        findViewById(R.id.btn_camera_adjust_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showDegree() {
        ((TextView) findViewById(R.id.tv_camera_degree)).setText(
                getString(R.string.camera_adjust_degree, (int) AppConfig.getInstance().getRotateDegree(cameraId)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surface != null) {
            surface.onResume();
            // The surface resumes before the camera opens, and onPause releases the camera before
            // pausing the surface, so frames only arrive while the surface runs.
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        if (surface != null) {
            releaseCamera();
            surface.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (surface != null) {
            // The camera is already released by onPause here; only the surface's resources and the
            // texture remain.
            surface.releaseResources();
            previewTexture.release();
        }
        super.onDestroy();
    }

    /**
     * Opens the camera cameraId and sends its frames to the surface, turned by the camera's
     * orientation plus the rotation adjusted in the settings. The front camera's preview is
     * mirrored; its saved picture follows the mirror setting.
     */
    private void openCamera() {
        // Returns at once with no camera or one already open; the switch button releases first, so
        // its reopen goes through.
        if (Camera.getNumberOfCameras() == 0 || camera != null) {
            return;
        }
        // Without permission it only asks; a grant reopens through onRequestPermissionsResult.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        AppConfig config = AppConfig.getInstance();
        camera = Camera.open(cameraId);
        // The camera's current preview size is used as it stands, with no size chosen here.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        surface.setPreviewSize(previewWidth, previewHeight);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The camera's mounting orientation plus the adjusted degrees, kept in 0 to 359. Example:
        // a front camera at 270 with 90 added gives (270 + 90 + 360) % 360 = 0; orientation 0 with
        // -90 gives 270.
        int rotation = (info.orientation + (int) config.getRotateDegree(cameraId) + 360) % 360;
        // The last argument, the saved mirror, is on only for the front camera with the mirror
        // setting on.
        surface.setRotation(rotation, front, front && config.isMirrorEnabled());
        try {
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    /** Granted, the camera opens; refused, the screen closes. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches the surface from a camera being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Each raw frame goes to the surface with the preview size; the remaining arguments are
        // null.
        surface.setImage(data, previewWidth, previewHeight, null, null, null, null, null, null);
    }

    private void onButtonClick(int id) {
        if (id == R.id.btn_camera_shutter) {
            onShutter();
        } else if (id == R.id.btn_camera_switch) {
            cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
            releaseCamera();
            openCamera();
        } else if (id == R.id.btn_camera_sticker) {
            openStickerPanel();
        } else if (id == R.id.btn_camera_photo) {
            setMode(MODE_PHOTO);
        } else if (id == R.id.btn_camera_collage) {
            setMode(MODE_COLLAGE);
        } else if (id == R.id.btn_camera_video) {
            setMode(MODE_VIDEO);
        }
    }

    /** The sticker panel (StickerAdapter in its dialog) opens over the preview; its pick goes to the surface. */
    private void openStickerPanel() {
        StickerPanel.show(this, surface);
    }

    private void setMode(int mode) {
        // While a clip records, mode taps are ignored so the shutter keeps its stop role.
        if (recording) {
            return;
        }
        this.mode = mode;
        findViewById(R.id.btn_camera_photo).setSelected(mode == MODE_PHOTO);
        findViewById(R.id.btn_camera_collage).setSelected(mode == MODE_COLLAGE);
        findViewById(R.id.btn_camera_video).setSelected(mode == MODE_VIDEO);
        shutterButton.setText(mode == MODE_VIDEO ? R.string.camera_record : R.string.camera_shutter);
        // Picking collage mode, even when already in it, starts a fresh grid and drops the shots
        // taken so far.
        if (mode == MODE_COLLAGE) {
            startCollage(COLLAGE_GRID);
        } else {
            collageCount.setVisibility(View.GONE);
        }
    }

    private void startCollage(String collage) {
        mode = MODE_COLLAGE;
        collageData = collage;
        // One slot per cell of the template, all null at the start.
        shots = new Shot[new Collage2(this, collage).getCellCount()];
        retakeIndex = -1;
        retakeTimes = 0;
        showCount();
    }

    private int shotCount() {
        int count = 0;
        // Counts filled cells from the front up to the first null; shots [A, B, null, null] give
        // 2.
        while (count < shots.length && shots[count] != null) {
            count++;
        }
        return count;
    }

    private void showCount() {
        // A one-cell collage, as in capture mode, shows no counter.
        collageCount.setVisibility(shots.length > 1 ? View.VISIBLE : View.GONE);
        collageCount.setText(getString(R.string.camera_collage_count, shotCount(), shots.length));
    }

    /**
     * The path of a new picture or clip, named apart from every other one; the file exists only
     * once it is written.
     */
    private String newFile(String prefix, String suffix) {
        // getExternalFilesDir returns null when shared storage is not available, and the app's
        // internal files folder is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // Names come out as the prefix, the time in milliseconds, "_", the counter and the suffix,
        // such as IMG_<millis>_0.jpg.
        return new File(dir, prefix + System.currentTimeMillis() + "_" + fileCount++ + suffix).getPath();
    }

    private void onShutter() {
        // In video mode the first tap starts a clip on a new mp4 path and the second calls
        // finishRecording; recording stays true until onRecordFinish.
        if (mode == MODE_VIDEO) {
            if (recording) {
                surface.finishRecording();
            } else {
                recording = true;
                recordStart = SystemClock.elapsedRealtime();
                shutterButton.setText(R.string.camera_stop);
                surface.startRecord(newFile("VID_", ".mp4"));
            }
            return;
        }
        // The saved path comes back through onImageSaved.
        surface.startPictureCapture(newFile("IMG_", ".jpg"), this);
    }

    /** Called on the GL thread with the saved picture's path, or null when it was not written. */
    @Override
    public void onImageSaved(final String imagePath) {
        // Views and shots are touched afterwards, so the work moves to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPhotoSaved(imagePath);
            }
        });
    }

    private void onPhotoSaved(String path) {
        if (path == null) {
            ToastUtil.showToast(this, R.string.camera_save_failed);
            return;
        }
        Uri uri = Uri.fromFile(new File(path));
        // Outside collage mode the picture's file Uri opens the editor.
        if (mode != MODE_COLLAGE) {
            Router.getInstance().build("editor").setData(uri).exec(this);
            return;
        }
        // A retake fills its asked-for cell, else the first empty one; with shots [A, B, null,
        // null] the picture goes to index 2.
        int index = retakeIndex >= 0 ? retakeIndex : shotCount();
        shots[index] = newShot(uri);
        // The collage opens when the last cell fills, or after any retake, since every other cell
        // is still filled. With four cells, index 3 opens it.
        if (retakeIndex >= 0 || index == shots.length - 1) {
            // Cleared so the next picture after this return goes to an empty cell.
            retakeIndex = -1;
            openCollage();
        }
        showCount();
    }

    /**
     * The picture already looks as the preview did, mirrored for the front camera; CollageActivity
     * flips a shot whose "mirror" is set, which is a front shot when the mirror setting is off.
     */
    private Shot newShot(Uri uri) {
        Shot shot = new Shot();
        shot.uri = uri;
        shot.faceRect = surface.getFaceRect();
        shot.cameraId = cameraId;
        // True when preview and saved mirror differ: a front camera with the mirror setting off
        // gives true; a back camera gives false.
        shot.mirror = surface.isPreviewMirror() != surface.isSaveMirror();
        shot.particles = surface.getParticles();
        Filter filter = surface.getFilter();
        shot.filter = filter != null ? filter.getEnglishName() : null;
        shot.strength = surface.getFilterStrength();
        shot.blur = surface.getBlur();
        shot.vignette = surface.getVignette();
        shot.brightness = surface.getBrightness();
        shot.beauty = surface.getCPUBeauty();
        // the sticker on the preview at the shot, for the collage editor to draw again
        String sticker = surface.getCurrentStickerRes();
        if (!TextUtils.isEmpty(sticker)) {
            shot.sticker = new StickerSaveInfo();
            shot.sticker.setCurrentStickerRes(sticker);
            shot.sticker.setAspect(surface.getAspect());
            shot.sticker.setRotation(surface.getImageRotation());
            // The front flag is taken from the preview mirror, which openCamera turns on only for
            // the front camera.
            shot.sticker.setIsFrontCamera(surface.isPreviewMirror());
            shot.sticker.setIsPreviewMirror(surface.isPreviewMirror());
            shot.sticker.setIsSaveMirror(surface.isSaveMirror());
        }
        return shot;
    }

    private void openCollage() {
        // Reached only with every cell filled; each array's index is the cell index.
        int count = shots.length;
        Uri[] uris = new Uri[count];
        RectF[] faceRects = new RectF[count];
        int[] cameraIds = new int[count];
        boolean[] mirrors = new boolean[count];
        String[] filters = new String[count];
        float[] strengths = new float[count];
        float[] blurs = new float[count];
        float[] vignettes = new float[count];
        float[] brightnesses = new float[count];
        float[] beauties = new float[count];
        StickerSaveInfo[] stickers = new StickerSaveInfo[count];
        Intent intent = new Intent().setClassName(this, "com.melnetor.selfie.editor.CollageActivity");
        for (int i = 0; i < count; i++) {
            Shot shot = shots[i];
            uris[i] = shot.uri;
            faceRects[i] = shot.faceRect;
            cameraIds[i] = shot.cameraId;
            mirrors[i] = shot.mirror;
            filters[i] = shot.filter;
            strengths[i] = shot.strength;
            blurs[i] = shot.blur;
            vignettes[i] = shot.vignette;
            brightnesses[i] = shot.brightness;
            beauties[i] = shot.beauty;
            stickers[i] = shot.sticker;
            if (shot.particles != null) {
                // One extra per cell that has particles, named "particles0", "particles1" and so
                // on.
                intent.putExtra("particles" + i, shot.particles);
            }
        }
        // "filterDegree" is an array of zeros, one per cell, and "height_top_offset" is the
        // surface's top edge within its parent, in pixels.
        intent.putExtra("collage", collageData)
                .putExtra("uri", uris)
                .putExtra("faceRect", faceRects)
                .putExtra("cameraId", cameraIds)
                .putExtra("mirror", mirrors)
                .putExtra("filter", filters)
                .putExtra("strength", strengths)
                .putExtra("blur", blurs)
                .putExtra("vignette", vignettes)
                .putExtra("brightness", brightnesses)
                .putExtra("beauty", beauties)
                .putExtra("filterDegree", new int[count])
                .putExtra("camera_start_from_what_intent", captureIntent)
                .putExtra("height_top_offset", surface.getTop())
                .putExtra("retake_times", retakeTimes);
        // the editor reads each shot's sticker data from the sticker manager
        CameraStickerManager.getInstance().setSaveListInfo(stickers);
        // Its result returns through onActivityResult with REQUEST_COLLAGE.
        startActivityForResult(intent, REQUEST_COLLAGE);
    }

    /** Called on the GL thread when the clip is complete: stopped, or at its time limit. */
    @Override
    public void onRecordFinish(final String path) {
        // The editor is started and views are touched, so the work moves to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openVideoEditor(path);
            }
        });
    }

    private void openVideoEditor(String path) {
        // Cleared only now that the file is complete, which is when mode changes are allowed
        // again.
        recording = false;
        shutterButton.setText(R.string.camera_record);
        Filter filter = surface.getFilter();
        String sticker = surface.getCurrentStickerRes();
        // "resolution" reads as width x height, such as "720x1280"; "record_time" is whole
        // seconds, so 14,800 ms gives "14".
        Intent intent = new Intent().setClassName(this, "com.melnetor.selfie.editor.VideoEditorActivity")
                .putExtra("file_path", path)
                .putExtra("preview_ratio_flag", 1640)
                .putExtra("resolution", surface.getOutWidth() + "x" + surface.getOutHeight())
                .putExtra("beauty_number", surface.getCPUBeauty())
                .putExtra("sticker_name", TextUtils.isEmpty(sticker) ? "blank" : sticker)
                .putExtra("record_time", String.valueOf((SystemClock.elapsedRealtime() - recordStart) / 1000));
        // No "filter_name" extra is added when no filter is set.
        if (filter != null) {
            intent.putExtra("filter_name", filter.getEnglishName());
        }
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    /**
     * CollageActivity asks to shoot a cell again with "replace" and "toback" naming this class. A
     * "toback" naming another screen goes up to it. For another app, the collage's picture is the
     * result. Any other return starts the collage again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read before the branches, since the retake test and the pass-up both use it.
        String toback = data != null ? data.getStringExtra("toback") : null;
        if (requestCode == REQUEST_COLLAGE) {
            // A retake keeps every shot; "replace" names the cell, 0 when absent, and the next
            // picture fills it and reopens the collage.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("replace")
                    && getClass().getCanonicalName().equals(toback)) {
                retakeIndex = data.getIntExtra("replace", 0);
                retakeTimes++;
                return;
            }
            // Any other return from the collage empties all cells of the same template and starts
            // the count again, even before the result is passed on.
            shots = new Shot[shots.length];
            retakeTimes = 0;
            showCount();
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A "toback" naming another screen is handed up with RESULT_OK and this screen closes, so
        // each screen in between does the same until the named one.
        if (toback != null && !getClass().getCanonicalName().equals(toback)) {
            setResult(RESULT_OK, new Intent().putExtra("toback", toback));
            finish();
        } else if (captureIntent && requestCode == REQUEST_COLLAGE) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
