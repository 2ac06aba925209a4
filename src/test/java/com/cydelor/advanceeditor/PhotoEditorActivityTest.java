/*
 * Robolectric tests that drive the photo editor activity from its launch to its exit. setUp writes
 * a 40×30 solid blue PNG to the cache directory, clears the "editor_config" preferences, resets
 * AdUtil's static instance and clears the log, so each test starts from the same file and state.
 * The helpers build the editor intent through the router and take the EditorViewMain under
 * android.R.id.content. They search the view tree depth-first and pick the preview by its 40-pixel
 * width, or a control by the drawable resource it was created from. The tests cover the gallery
 * entry, unreadable input, tab and option codes as read from EditEngine's log, undo/redo and the
 * original press, the face outline, saving with the share handoff, and leaving.
 */
package com.cydelor.advanceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.advanceeditor.face.FaceInfoHelper;
import com.cydelor.advanceeditor.face.OutlineActivity;
import com.cydelor.advanceeditor.view.EditorTitleItem;
import com.cydelor.advanceeditor.view.EditorViewMain;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.melnetor.gallery.GalleryActivityExtend;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.melnetor.gallery.GalleryTest;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.route.Router;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.AdUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every setUp, so each test reads a freshly written file.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The size is relied on later: shown() picks the preview by width 40, and the entry test
        // expects height 30 and a blue centre pixel at (20, 15).
        photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            // PNG at quality 100 is lossless, so a decoded pixel compares exactly equal to
            // Color.BLUE.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clears whatever an earlier test wrote there; commit() writes synchronously, so the clear
        // is done before any activity is built.
        app.getSharedPreferences("editor_config", 0).edit().clear().commit();
        // AdUtil keeps the application of the test that first asked for it.
        ReflectionHelpers.setStaticField(AdUtil.class, "instance", null);
        // logged() matches any entry for a tag, so earlier tests' entries must be gone for a log
        // assertion to mean anything.
        ShadowLog.clear();
    }

    /** Opens the editor as the gallery picker's pick does. */
    private PhotoEditorActivity open(Uri uri) {
        // Same data and extras as the gallery's confirm sends; the entry test checks the extra
        // value 4 on the real intent. setup() runs create through resume, so the views exist when
        // the test reads them.
        Intent intent = Router.getInstance().build("editor").setPackage("photo.editor.filter.camera")
                .setData(uri).putExtra("extra_switch_mode", 0).putExtra("shareActivityCallFromBrowse", 4).getIntent(app);
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
    }

    private static EditorViewMain panel(PhotoEditorActivity editor) {
        // Takes the first child of the content frame as the editor panel; any other view there
        // fails the cast with ClassCastException.
        return (EditorViewMain) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Pre-order depth-first search: the root is tested first, the first match in child order wins,
     * and null means no view in the subtree matched.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Yields null for a non-ImageView, an empty ImageView or a non-bitmap drawable, so it can be
     * used inside a predicate.
     */
    private static Bitmap bitmapOf(View view) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The bitmap that the editor's preview shows: the only picture of the photo's size. */
    private static Bitmap shown(View panel) {
        // Icons are narrower than 40 pixels, so width alone separates the preview. If no view
        // matches, find returns null and bitmapOf(null) also returns null, because instanceof is
        // false on null.
        return bitmapOf(find(panel, v -> bitmapOf(v) != null && bitmapOf(v).getWidth() == 40));
    }

    /** The image control that shows the drawable. */
    private static View control(View panel, int drawable) {
        // Matches on the resource id that Robolectric records for the drawable. A null result
        // means no view currently shows that resource, and the undo test asserts this to show that
        // a state's icon is absent.
        return find(panel, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable);
    }

    /**
     * Calls the panel's onClick with a bare View that carries only the id. This reaches options
     * that the current tab does not show, such as teeth whitening while the editor tab is open.
     */
    private static void tap(EditorViewMain panel, int id) {
        View option = new View(panel.getContext());
        option.setId(id);
        panel.onClick(option);
    }

    private static boolean logged(String tag, String message) {
        // Exact message equality; any matching entry for the tag counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    private static void touch(View view, int action) {
        // Builds one event at (1, 1) with down time 0 and no meta state, and sends it through the
        // view's normal touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void theHomesEditEntryOpensThePickedPhotoInTheEditor() {
        // The grid's item 0 must be this photo: the intent data is asserted below to be its file
        // Uri.
        GalleryTest.photos(photo.getAbsolutePath());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(com.melnetor.selfie.R.id.btn_home_edit).performClick();
        // The home's edit button starts the gallery; its recorded intent is used to build the
        // gallery activity.
        GalleryActivityExtend gallery = Robolectric.buildActivity(GalleryActivityExtend.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = gallery.findViewById(com.melnetor.selfie.R.id.gv_gallery_photos);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        gallery.findViewById(com.melnetor.selfie.R.id.btn_gallery_confirm).performClick();

        // Confirming starts the editor with the file Uri and the same extra value 4 that open()
        // sets.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), intent.getData());
        assertEquals(4, intent.getIntExtra("shareActivityCallFromBrowse", 0));
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // Height 30 and a blue centre show that the picked file itself is displayed at its own
        // size.
        Bitmap shown = shown(panel(editor));
        assertEquals(30, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(20, 15));
    }

    @Test
    public void anUnreadablePhotoSaysInvalidFileAndCloses() {
        // Only create() runs: the toast and the finish are expected from onCreate alone.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent(app, PhotoEditorActivity.class).setData(Uri.fromFile(new File(app.getCacheDir(), "none.jpg"))))
                .create().get();
        assertEquals(app.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theTabsSwitchTheOptionsWhichReachTheEditorByTheirCodes() {
        PhotoEditorActivity editor = open(Uri.fromFile(photo));
        EditorViewMain panel = panel(editor);
        RecyclerView tabs = editor.findViewById(R.id.recyclerview_editmain_option);
        RecyclerView options = editor.findViewById(R.id.recyclerview_editmain_submenu_option);
        // 4 tabs; the first tab holds 11 options, and the editor tab below holds 8.
        assertEquals(4, tabs.getAdapter().getItemCount());
        assertEquals(11, options.getAdapter().getItemCount());
        // Beauty is the first tab; its smoothing option is marked "pro".
        assertEquals(View.VISIBLE, ((EditorTitleItem) tabs.getChildAt(0)).findViewById(R.id.editor_main_btn_text_pressed).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_button_facesoften).findViewById(R.id.editor_image_new_icon).getVisibility());

        editor.findViewById(R.id.editor_button_editor).performClick();
        // Runs the work posted to the main looper so the adapter has switched before its count is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(8, options.getAdapter().getItemCount());
        // Enhance is new until seen; crop carries no mark.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_button_enhance).findViewById(R.id.editor_image_new_icon).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.editor_button_crop).findViewById(R.id.editor_image_new_icon).getVisibility());

        editor.findViewById(R.id.editor_button_crop).performClick();
        // Each operation is logged with its code and its running step: crop 5 is step 1, teeth
        // whitening 17 is step 2, filter 4 is step 3 and stamp 2 is step 4.
        assertTrue(logged("EditEngine", "operation 5 is step 1"));
        tap(panel, R.id.editor_button_teethwhiten);
        assertTrue(logged("EditEngine", "operation 17 is step 2"));
        // The key defaults to true, so reading false means the tap wrote false under "ad_pref".
        assertFalse(app.getSharedPreferences("ad_pref", 0).getBoolean("teethwhite_item_new_value_219", true));
        tap(panel, R.id.editor_button_filter);
        tap(panel, R.id.editor_button_stamp);
        assertTrue(logged("EditEngine", "operation 4 is step 3"));
        assertTrue(logged("EditEngine", "operation 2 is step 4"));
        // a used option is no longer new
        tap(panel, R.id.editor_button_enhance);
        // The feature id 41 must read as not new once the enhance option has been tapped.
        assertFalse(EditorConfig.getInstance().isNewFeature(41));
    }

    @Test
    public void undoRedoAndTheOriginalPressShowTheHistorysPictures() {
        PhotoEditorActivity editor = open(Uri.fromFile(photo));
        EditorViewMain panel = panel(editor);
        // Kept to compare by identity during the original press.
        Bitmap original = shown(panel);
        // Nothing to undo yet: no undo, redo or original control.
        assertEquals(View.GONE, control(panel, R.drawable.adedit_editor_previous_enable).getVisibility());
        // The original button is the TextView with a background whose text is the editor_original
        // string.
        View button = find(panel, v -> v.getBackground() != null && v instanceof TextView
                && ((TextView) v).getText().toString().equals(app.getString(R.string.editor_original)));
        assertEquals(View.GONE, button.getVisibility());

        tap(panel, R.id.editor_button_crop);
        Bitmap first = shown(panel);
        tap(panel, R.id.editor_button_rotate);
        Bitmap second = shown(panel);
        // The rotate step must produce a new Bitmap object, not change the crop step's bitmap in
        // place.
        assertNotSame(first, second);
        assertEquals(View.VISIBLE, button.getVisibility());
        // At the newest step the enabled redo drawable is absent.
        assertNull(control(panel, R.drawable.editor_next_select));

        // Undo and redo must show the exact Bitmap objects that each step produced.
        control(panel, R.drawable.editor_previous_select).performClick();
        assertSame(first, shown(panel));
        control(panel, R.drawable.editor_next_select).performClick();
        assertSame(second, shown(panel));
        assertTrue(control(panel, R.drawable.adedit_editor_next_enable).isShown());

        // Pressing shows the unedited bitmap, releasing brings back the current step, and neither
        // starts an activity.
        touch(button, MotionEvent.ACTION_DOWN);
        assertSame(original, shown(panel));
        touch(button, MotionEvent.ACTION_UP);
        assertSame(second, shown(panel));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void theOutlineShowsThePhotosFace() {
        OutlineActivity outline = Robolectric.buildActivity(OutlineActivity.class,
                new Intent(app, OutlineActivity.class).setData(Uri.fromFile(photo))).setup().get();
        Bitmap shown = bitmapOf(((ViewGroup) outline.findViewById(android.R.id.content)).getChildAt(0));
        // Expected outline for a 40×30 photo: green on the face rectangle's left edge at
        // mid-height, and the photo's blue at (2, 2).
        FaceInfo face = FaceInfoHelper.defaultFaceInfo(40, 30);
        assertEquals(Color.GREEN, shown.getPixel(face.face.left, face.face.centerY()));
        assertEquals(Color.BLUE, shown.getPixel(2, 2));
    }

    @Test
    public void bothSaveControlsSaveThePictureAndOpenTheShareScreen() throws Exception {
        PhotoEditorActivity editor = open(Uri.fromFile(photo));
        Intent share = null;
        // Both save controls must behave the same; the intent from the last pass is kept for
        // receiveResult below.
        for (int save : new int[]{R.id.editor_button_save, R.id.iv_save_img}) {
            editor.findViewById(save).performClick();
            // Lets the save's posted work finish before the started activity is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            share = shadowOf(editor).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertEquals(4, share.getIntExtra("shareActivityCallFromBrowse", 0));
            File saved = new File(share.getStringExtra("shareImagePath"));
            assertEquals(Uri.fromFile(saved), share.getData());
            // Decoding the written bytes shows that a real 40-pixel-wide image was saved at the
            // path that the share intent names.
            assertEquals(40, android.graphics.BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(Files.readAllBytes(saved.toPath()))).getWidth());
        }
        assertEquals(app.getString(R.string.edit_save_succeed), ShadowToast.getTextOfLatestToast());

        // The share screen's Home hands "toback" up: the editor closes.
        shadowOf(editor).receiveResult(share, android.app.Activity.RESULT_OK,
                new Intent().putExtra("toback", MainActivity.class.getCanonicalName()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAndTheSystemBackLeave() {
        PhotoEditorActivity editor = open(Uri.fromFile(photo));
        editor.findViewById(R.id.editor_button_back).performClick();
        assertTrue(editor.isFinishing());
        // A second editor is opened because the first one is already finishing.
        PhotoEditorActivity other = open(Uri.fromFile(photo));
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
