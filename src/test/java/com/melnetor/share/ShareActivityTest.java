/*
 * Opens ShareActivity with a saved file, as the editors do, and checks three things: which preview
 * shows, the MIME type and Uri of the outgoing share, and the result handed back when the user
 * leaves by home or by back. The file decides the media kind: the .jpg opens the image preview and
 * is shared as image/jpeg, and the .mp4 opens the video preview and is shared as video/mp4.
 */
package com.melnetor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** Opens the share screen as the editors do: the saved file's Uri and its path. */
    private ShareActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        intent.setData(Uri.fromFile(file));
        // Both the Uri and the absolute path are supplied.
        intent.putExtra("shareImagePath", file.getAbsolutePath());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private File savedPicture() throws Exception {
        // The picture goes into the app's files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collage.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8x8 JPEG is written, so the file holds a decodable image for the preview.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aPictureIsShownAndSharedToOtherAppsWithItsType() throws Exception {
        ShareActivity share = open(savedPicture());
        assertTrue(share.findViewById(R.id.share_preview_image).isShown());
        assertEquals(View.GONE, share.findViewById(R.id.share_preview_video).getVisibility());

        share.findViewById(R.id.share_btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share carries a content Uri under the app's FileProvider authority, not the file Uri
        // the screen was opened with.
        assertEquals("content", stream.getScheme());
        assertEquals("photo.editor.filter.camera.fileprovider", stream.getAuthority());
    }

    @Test
    public void aClipIsPlayedAndSharedAsAVideo() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // An empty .mp4 file is enough to select the video preview and the video/mp4 type.
        new FileOutputStream(clip).close();
        ShareActivity share = open(clip);
        assertTrue(share.findViewById(R.id.share_preview_video).isShown());

        share.findViewById(R.id.share_btn_share).performClick();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
    }

    @Test
    public void homeNamesTheHomeScreenAndBackStaysInTheEditor() throws Exception {
        ShareActivity share = open(savedPicture());
        share.findViewById(R.id.share_btn_home).performClick();
        assertTrue(share.isFinishing());
        // Home finishes with RESULT_OK and names MainActivity by canonical name under "toback", so
        // the caller can unwind to the home screen.
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertEquals(MainActivity.class.getCanonicalName(), shadowOf(share).getResultIntent().getStringExtra("toback"));

        share = open(savedPicture());
        // Back also finishes, but returns type 1 with no "toback", so the caller stays in the
        // editor.
        share.onBackPressed();
        assertTrue(share.isFinishing());
        Intent result = shadowOf(share).getResultIntent();
        assertEquals(1, result.getIntExtra("shareActivityReturnType", 0));
        assertTrue(!result.hasExtra("toback"));
    }
}
