/*
 * Robolectric tests of the pro promo screen, opened by open() the way a home banner's link opens
 * it. The first test checks three things: the animation runs, the StatApi tag logs one show event
 * across a pause and resume, and the try button and the animation each start a view of the store
 * link while the back button finishes the screen. The second test makes every unresolved start
 * fail and expects the not-installed toast and a logged exception instead.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.melnetor.homepage.TopBannerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SweetSelfieProActivityTest {
    /**
     * The screen is handed this link encoded in the uri extra. It is expected back, parsed and
     * unencoded, as the data of the view intent the try button starts.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.example.pro";

    /** The promo page as a banner's intent link opens it, with its link and where it came from. */
    static ActivityController<SweetSelfieProActivity> open() {
        // The link goes in through Uri.encode, so the view intent's data matching Uri.parse(LINK)
        // also shows the screen decoding it. The from value is what appears in the show event's
        // parameters.
        Intent intent = new Intent().setClassName("photo.editor.filter.camera", SweetSelfieProActivity.class.getName())
                .putExtra("uri", Uri.encode(LINK)).putExtra("from", "home_banner");
        return Robolectric.buildActivity(SweetSelfieProActivity.class, intent).setup();
    }

    @Test
    public void promoAnimatesAndItsButtonsOpenTheStoreOrGoBack() {
        ActivityController<SweetSelfieProActivity> controller = open();
        SweetSelfieProActivity pro = controller.get();
        assertTrue(((AnimationDrawable) ((ImageView) pro.findViewById(R.id.pro_anim_iv)).getDrawable()).isRunning());
        // After a pause and resume the show event is still counted once, so resuming does not log
        // it again.
        controller.pause().resume();
        assertEquals(1, count("introduce_propage_show {from=home_banner}"));

        pro.findViewById(R.id.pro_btn_try).performClick();
        Intent view = shadowOf(pro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(LINK), view.getData());
        // No store package is installed yet, so the click is recorded with gp_install=false, as
        // checked through TopBannerTest.logged.
        assertTrue(TopBannerTest.logged("gp_install=false"));

        // Once a package with the store app's name is installed, a tap on the animation targets
        // the view intent at that package.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        pro.findViewById(R.id.pro_anim_iv).performClick();
        assertEquals("com.android.vending", shadowOf(pro).getNextStartedActivity().getPackage());

        pro.findViewById(R.id.iv_pro_back).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    public void withoutAnyStoreOrViewerItSaysSo() {
        // With checkActivities(true), starting an intent that no installed activity resolves
        // throws, so the try button takes its failure path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SweetSelfieProActivity pro = open().get();
        pro.findViewById(R.id.pro_btn_try).performClick();
        assertEquals(pro.getString(R.string.text_not_installed_market_app), ShadowToast.getTextOfLatestToast());
        assertTrue(TopBannerTest.logged("code_exception=true"));
    }

    /**
     * Counts the StatApi log entries whose message contains text, so an event logged twice would
     * give two.
     */
    private static int count(String text) {
        int n = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("StatApi")) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }
}
