/*
 * Tests the video editor that the camera opens after recording a clip. setUp resets the ads, the
 * shared tap guard and any home ad manager left over, fixes a 480x800 screen, registers fake
 * metadata (1000 ms, 320x240) for the clip's path and storage stats for the files directory, and
 * clears the log. The clip file is written only by writeClip, so a test that skips it has a path
 * with no file. build puts the camera's extras on the intent and open runs the activity up to
 * resume. The log helpers read "BZMedia" lines to learn which particle frame time was drawn.
 */
package com.melnetor.selfie.editor;

import static com.melnetor.selfie.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydelor.ad.AdSdk;
import com.cydelor.bzmedia.widget.BZParticleVideoView;
import com.melnetor.ads.AdTests;
import com.melnetor.ads.home.HomeAdManager;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path of record.mp4 in the cache directory; the file exists only after writeClip.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
        // the tap guard is shared with the login screen, whose test taps later on its clock
        ReflectionHelpers.setStaticField(com.cydelor.common.utils.ClickUtil.class, "lastClickTime", 0L);
        // An editor of an earlier test may have left a request unanswered.
        if (HomeAdManager.getInstance() != null) {
            HomeAdManager.getInstance().release();
        }
        // Fixed so the layout checks can be derived from 480 and 800.
        AppConfig.getInstance().screenWidth = 480;
        AppConfig.getInstance().screenHeight = 800;
        clip = new File(app.getCacheDir(), "record.mp4");
        // Robolectric returns this metadata by path, whatever the file holds. The 1000 ms duration
        // is the loop length in the particle test.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // Registers block counts for the files directory: 50000 total, 40000 free and 40000
        // available.
        ShadowStatFs.registerStats(app.getFilesDir(), 50000, 40000, 40000);
        ShadowLog.clear();
    }

    /**
     * Writes 40000 bytes of the pattern i × 31 (mod 256), not a real video. The save test compares
     * the saved copy with these bytes.
     */
    private void writeClip() throws Exception {
        byte[] bytes = new byte[40000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(bytes);
        }
    }

    /** Opens the editor as the camera does after recording. */
    private ActivityController<VideoEditorActivity> build(String path, int ratio) {
        Intent intent = new Intent(app, VideoEditorActivity.class);
        // A null path leaves the extra off entirely, while "" puts an empty one in; the first test
        // tries both.
        if (path != null) {
            intent.putExtra("file_path", path);
        }
        intent.putExtra("preview_ratio_flag", ratio);
        intent.putExtra("sticker_number", 2);
        intent.putExtra("record_time", "00:03");
        return Robolectric.buildActivity(VideoEditorActivity.class, intent);
    }

    private VideoEditorActivity open(String path, int ratio) {
        return build(path, ratio).setup().get();
    }

    /**
     * True when any line logged under the tag starts with the message.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(message));
    }

    /** The frame time, in microseconds, of the particles drawn last. */
    private static long lastParticleTime() {
        long time = -1;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BZMedia")) {
            if (item.msg.startsWith("particles drawn at ")) {
                time = Long.parseLong(item.msg.substring("particles drawn at ".length()));
            }
        }
        return time;
    }


    /**
     * Each save tap is preceded by a one-second clock advance, so consecutive taps in one test are
     * a second apart on the tap guard's clock.
     */
    private static void tapSave(VideoEditorActivity editor) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        editor.findViewById(R.id.base_editor_save).performClick();
    }

    @Test
    public void aMissingOrEmptyPathSaysInvalidFileAndCloses() {
        for (String path : new String[]{null, ""}) {
            // Finishing in onCreate, the activity goes no further.
            VideoEditorActivity editor = build(path, 1640).create().get();
            assertEquals(app.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void theClipPlaysInALoopWithItsParticlesAndTheEditorAdIsAskedOnResume() throws Exception {
        writeClip();
        // Loads for ad id 229 fail. Seeing that failure after open() and a looper idle shows the
        // editor asked for the ad during resume.
        AdSdk.setFailing(229, true);
        VideoEditorActivity editor = open(clip.getAbsolutePath(), 1640);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdSdk.getInstance().isLoadFailed(229));

        BZParticleVideoView video = editor.findViewById(R.id.vv_show);
        // Frames are drawn by calling onDrawFrame directly with no GL; each draw logs the particle
        // time it used.
        video.onDrawFrame(null);
        long first = lastParticleTime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        video.onDrawFrame(null);
        // The clip lasts 1 s: 1.5 s later it plays half a second further on, from the start.
        assertEquals((first + 1500000) % 1000000, lastParticleTime());
    }

    @Test
    public void eachPreviewRatioLaysOutTheScreen() throws Exception {
        writeClip();
        // 1638 gives a 480x480 video 54 dp below the top. The hidden view takes what is left under
        // it: 800 minus 65 dp minus 480.
        VideoEditorActivity square = open(clip.getAbsolutePath(), 1638);
        RelativeLayout.LayoutParams video = (RelativeLayout.LayoutParams) square.findViewById(R.id.vv_show).getLayoutParams();
        assertEquals(480, video.width);
        assertEquals(480, video.height);
        assertEquals(DensityUtil.dp2px(app, 54), video.topMargin);
        assertEquals(800 - DensityUtil.dp2px(app, 65) - 480, square.findViewById(R.id.view_hide).getLayoutParams().height);

        // 1640 uses the white back icon, a transparent bottom bar (colour 0) and a bar at least
        // 130 dp tall.
        VideoEditorActivity full = open(clip.getAbsolutePath(), 1640);
        ImageView back = full.findViewById(R.id.base_editor_back);
        assertEquals(R.drawable.pre_back_white_selector, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals(0, ((ColorDrawable) full.findViewById(R.id.base_editor_bottom).getBackground()).getColor());
        assertTrue(full.findViewById(R.id.base_editor_bottom).getLayoutParams().height >= DensityUtil.dp2px(app, 130));

        // 3:4 pins the picture to the top edge of the view (GL counts y from the bottom).
        VideoEditorActivity top = open(clip.getAbsolutePath(), 1639);
        BZParticleVideoView view = top.findViewById(R.id.vv_show);
        // The surface is 480x800, and the wait expects a viewport 360 tall whose y is 800 − 360 =
        // 440. The value is polled because the viewport is not set synchronously here.
        view.onSurfaceChanged(null, 480, 800);
        waitFor(() -> view.getDrawViewport().y == view.getHeight() - 360);
        assertEquals(480, view.getDrawViewport().width);
    }

    @Test
    public void saveBurnsTheParticlesIntoACopyAndOpensTheShareScreen() throws Exception {
        // No permissions yet: the tap only requests them with code 1100. The started activity that
        // follows is taken off the queue so the later null check sees only the second tap's
        // result.
        VideoEditorActivity editor = open(clip.getAbsolutePath(), 1640);
        tapSave(editor);
        assertEquals(1100, shadowOf(editor).getLastRequestedPermission().requestCode);
        shadowOf(editor).getNextStartedActivity();

        // The clip cannot be read: the transcode fails and nothing opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tapSave(editor);
        // The "transcode " log line marks that the failed attempt has ended.
        waitFor(() -> logged("BZMedia", "transcode "));
        assertNull(shadowOf(editor).getNextStartedActivity());

        writeClip();
        // Cleared so the checks below see only this save's log lines.
        ShadowLog.clear();
        tapSave(editor);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertTrue(logged("BZMedia", "particles created"));
        assertTrue(logged("BZMedia", "particles drawn at 33333"));
        assertEquals(app.getString(R.string.edit_save_succeed), ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String saved = share.getStringExtra("shareImagePath");
        // The copy lives at a new .mp4 path but holds exactly the clip's bytes.
        assertNotEquals(clip.getAbsolutePath(), saved);
        assertTrue(saved.endsWith(".mp4"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(saved).toPath()));

        // Saved once: the next tap only opens the share screen again.
        tapSave(editor);
        // The second tap reuses the saved path instead of saving again.
        assertEquals(saved, shadowOf(editor).getNextStartedActivity().getStringExtra("shareImagePath"));
    }

    @Test
    public void backAndTheSystemBackLeave() throws Exception {
        writeClip();
        VideoEditorActivity editor = open(clip.getAbsolutePath(), 1640);
        // The back button finishes the editor.
        editor.findViewById(R.id.base_editor_back).performClick();
        assertTrue(editor.isFinishing());

        VideoEditorActivity other = open(clip.getAbsolutePath(), 1640);
        // The system back finishes it as well, and the video view is still visible afterwards.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertFalse(other.findViewById(R.id.vv_show).getVisibility() != View.VISIBLE);
    }
}
