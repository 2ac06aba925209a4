/*
 * Checks how the home screen acts on a "link" extra, as a push notification delivers it. openPush
 * builds and sets up MainActivity with that extra and returns its shadow, whose started activities
 * show what the link opened. One test walks the link forms in turn: intent URIs with a component,
 * a bare class name, a router string, a store URL, web URLs with and without a browser package
 * installed, a valentine URL and an editor link. The other makes activity resolution strict, so a
 * web link with no handler ends in the no-browser toast.
 */
package com.melnetor.selfie.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.melnetor.gallery.GalleryActivityExtend;
import com.melnetor.homepage.TopBannerTest;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.valentine.ValentineDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Links as a push message brings them: the notification opens the home with the "link" extra. */
@RunWith(RobolectricTestRunner.class)
public class LinkOpenerTest {

    /**
     * Each call builds a new home screen; the earlier ones stay alive during the test.
     */
    static ShadowActivity openPush(String link) {
        return shadowOf(Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", link)).setup().get());
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() {
        // In the "#Intent;...;end" form, the named component is started for result with code 71
        // and gets the push marker and "frompage" = "push".
        ShadowActivity.IntentForResult shop = openPush(
                "#Intent;component=photo.editor.filter.camera/com.melnetor.shop.ShopHomeActivity;end").getNextStartedActivityForResult();
        assertEquals(71, shop.requestCode);
        assertEquals("com.melnetor.shop.ShopHomeActivity", shop.intent.getComponent().getClassName());
        assertTrue(shop.intent.getBooleanExtra("extra_key_shop_from_push", false));
        assertEquals("push", shop.intent.getStringExtra("frompage"));

        // A bare class name opens the same way, also with code 71.
        assertEquals(71, openPush("com.melnetor.shop.ShopActivity").getNextStartedActivityForResult().requestCode);

        // String extras in the link (S.uri, S.from) are carried onto the started intent.
        Intent promo = openPush("#Intent;component=photo.editor.filter.camera/com.melnetor.selfie.SweetSelfieProActivity;"
                + "S.uri=market%3A%2F%2Fdetails%3Fid%3Dcom.example;S.from=home_banner;end").getNextStartedActivity();
        assertEquals("com.melnetor.selfie.SweetSelfieProActivity", promo.getComponent().getClassName());
        assertEquals("home_banner", promo.getStringExtra("from"));

        assertEquals("com.melnetor.selfie.subscribe.SubscribeActivity",
                openPush("router@subsribeact").getNextStartedActivity().getComponent().getClassName());

        // A store URL starts ACTION_VIEW on the unchanged Uri.
        Intent play = openPush("https://play.google.com/store/apps/details?id=com.example").getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example"), play.getData());

        Intent web = openPush("https://example.com/news").getNextStartedActivity();
        assertEquals(Uri.parse("https://example.com/news"), web.getData());
        // With no browser package installed, the web intent names no package; once a package of
        // that name is installed, the intent is pinned to it.
        assertNull(web.getPackage());
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chrome);
        assertEquals("com.android.chrome", openPush("https://example.com/news").getNextStartedActivity().getPackage());

        // This link shows a ValentineDialog instead of starting an activity.
        openPush("https://example.com/valentine");
        // the homes opened before stay resumed here, and their launch ads may show after it
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ValentineDialog && d.isShowing()));

        // "editor@3" opens GalleryActivityExtend for result with code 41 and logs two events, the
        // second carrying the link.
        ShadowActivity.IntentForResult gallery = openPush("editor@3").getNextStartedActivityForResult();
        assertEquals(41, gallery.requestCode);
        assertEquals(GalleryActivityExtend.class.getName(), gallery.intent.getComponent().getClassName());
        assertTrue(TopBannerTest.logged("home_edit_click"));
        assertTrue(TopBannerTest.logged("home_bk_enter_activity_ex_click {link=editor@3}"));
    }

    @Test
    public void webLinkWithoutBrowserSaysSo() {
        // With checkActivities on, Robolectric fails a start that no activity resolves, and the
        // home answers with the no-browser toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openPush("https://example.com/news");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_browser_alter), ShadowToast.getTextOfLatestToast());
    }
}
