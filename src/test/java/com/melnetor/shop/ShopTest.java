/*
 * Runs the shop against a local ShopServer that serves stub files, and checks listing,
 * downloading, selecting and failure paths. Before each test the server is started,
 * ShopResourceUtil.serverUrl is pointed at it, and the test registers on EventBus so that the
 * ResourceEvents posted by downloads and selections land in events. After each test both steps are
 * undone. Loading and downloads finish off the test's own call, so the tests poll with waitFor
 * until the expected state appears.
 */
package com.melnetor.shop;

import static com.melnetor.selfie.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelor.shop.extension.model.ShopResourceDownloader;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.server.ShopServer;
import com.melnetor.base.ResourceEvent;
import com.melnetor.base.ResultCallback;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private ShopServer server;
    private final List<ResourceEvent> events = new ArrayList<>();
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 is passed, so the address used is read back from getUrl instead of being fixed.
        server = ShopServer.start(new File("stubs/shop"), 0);
        ShopResourceUtil.serverUrl = server.getUrl();
        // Registration is what lets onResourceEvent receive posts.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        // EventBus.getDefault is process-wide; without unregistering, this finished test object
        // would keep collecting events posted by later tests.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onResourceEvent(ResourceEvent event) {
        events.add(event);
    }

    /**
     * Builds whatever class the intent names, as long as it is ShopActivity or a subclass, so
     * routes and aliases are opened as their real class. It then waits until the message is hidden
     * or no longer reads as loading, meaning loading ended with either a list or an error.
     */
    private static ShopActivity open(Intent intent) throws Exception {
        final ShopActivity shop = (ShopActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(ShopActivity.class), intent).setup().get();
        waitFor(() -> shop.findViewById(R.id.shop_message).getVisibility() == View.GONE
                || !((TextView) shop.findViewById(R.id.shop_message)).getText().equals(shop.getString(R.string.shop_loading)));
        return shop;
    }

    /**
     * Renders row i straight from the adapter and returns "title state", for example "blue
     * Download".
     */
    private static String row(ShopActivity shop, int i) {
        ListView list = shop.findViewById(R.id.shop_list);
        View view = list.getAdapter().getView(i, null, list);
        return ((TextView) view.findViewById(R.id.shop_item_title)).getText() + " "
                + ((TextView) view.findViewById(R.id.shop_item_state)).getText();
    }

    /**
     * Records "ok" or the failure message in outcomes and ignores progress.
     */
    private ResultCallback record() {
        return new ResultCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                outcomes.add("ok");
            }

            @Override
            public void onFailure(String message) {
                outcomes.add(message);
            }
        };
    }

    @Test
    public void theHomeShopEntryListsFiltersAndATapDownloadsOneAndPostsItsEvent() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_shop).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The home shop button starts the shop for a result, with this request code.
        assertEquals(71, started.requestCode);
        final ShopActivity shop = open(started.intent);
        ListView list = shop.findViewById(R.id.shop_list);
        // The stub server lists two filter packages, and the filter tab is selected by default.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("blue Download", row(shop, 0));
        assertTrue(shop.findViewById(R.id.shop_tab_filter).isSelected());

        shadowOf(list).performItemClick(0);
        // The tap starts a download; the event is posted once it finishes.
        waitFor(() -> !events.isEmpty());
        assertEquals(4, events.get(0).getCategory());
        assertEquals("blue", events.get(0).getResourceName());
        assertEquals(ResourceEvent.ACTION_RESOURCE_NOTIFY, events.get(0).getAction());
        // The package's first image has been unpacked into its package directory, and the row now
        // reads as downloaded.
        assertTrue(new File(ShopResourceUtil.getPackageDir(4, "blue"), "0.png").isFile());
        assertEquals("blue Downloaded", row(shop, 0));
        assertEquals("pink Download", row(shop, 1));

        shop.findViewById(R.id.shop_tab_sticker).performClick();
        // Switching tabs reloads the list; the wait ends once the two stickers appear, the first
        // starting with "101".
        waitFor(() -> list.getAdapter().getCount() == 2 && row(shop, 0).startsWith("101"));
    }

    @Test
    public void theCollageRouteListsTemplatesForItsCellsAndADownloadedOneIsPickedForUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceEvent template = new ResourceEvent(9, "c_3_101");
        // as the collage editor downloads a shop resource
        new ShopResourceDownloader(app).download(ShopResourceUtil.toPackageInfo(template), false, record());
        waitFor(() -> !outcomes.isEmpty());
        assertEquals("ok", outcomes.get(0));
        assertTrue(new File(ShopResourceUtil.getPackagePath(template), "0.png").isFile());
        // Collage templates (category 9) are stored under new_collage_list/<name> in the app's
        // files directory.
        assertEquals(new File(app.getFilesDir(), "new_collage_list/c_3_101").getPath(), ShopResourceUtil.getPackagePath(template));

        // Category 9 with cell number 3 limits the list to templates for three cells, here just
        // one.
        Intent route = Router.getInstance().build("shop").putExtra("packageCategoryId", 9).putExtra("cellnumber", 3).getIntent(app);
        ShopActivity shop = open(route);
        ListView list = shop.findViewById(R.id.shop_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("c_3_101 Downloaded", row(shop, 0));
        ShopResourcePackageV2 info = (ShopResourcePackageV2) list.getAdapter().getItem(0);
        assertEquals(ShopResourceUtil.STATE_DOWNLOADED, ShopResourceUtil.getState(app, info));
        // The listed info resolves to the same path as the event did, which is how the earlier
        // download is recognised.
        assertEquals(ShopResourceUtil.getPackagePath(template), ShopResourceUtil.getPackagePath(info));

        events.clear();
        shadowOf(list).performItemClick(0);
        // Tapping a downloaded item does not download it again; it posts a USE event and finishes
        // the shop.
        assertTrue(shop.isFinishing());
        assertEquals(ResourceEvent.ACTION_RESOURCE_USE, events.get(0).getAction());
        assertEquals("c_3_101", events.get(0).getResourceName());
    }

    @Test
    public void theLinksToTheShopReachIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The custom action resolves to ShopActivity within this package.
        Intent action = new Intent("android.intent.action.selfie.shopdetail.preview").setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(action, 0);
        assertNotNull(resolved);
        assertEquals(ShopActivity.class.getName(), resolved.activityInfo.name);

        // ShopHomeActivity must be a subclass of ShopActivity, since open requires it.
        Intent home = new Intent().setClassName(app, "com.melnetor.shop.ShopHomeActivity");
        assertNotNull(app.getPackageManager().resolveActivity(home, 0));
        ShopActivity shop = open(home);
        assertEquals(2, ((ListView) shop.findViewById(R.id.shop_list)).getAdapter().getCount());
    }

    @Test
    public void offlineAndFailuresAreTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An unknown package fails: the callback and a toast give the failure text, no directory
        // is left behind and no event is posted.
        new ShopResourceDownloader(app).download(ShopResourceUtil.toPackageInfo(new ResourceEvent(7, "999")), true, record());
        waitFor(() -> !outcomes.isEmpty());
        assertEquals(app.getString(R.string.shop_download_failed), outcomes.get(0));
        assertEquals(app.getString(R.string.shop_download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShopResourceUtil.getPackageDir(7, "999").exists());
        assertTrue(events.isEmpty());

        // With the server stopped, opening the shop ends in the load-failed message.
        server.stop();
        ShopActivity shop = open(new Intent(app, ShopActivity.class));
        assertEquals(app.getString(R.string.shop_load_failed), ((TextView) shop.findViewById(R.id.shop_message)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shop = open(new Intent(app, ShopActivity.class));
        assertEquals(app.getString(R.string.shop_offline), ((TextView) shop.findViewById(R.id.shop_message)).getText().toString());
        outcomes.clear();
        // Offline, the download fails at once: the outcome is read right after the call with no
        // waitFor.
        new ShopResourceDownloader(app).download(ShopResourceUtil.toPackageInfo(new ResourceEvent(7, "101")), true, record());
        assertEquals(app.getString(R.string.shop_offline), outcomes.get(0));
        assertEquals(app.getString(R.string.shop_offline), ShadowToast.getTextOfLatestToast());
    }
}
