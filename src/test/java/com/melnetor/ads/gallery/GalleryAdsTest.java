/*
 * Opens GalleryActivityExtend through a Robolectric controller and checks the ad the gallery puts
 * in its ad container: the placeholder native ad when slot 391 loads, nothing when it fails, and
 * no views or AdManager entry left once the activity is destroyed.
 */
package com.melnetor.ads.gallery;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.Placeholder;
import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdTests;
import com.melnetor.common.R;
import com.melnetor.gallery.GalleryActivityExtend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The gallery picker's ad, as the gallery requests it when it opens. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAdsTest {
    /**
     * Set by openGallery, which every test calls before using them.
     */
    private ActivityController<GalleryActivityExtend> controller;
    private RelativeLayout container;

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
    }

    private void openGallery() {
        // setup() takes the activity through create, start and resume; the idle afterwards lets
        // the gallery's ad request finish.
        controller = Robolectric.buildActivity(GalleryActivityExtend.class).setup();
        container = controller.get().findViewById(R.id.rl_gallery_ad);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGalleryShowsThePlaceholderAd() {
        openGallery();

        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        // The AdSdk test double fills in a placeholder title for each slot, so matching it shows
        // that slot 391's ad is the one drawn.
        assertEquals(Placeholder.title(391), ((TextView) container.findViewById(R.id.native_title)).getText().toString());
    }

    @Test
    public void aFailedGalleryAdAddsNothing() {
        // Set before the gallery opens so its first request already fails.
        AdSdk.setFailing(391, true);
        openGallery();

        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theAdGoesWithItsActivity() {
        openGallery();
        // Destroying the activity removes the ad view and drops the slot from AdManager.
        controller.pause().stop().destroy();

        assertEquals(0, container.getChildCount());
        assertFalse(AdManager.hasAd(391));
    }
}
