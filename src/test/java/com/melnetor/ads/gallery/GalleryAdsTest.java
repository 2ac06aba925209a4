package com.melnetor.ads.gallery;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.Placeholder;
import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdTests;
import com.melnetor.common.R;
import com.melnetor.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryAdsTest {
    private ActivityController<Activity> controller;
    private RelativeLayout container;

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
        controller = Robolectric.buildActivity(Activity.class).setup();
        DeviceUtils.init(controller.get());
        container = new RelativeLayout(controller.get());
        controller.get().setContentView(container);
    }

    private void requestAd() {
        new GalleryAds(container, controller.get()).requestAd();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGalleryShowsThePlaceholderAd() {
        requestAd();

        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        assertEquals(Placeholder.title(391), ((TextView) container.findViewById(R.id.native_title)).getText().toString());
    }

    @Test
    public void aFailedGalleryAdAddsNothing() {
        AdSdk.setFailing(391, true);
        requestAd();

        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theAdGoesWithItsActivity() {
        requestAd();
        controller.pause().stop().destroy();

        assertEquals(0, container.getChildCount());
        assertFalse(AdManager.hasAd(391));
    }
}
