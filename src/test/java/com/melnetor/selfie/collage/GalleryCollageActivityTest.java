/*
 * Robolectric tests of the gallery collage editor, run against a local ShopServer started from
 * stubs/shop so that shop templates, filters and downloads resolve. setUp writes two 40 by 40
 * PNGs, one red and one blue, offers them to the gallery, and builds the home screen. openEditor()
 * goes from the home's Collage button through picking both photos to the editor, then waits until
 * the shop's c_2_101 template heads the list with the second item selected. The tests touch the
 * collage in fractions of its square, sample its result bitmap, and follow the dialogs, popups and
 * intents the editor starts. The server is stopped after each test.
 */
package com.melnetor.selfie.collage;

import static com.melnetor.selfie.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage.CollageView;
import com.cydelor.gallery.collage.CollageListView;
import com.cydelor.shop.extension.model.ShopResourceDownloader;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.shop.server.ShopServer;
import com.cydelor.template.LocalCollageTemplate;
import com.melnetor.base.ResourceEvent;
import com.melnetor.gallery.GalleryActivityExtend;
import com.melnetor.gallery.GalleryTest;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.share.ShareActivity;
import com.melnetor.shop.ShopActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryCollageActivityTest {
    private ShopServer server;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the shop client is pointed at the url the
        // server got.
        server = ShopServer.start(new File("stubs/shop"), 0);
        ShopResourceUtil.serverUrl = server.getUrl();
        // Solid colours let pixel() tell which photo fills a cell: red is the first photo and blue
        // the second.
        int[] colors = {Color.RED, Color.BLUE};
        String[] paths = new String[colors.length];
        for (int i = 0; i < colors.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getPath();
        }
        // The paths are passed to GalleryTest.photos in red-then-blue order, the order in which
        // the collage's first and second cells show them.
        GalleryTest.photos(paths);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home's Collage entry, both photos picked in the gallery, the editor shown in its first template. */
    private GalleryCollageActivity openEditor() throws Exception {
        home.findViewById(R.id.btn_home_collage).performClick();
        GalleryActivityExtend gallery = Robolectric.buildActivity(GalleryActivityExtend.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = gallery.findViewById(R.id.gv_gallery_photos);
        for (int i = 0; i < 2; i++) {
            // Clicking grid items 0 and 1 picks both photos; the adapter builds the view each
            // click reports.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        gallery.findViewById(R.id.btn_gallery_confirm).performClick();
        final GalleryCollageActivity editor = Robolectric.buildActivity(GalleryCollageActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().visible().get();
        // the shop's template for two photos joins the funny list, in front
        waitFor(() -> item(editor, 0) != null && item(editor, 0).getTemplate().getName().equals("c_2_101")
                && item(editor, 1).isSelected());
        return editor;
    }

    private static CollageListItemView item(GalleryCollageActivity editor, int i) {
        RecyclerView list = editor.findViewById(R.id.layout_dorgelayout);
        // Idles so that list changes posted to the main thread apply. The list is then measured
        // and laid out at 2000 by 200 so that findViewByPosition can return the bound items; a
        // position not laid out gives null.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        return (CollageListItemView) list.getLayoutManager().findViewByPosition(i);
    }

    /** Touches the collage at (x, y) in parts of its square, and lifts at (x2, y2). */
    private static void drag(CollageView view, float x, float y, float x2, float y2) {
        // Coordinates are fractions of the centred square. On a 600 by 800 view, side is 600 and
        // top is 100, so (0.5, 0.5) lands at (300, 400).
        float side = Math.min(view.getWidth(), view.getHeight());
        float left = (view.getWidth() - side) / 2;
        float top = (view.getHeight() - side) / 2;
        long now = SystemClock.uptimeMillis();
        // Down and up share one time: equal points make a tap, different points a drag from one
        // cell to another.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + x * side, top + y * side, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, left + x2 * side, top + y2 * side, 0));
    }

    /** The share screen among the screens started for a result, or null. */
    private static ShadowActivity.IntentForResult startedShare(Activity activity) {
        ShadowLooper.idleMainLooper();
        // Pops for-result starts until the share screen turns up, so each call drops the starts it
        // passes over.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent().getClassName().equals(ShareActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    private static int pixel(CollageView view, float x, float y) {
        Bitmap result = view.getResultBitmap();
        // Samples at fractions of the bitmap's own size: at 0.9 on a 1000 pixel side, x is 900.
        return result.getPixel((int) (x * result.getWidth()), (int) (y * result.getHeight()));
    }

    @Test
    public void pickedPhotosOpenTheEditorInAFunnyTemplateAndNoPhotosCloseIt() throws Exception {
        GalleryCollageActivity editor = openEditor();
        assertTrue(editor.findViewById(R.id.btn_cute).isSelected());
        // The selected funny item, second after the shop template, is c_2_3.
        assertEquals("c_2_3", item(editor, 1).getTemplate().getName());
        CollageView collage = editor.findViewById(R.id.collage_view);
        // the stairs template: the first photo at the top left, the second at the bottom right
        assertEquals(Color.RED, pixel(collage, 0.1f, 0.1f));
        assertEquals(Color.BLUE, pixel(collage, 0.9f, 0.9f));

        // btn_dorge switches list. The border button appears there, and its first template, c_2_1,
        // puts blue at the top right.
        editor.findViewById(R.id.btn_dorge).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_bounder).getVisibility());
        assertEquals("c_2_1", item(editor, 0).getTemplate().getName());
        assertEquals(Color.BLUE, pixel(collage, 0.9f, 0.1f));

        // An editor opened with no picked photos finishes during create.
        Intent none = new Intent(home, GalleryCollageActivity.class);
        assertTrue(Robolectric.buildActivity(GalleryCollageActivity.class, none).create().get().isFinishing());
    }

    @Test
    public void cellsAreSelectedSwappedSpacedRotatedAndMirrored() throws Exception {
        GalleryCollageActivity editor = openEditor();
        CollageView collage = editor.findViewById(R.id.collage_view);
        // A tap on the first cell selects it and shows the cell popup; dragging it onto the other
        // cell swaps the photos and hides the popup.
        drag(collage, 0.1f, 0.1f, 0.1f, 0.1f);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.collage_popwindow).getVisibility());
        drag(collage, 0.1f, 0.1f, 0.9f, 0.9f);
        assertEquals(View.GONE, editor.findViewById(R.id.collage_popwindow).getVisibility());
        assertEquals(Color.BLUE, pixel(collage, 0.1f, 0.1f));
        assertEquals(Color.RED, pixel(collage, 0.9f, 0.9f));

        editor.findViewById(R.id.btn_dorge).performClick();
        TextView border = editor.findViewById(R.id.btn_bounder);
        border.performClick();
        border.performClick();
        assertEquals("Border 3", border.getText().toString());
        // border 3: white between the two cells and at the edges
        assertEquals(Color.WHITE, pixel(collage, 0.01f, 0.5f));

        // A tap at the middle of the left half selects the left cell before rotate and mirror; the
        // rotate gives 90, and the editor is marked edited.
        drag(collage, 0.25f, 0.5f, 0.25f, 0.5f);
        editor.findViewById(R.id.tv_rotate).performClick();
        editor.findViewById(R.id.tv_mirror).performClick();
        assertEquals(90, collage.getRotate());
        assertTrue(editor.edited);
    }

    @Test
    public void aFilterIsRenderedIntoTheCellShopFiltersDownloadAndTheStoreOpensTheShop() throws Exception {
        final GalleryCollageActivity editor = openEditor();
        drag((CollageView) editor.findViewById(R.id.collage_view), 0.1f, 0.1f, 0.1f, 0.1f);
        editor.findViewById(R.id.tv_filter).performClick();
        // The filter strip is the latest popup's content; it is laid out 4000 wide so that all its
        // items are bound.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        final RecyclerView strip = (RecyclerView) popup.getContentView();
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 200);
        strip.getLayoutManager().findViewByPosition(1).performClick();

        // the GL surface comes up: the picked filter is rendered into the selected cell
        ((GLSurfaceView.Renderer) ReflectionHelpers.getField(editor.findViewById(R.id.collage_dummy_glview), "mRenderer"))
                .onSurfaceCreated(null, null);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitFor(() -> editor.getSelectedFilter() != null);
        assertEquals("warm", editor.getSelectedFilter().getEnglishName());

        // The strip reaches eight items once the shop's filters are listed; laying it out again
        // binds the new positions.
        waitFor(() -> strip.getAdapter().getItemCount() == 8);
        strip.layout(0, 0, 4000, 200);
        TextView blue = (TextView) strip.getLayoutManager().findViewByPosition(5);
        // A shop filter not yet downloaded shows Download under its name; once it is downloaded,
        // the label is the name alone.
        assertEquals("blue\nDownload", blue.getText().toString());
        blue.performClick();
        waitFor(() -> {
            strip.layout(0, 0, 4000, 200);
            return ((TextView) strip.getLayoutManager().findViewByPosition(5)).getText().toString().equals("blue");
        });

        // Position 7 opens the shop at category 4.
        strip.getLayoutManager().findViewByPosition(7).performClick();
        Intent shop = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(4, shop.getIntExtra("packageCategoryId", 0));
    }

    @Test
    public void saveWritesTheCollageAndShareOpensTheShareScreenWhoseResultIsFollowed() throws Exception {
        // the camera folder is the app's one for all tests: start it empty
        File folder = new File(com.melnetor.selfie.AppConfig.externalStoragePath, "DCIM/Camera");
        // A missing folder gives an empty array here instead of the null that listFiles would
        // return.
        for (File old : folder.exists() ? folder.listFiles() : new File[0]) {
            old.delete();
        }
        final GalleryCollageActivity editor = openEditor();
        final TextView toast = editor.findViewById(R.id.gallery_collage_save_toast_text);
        editor.findViewById(R.id.iv_save_img).performClick();
        // The save runs off the main thread; the toast text shows it finished, and exactly one jpg
        // is in the camera folder.
        waitFor(() -> toast.getVisibility() == View.VISIBLE);
        assertEquals(editor.getString(R.string.edit_save_succeed), toast.getText().toString());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        editor.findViewById(R.id.iv_topbar_jump).performClick();
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The share start may appear only on a later idle. The array keeps the first one found, so
        // later calls, which pop starts, do not lose it.
        waitFor(() -> started[0] != null || (started[0] = startedShare(editor)) != null);
        ShadowActivity.IntentForResult share = started[0];
        assertEquals(saved[0].getPath(), share.intent.getStringExtra("shareImagePath"));
        // The share screen gets the saved file's path, and 3 in the call-from-collage extra.
        assertEquals(3, share.intent.getIntExtra("shareActivityCallFromCollage", 0));

        String toHome = MainActivity.class.getCanonicalName();
        // A toback value from the share screen makes the editor finish and pass the same value on.
        shadowOf(editor).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("toback", toHome));
        assertTrue(editor.isFinishing());
        assertEquals(toHome, shadowOf(editor).getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void aNonSubscriberMeetsTheLocksTheGiftBoxAndTheQuitConfirm() throws Exception {
        final GalleryCollageActivity editor = openEditor();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.box_ad).getVisibility());
        // a tap on the gift box shows the full-screen ad once it has loaded
        Dialog before = ShadowDialog.getLatestDialog();
        editor.findViewById(R.id.box_ad).performClick();
        // The ad's dialog counts only when it is a new dialog and is showing; it is dismissed
        // before the locked template is tried.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // c_2_4 may be unlocked on its own: the subscribe banner, then the unlock dialog on share
        item(editor, 2).performClick();
        assertEquals("c_2_4", item(editor, 2).getTemplate().getName());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_subscribe_banner).getVisibility());
        editor.findViewById(R.id.iv_topbar_jump).performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertNotNull(unlock.findViewById(R.id.unlock_dialog_share));
        assertTrue(unlock.isShowing());
        // While the unlock dialog is up, no share screen has been started.
        assertEquals(null, startedShare(editor));

        // the shop's c_2_101 is unlocked by one share
        item(editor, 0).performClick();
        // Waits until a shop template has replaced the local one at position 0 and is selected.
        waitFor(() -> !(item(editor, 0).getTemplate() instanceof LocalCollageTemplate) && item(editor, 0).isSelected());
        assertEquals("c_2_101", item(editor, 0).getTemplate().getName());
        editor.findViewById(R.id.iv_topbar_jump).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // For c_2_101 the share-to-unlock dialog comes up instead.
        assertNotNull(share.findViewById(R.id.iv_share_facebook));

        // Back brings up the quit confirm, and its confirm button finishes the editor.
        editor.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aTemplateDownloadedInTheShopIsInsertedAndSelected() throws Exception {
        final GalleryCollageActivity editor = openEditor();
        ResourceEvent template = new ResourceEvent(9, "c_2_101");
        // Downloads the type 9 package c_2_101 through the shop client. Its folder appearing shows
        // the files arrived, and the list then swaps in the shop template.
        new ShopResourceDownloader(editor).download(ShopResourceUtil.toPackageInfo(template), false, null);
        waitFor(() -> new File(ShopResourceUtil.getPackagePath(template)).isDirectory());
        waitFor(() -> !(item(editor, 0).getTemplate() instanceof LocalCollageTemplate));
        assertEquals("c_2_101", item(editor, 0).getTemplate().getName());

        // A use event for the downloaded template selects position 0 and clears position 1, so one
        // item stays selected.
        EventBus.getDefault().post(new ResourceEvent(9, "c_2_101").setAction(ResourceEvent.ACTION_RESOURCE_USE));
        assertTrue(item(editor, 0).isSelected());
        assertFalse(item(editor, 1).isSelected());
    }
}
