/*
 * Drives the camera's sticker panel against a local shop server started from "stubs/shop". setUp
 * resets the ads and the StickerDataManager singleton and points ShopResourceUtil at the server;
 * tearDown stops the server and clears purchases. open() goes from home through the camera to the
 * sticker button, keeps the panel dialog and waits until the grid is filled. cell() lays a grid
 * out at screen width so its view holders exist. The tests read sticker status strings from the
 * data manager: "2" after a finished download, "3" after a failed one, and "0" before downloading
 * or after deleting.
 */
package com.melnetor.selfie.menu.sticker;

import static com.melnetor.selfie.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.Purchase;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.shop.server.ShopServer;
import com.cydelor.sticker.server.response.Sticker;
import com.lanrovo.render.engine.view.RenderSurface;
import com.melnetor.ads.AdTests;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.subscribe.SubscribeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {
    private ShopServer server;
    /**
     * A plain Activity at first; open() replaces it with the camera activity.
     */
    private Activity host;
    private StickerPanel panel;

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
        // Clearing the singleton gives each test a new manager with no states left from earlier
        // tests.
        ReflectionHelpers.setStaticField(StickerDataManager.class, "instance", null);
        // Port 0 lets the system pick a free port; getUrl() reports the real address.
        server = ShopServer.start(new File("stubs/shop"), 0);
        ShopResourceUtil.serverUrl = server.getUrl();
        host = Robolectric.setupActivity(Activity.class);
        // as the app's start sets it: the screen width
        AppConfig.getInstance().screenWidth = host.getResources().getDisplayMetrics().widthPixels;
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the subscriber test's purchase does not carry into later tests.
        IabHelper.clearPurchases();
    }

    /** Home, its Camera entry, then the camera's sticker button: the panel over the preview. */
    private void open() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_camera).performClick();
        // The camera is built from the intent the home screen started, so it gets the same extras.
        host = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        host.findViewById(R.id.btn_camera_sticker).performClick();
        panel = (StickerPanel) ShadowDialog.getLatestDialog();
        // Waits until the server's list has filled the grid to 3 + 5 items.
        waitFor(() -> grid().getAdapter().getItemCount() == 3 + 5);
    }

    private RecyclerView grid() {
        return panel.findViewById(R.id.sticker_grid);
    }

    /** The grid's cell at the position, laid out as the screen shows it. */
    private View cell(RecyclerView grid, int position) {
        // Measuring at the exact screen width (height up to 2000) and laying out creates the
        // holders. Without this layout, findViewHolderForAdapterPosition finds nothing and this
        // line would fail.
        grid.measure(View.MeasureSpec.makeMeasureSpec(AppConfig.getInstance().screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String status(int id) {
        return StickerDataManager.getInstance().getStickerStatus(id);
    }

    @Test
    public void aTapDownloadsAStickerAndTheNextAppliesItOnTheCamerasSurface() throws Exception {
        open();
        RenderSurface surface = host.findViewById(R.id.camera_surface);
        View first = cell(grid(), 1);
        // Each cell is a sixth of the screen width, for example 80 px on a 480 px screen.
        assertEquals(AppConfig.getInstance().screenWidth / 6, first.getWidth());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_yun).getVisibility());

        // The first tap on a sticker not yet downloaded fetches it: status 101 reaches "2" and its
        // 0.png lands in package 7/101.
        first.performClick();
        waitFor(() -> "2".equals(status(101)));
        assertTrue(new File(ShopResourceUtil.getPackageDir(7, "101"), "0.png").isFile());
        // A tap on the downloaded cell applies it: the surface gets the package directory,
        // selectedResId becomes 101 and the pressed overlay shows.
        cell(grid(), 1).performClick();
        assertEquals(ShopResourceUtil.getPackageDir(7, "101").getPath(), surface.getCurrentStickerRes());
        assertEquals(101, StickerDataManager.getInstance().selectedResId);
        assertEquals(View.VISIBLE, cell(grid(), 1).findViewById(R.id.iv_sticker_pressed).getVisibility());

        panel.findViewById(R.id.sticker_tab_mine).performClick();
        // The mine tab lists 2 + 5 items; its position 0 clears the sticker, leaving no resource
        // and selectedResId -1.
        assertEquals(2 + 5, grid().getAdapter().getItemCount());
        cell(grid(), 0).performClick();
        assertNull(surface.getCurrentStickerRes());
        assertEquals(-1, StickerDataManager.getInstance().selectedResId);
    }

    @Test
    public void failuresAndTheOfflineMessageAreTold() throws Exception {
        open();
        // With the server stopped the download fails: status "3", the failure toast, and the cloud
        // icon stays.
        server.stop();
        cell(grid(), 1).performClick();
        waitFor(() -> "3".equals(status(101)));
        assertEquals(host.getString(R.string.shop_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cell(grid(), 1).findViewById(R.id.iv_yun).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a tap only shows the network error toast and the status stays
        // "3".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        cell(grid(), 1).performClick();
        assertEquals(host.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("3", status(101));
    }

    @Test
    public void aLockedStickerOffersItsUnlockAndDownloadsOnceTheVideoIsWatched() throws Exception {
        open();
        // Cell 2 holds sticker 102, which starts locked.
        assertEquals(View.VISIBLE, cell(grid(), 2).findViewById(R.id.iv_lock).getVisibility());
        cell(grid(), 2).performClick();
        StickerAdDialog offer = (StickerAdDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof StickerAdDialog).findFirst().get();
        // Tapping a locked sticker opens the StickerAdDialog instead of downloading, so the status
        // stays "0".
        assertEquals("0", status(102));
        waitFor(() -> offer.findViewById(R.id.ll_adrootview).getVisibility() == View.VISIBLE);
        assertFalse(((TextView) offer.findViewById(R.id.native_title)).getText().toString().isEmpty());

        // the reward video shows once loaded; closing it after watching rewards the user
        waitFor(() -> ShadowDialog.getLatestDialog() != offer);
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the reward video runs the download to "2". "102" is not added to
        // unlockedStickers, the lock icon disappears, and the button turns into the use-it text.
        waitFor(() -> "2".equals(status(102)));
        assertEquals(host.getString(R.string.preview_bottom_use_it), ((TextView) offer.findViewById(R.id.tv_percent)).getText().toString());
        assertFalse(StickerDataManager.getInstance().unlockedStickers.contains("102"));
        assertEquals(View.GONE, cell(grid(), 2).findViewById(R.id.iv_lock).getVisibility());

        // Tapping that use-it button closes the offer.
        offer.findViewById(R.id.tv_percent).performClick();
        assertFalse(offer.isShowing());
    }

    @Test
    public void aNonSubscriberCanSubscribeFromTheOfferAndASubscriberDownloadsLockedStickers() throws Exception {
        open();
        cell(grid(), 2).performClick();
        assertEquals("0", status(102));
        StickerAdDialog offer = (StickerAdDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof StickerAdDialog).findFirst().get();
        // The empty ad layout opens SubscribeActivity with "from" = "shop".
        offer.findViewById(R.id.layout_ad_empty).performClick();
        Intent subscribe = shadowOf(host).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("shop", subscribe.getStringExtra("from"));

        // With a purchase recorded, tapping the locked cell again downloads sticker 102 without
        // the offer.
        IabHelper.addPurchase(new Purchase("vip_month_12", System.currentTimeMillis()));
        offer.dismiss();
        cell(grid(), 2).performClick();
        waitFor(() -> "2".equals(status(102)));
    }

    @Test
    public void theManageListDeletesTheChosenStickers() throws Exception {
        open();
        cell(grid(), 0).performClick();
        // Waits for sticker 101 to finish, so the manage list has exactly one entry.
        waitFor(() -> "2".equals(status(101)));
        panel.findViewById(R.id.sticker_manage).performClick();
        RecyclerView manage = panel.findViewById(R.id.sticker_manage_grid);
        assertEquals(1, manage.getAdapter().getItemCount());
        View delete = panel.findViewById(R.id.sticker_delete);
        assertFalse(delete.isEnabled());

        // Tapping the icon toggles selection; delete is enabled only while something is selected.
        cell(manage, 0).findViewById(R.id.iv_icon_sticker).performClick();
        assertTrue(delete.isEnabled());
        cell(manage, 0).findViewById(R.id.iv_icon_sticker).performClick();
        assertFalse(delete.isEnabled());
        panel.findViewById(R.id.sticker_select_all).performClick();
        assertEquals(View.VISIBLE, cell(manage, 0).findViewById(R.id.iv_icon_sticker_pressed).getVisibility());
        // Deleting the selected sticker empties the list, removes its package directory and sets
        // its status back to "0".
        delete.performClick();
        assertEquals(0, manage.getAdapter().getItemCount());
        assertFalse(ShopResourceUtil.getPackageDir(7, "101").exists());
        assertEquals("0", status(101));

        // Done leaves the manage list and shows the grid again.
        panel.findViewById(R.id.sticker_manage_done).performClick();
        assertEquals(View.VISIBLE, grid().getVisibility());

        // the list the adapter holds, handed to it again, keeps its stickers
        StickerManagerAdapter adapter = new StickerManagerAdapter(host);
        List<Sticker> stickers = new ArrayList<>(Arrays.asList(new Sticker(7, "7", null, false)));
        // The same list object is handed over twice, and the count stays 1.
        adapter.setStickers(stickers);
        adapter.setStickers(stickers);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void stickerStatesAreKeptAcrossRestarts() {
        StickerDataManager data = StickerDataManager.getInstance();
        // Lock calls and direct set edits run in this order for "7" and "8", then everything is
        // saved. After reloading, "7" is in unlockedStickers, while "8" is not there but is in
        // lockedStickers.
        data.lockSticker("7");
        data.lockSticker("8");
        data.clearStickerLock("8");
        data.lockedStickers.add("8");
        data.lockSticker("8");
        data.markBgmSticker("9");
        data.putStickerId("cat", 7);
        // The added sticker comes back after reloading as the only selected sticker, with its
        // thumbnail and a set time.
        data.addSticker(new Sticker(7, "7", "http://x/7.png", true));
        data.saveStickerStates();

        // A new instance that loads states sees what saveStickerStates wrote, so the states
        // outlive the object.
        StickerDataManager restarted = new StickerDataManager();
        restarted.loadStickerStates();
        assertTrue(restarted.unlockedStickers.contains("7"));
        assertFalse(restarted.unlockedStickers.contains("8"));
        assertTrue(restarted.lockedStickers.contains("8"));
        assertTrue(restarted.bgmStickers.contains("9"));
        assertEquals(1, restarted.selectedStickers.size());
        Sticker kept = restarted.selectedStickers.iterator().next();
        assertEquals("http://x/7.png", kept.getResThumb());
        assertNotNull(kept.time);
        // A mapped name returns its id, 7; an unmapped name returns -1.
        assertEquals(Integer.valueOf(7), data.getStickerId(host, "cat", 0));
        assertEquals(Integer.valueOf(-1), data.getStickerId(host, "dog", 0));
    }
}
