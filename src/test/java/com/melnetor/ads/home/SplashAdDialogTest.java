package com.melnetor.ads.home;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.ad.Placeholder;
import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdManager2;
import com.melnetor.ads.AdTests;
import com.melnetor.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashAdDialogTest {

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
    }

    @Test
    public void theDialogShowsThePreloadedAdAndSkipRequestsTheNext() {
        AdManager2.getInstance().requestAd(246, "user_present_channel", null);
        shadowOf(Looper.getMainLooper()).idle();
        SplashAdDialog dialog = new SplashAdDialog(Robolectric.setupActivity(Activity.class));
        dialog.show();
        assertEquals(Placeholder.title(246), ((TextView) dialog.findViewById(R.id.tv_ad_title)).getText().toString());

        dialog.findViewById(R.id.iv_ad_skip).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AdManager.isLoading(246));
    }
}
