/*
 * Robolectric tests of the photo picker, fed by a fake image provider. `Images` answers any query
 * with one row per entry of its static `paths` array and opens files by name from the app cache.
 * `photos` fills that array, registers the provider under authority "media" and grants the read
 * permission. `setUp` runs before each test and builds the home with three listed paths. `open`
 * starts the picker from that home and builds it from the intent the home recorded. Its listener
 * saves every handed-over extra in `results` and returns `next` as the screen to start afterwards.
 */
package com.melnetor.gallery;

import static com.melnetor.selfie.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.GridView;
import android.widget.ImageView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The device's images, as MediaStore lists them; another app's, written into the cache. */
    public static class Images extends ContentProvider {
        /**
         * Shared by the provider and the tests and read again on every query, so a test may
         * replace it after `setUp` but before the picker queries. A null array makes `query` throw
         * a NullPointerException in its loop.
         */
        static String[] paths;

        /**
         * Only the last path segment counts, so any URI whose last segment is "photo0.png" opens
         * cache/photo0.png.
         */
        public static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string, such as "r", is parsed into open flags; a name with no file in the
            // cache throws FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are whatever projection the caller asks for, and each row holds a single
            // value. A projection of more than one column makes `addRow` throw
            // IllegalArgumentException. Selection, arguments and sort order are ignored, so rows
            // come back in array order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * JUnit makes a new instance per test, so this starts empty each time and holds extras in the
     * order they were handed over.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * The intent the listener returns; the first pick test expects the picker to start exactly
     * this one.
     */
    private final Intent next = new Intent().setClassName("photo.editor.filter.camera", "next.Screen");
    private MainActivity home;

    /** The device lists these photos, and the app may read them. */
    public static void photos(String... paths) {
        // The paths are set before the provider is registered.
        Images.paths = paths;
        Robolectric.setupContentProvider(Images.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
    }

    @Before
    public void setUp() {
        photos("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * `count` is the most photos that may be picked. `exec` only records a start on the home's
     * shadow, so the picker is built from the next started intent, and each call uses up one
     * recorded start.
     */
    private GalleryActivityExtend open(int count) {
        Gallery.build(count).listen(new OnResultListener() {
            @Override
            public Intent onResultAttached(Object extra) {
                results.add(extra);
                return next;
            }
        }).exec(home, GalleryActivityExtend.class);
        return Robolectric.buildActivity(GalleryActivityExtend.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void tap(GalleryActivityExtend gallery, int... positions) {
        GridView grid = gallery.findViewById(R.id.gv_gallery_photos);
        for (int position : positions) {
            // The adapter builds a fresh cell for the position, since convertView is null; the
            // position also serves as the item id.
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
    }

    @Test
    public void homeEntriesOpenTheGallery() {
        home.findViewById(R.id.btn_home_collage).performClick();
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivityExtend.class.getName(), collage.getComponent().getClassName());
        // The collage entry asks for up to 9 photos; the edit entry starts for a result with
        // request code 41.
        assertEquals(9, collage.getIntExtra(Gallery.EXTRA_COUNT, 0));
        home.findViewById(R.id.btn_home_edit).performClick();
        assertEquals(41, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void onePickHandsOverThePhotoAndStartsTheNextScreen() {
        GalleryActivityExtend gallery = open(1);
        GridView grid = gallery.findViewById(R.id.gv_gallery_photos);
        // The provider's three rows give three cells.
        assertEquals(3, grid.getAdapter().getCount());
        // every cell, the newest first one too, is a third of the grid high
        assertEquals(grid.getWidth() / 3, grid.getChildAt(0).getHeight());
        assertFalse(gallery.findViewById(R.id.btn_gallery_confirm).isEnabled());
        // With a count of 1, a second tap replaces the first pick. So tapping 0 then 1 leaves only
        // b.jpg, handed over as a single PhotoInfo rather than a list.
        tap(gallery, 0, 1);
        gallery.findViewById(R.id.btn_gallery_confirm).performClick();
        assertEquals("/sdcard/DCIM/b.jpg", ((PhotoInfo) results.get(0))._data);
        // Confirming starts the listener's intent, sets RESULT_OK and finishes the picker.
        assertEquals(next, shadowOf(gallery).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void severalPicksStopAtTheCount() {
        GalleryActivityExtend gallery = open(2);
        // With a count of 2, the taps on c, a and b keep c and a and drop b. The list keeps tap
        // order (c before a), not grid order.
        tap(gallery, 2, 0, 1);
        gallery.findViewById(R.id.btn_gallery_confirm).performClick();
        List<?> picked = (List<?>) results.get(0);
        assertEquals(2, picked.size());
        assertEquals("/sdcard/DCIM/c.jpg", ((PhotoInfo) picked.get(0))._data);
        assertEquals("/sdcard/DCIM/a.jpg", ((PhotoInfo) picked.get(1))._data);
    }

    @Test
    public void everyListedPhotoShows() throws Exception {
        // Replaces the `setUp` list before `open`, so the query sees five real 8x8 PNG files in
        // the cache instead of paths with no file.
        Images.paths = new String[5];
        for (int i = 0; i < 5; i++) {
            File file = new File(home.getCacheDir(), "photo" + i + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Images.paths[i] = file.getPath();
        }
        GridView grid = open(1).findViewById(R.id.gv_gallery_photos);
        assertEquals(5, grid.getChildCount());
        // A cell's drawable may be set later than layout, so the count is polled through `waitFor`
        // and then asserted.
        waitFor(() -> shown(grid) == 5);
        assertEquals(5, shown(grid));
    }

    /**
     * Counts the grid children whose ImageView holds a drawable; a child that isn't an ImageView
     * throws ClassCastException.
     */
    private static int shown(GridView grid) {
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            shown += ((ImageView) grid.getChildAt(i)).getDrawable() != null ? 1 : 0;
        }
        return shown;
    }
}
